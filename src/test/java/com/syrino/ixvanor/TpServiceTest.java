package com.syrino.ixvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.crystal.geart3d.ShadowOldTargetContext;
import com.jalvalia.zsTP.GameActivity;
import com.syrino.AdPack;
import com.syrino.util.AdStatisticsMgr;
import com.syrino.util.TpServiceSetting;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stubserver.StubServer;
import testsupport.TestHost;

/** TpService as GameActivity binds it: ShowAd / StopAd of each ad type, taps, its alarm and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOldTargetContext.class)
public class TpServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private TpService service;
	private GameActivity game;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TpClientProxy.Singleton = null;
		service = Robolectric.buildService(TpService.class).create().get();
		// the host's part: Robolectric binds no service by itself
		Intent intent = new Intent("com.syrino.ixvanor.tp_service");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, TpService.class),
				service.onBind(intent));
		AdStatisticsMgr.getASMgr().reset_ad_statistics();
	}

	private void haveAds() throws Exception {
		AdPack.writeTo(new File(TpServiceSetting.CONFIG_PATH), 3);
		prefs("Teamtop3David").edit().putBoolean("SAP5", true).commit();
		com.syrino.util.TpConfigManager.setReloadConfigFlag();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	private void startGame() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(int type) {
		TpClientProxy.GetInstance().ShowAd(game, game.getWindow(), type);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ad overlays on the window manager. */
	private List<ViewGroup> frames() {
		List<ViewGroup> list = new ArrayList<ViewGroup>();
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof RelativeLayout) {
				list.add((ViewGroup) v);
			}
		}
		return list;
	}

	private String webUrl(ViewGroup frame) {
		return shadowOf((WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
	}

	private long saved(String key) {
		AdStatisticsMgr.getASMgr().save_ad_statistics();
		return prefs("Teamtop3Rowan").getLong(key, 0);
	}

	@Test
	public void gameBindsServiceAndBannerCloseButtonCountsClicks() throws Exception {
		haveAds();
		startGame();
		boolean replied = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Binding")) {
			replied |= item.msg.equals("TpClient:receive the server msg");
		}
		assertTrue(replied);
		show(TpService.AD_TYPE_BANNER);
		assertEquals(1, frames().size());
		ViewGroup banner = (ViewGroup) frames().get(0).getChildAt(0);
		assertTrue(banner.getChildAt(0).getBackground() != null);
		// ClickTimes 1: the first tap on close is a tap on the banner, which opens its popup
		banner.getChildAt(1).performClick();
		assertEquals(2, frames().size());
		banner.getChildAt(1).performClick();
		assertEquals(1, frames().size());
		assertEquals(1, saved("aids11"));
		assertEquals(1, saved("aidc11"));
		assertEquals(1, saved("aidc12"));
		TpClientProxy.GetInstance().StopAd(TpService.AD_TYPE_POPUP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, frames().size());
	}

	@Test
	public void popupCloseTapOpensItsBrowserAndStopAdClosesIt() throws Exception {
		haveAds();
		startGame();
		show(TpService.AD_TYPE_POPUP);
		View close = frames().get(0).getChildAt(1);
		close.performClick();
		assertEquals(2, frames().size());
		assertEquals("http://server.example/popup.html", webUrl(frames().get(1)));
		close.performClick();
		assertEquals(1, frames().size());
		assertEquals(1, saved("aids31"));
		show(TpService.AD_TYPE_BROWSER);
		assertEquals("http://server.example/ad.html", webUrl(frames().get(0)));
		TpClientProxy.GetInstance().StopAd(TpService.AD_TYPE_BROWSER);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, frames().size());
	}

	@Test
	public void noticeTapComesBackThroughServiceAndCounts() throws Exception {
		haveAds();
		startGame();
		show(TpService.AD_TYPE_NOTICE);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("新服开启", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("点击领取礼包", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertEquals("http://server.example/gift.html", webUrl(frames().get(0)));
		assertEquals(1, saved("aids21"));
	}

	@Test
	public void alarmChecksUpdateInstallsPackThenNoAdsClearsIt() throws Exception {
		File root = tmp.newFolder();
		File pack = new File(root, "server.example/ads/pack3.zip");
		AdPack.zip(pack, 3);
		StubServer server = TestHost.startServer(root);
		try {
			ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
			assertEquals(30 * 60 * 1000, alarm.interval);
			alarm.operation.send();
			service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
			final File config = new File(TpServiceSetting.CONFIG_PATH);
			TestHost.waitFor(() -> prefs("Teamtop3David").getBoolean("SAP5", false), 10000);
			assertTrue(new File(config, "banner.png").isFile());
			startGame();
			show(TpService.AD_TYPE_BANNER);
			assertEquals(1, frames().size());
			// no pack on the server any more: the next check, hours later, answers 5
			pack.delete();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(7));
			alarm.operation.send();
			service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
			TestHost.waitFor(() -> frames().isEmpty(), 10000);
			assertEquals(0, config.list().length);
			File stat = new File(root, "server.example/stat.txt");
			TestHost.waitFor(() -> stat.exists(), 10000);
			assertTrue(new String(Files.readAllBytes(stat.toPath()), "UTF-8").contains("&AdData=11,1,0"));
		} finally {
			server.stop();
		}
	}
}

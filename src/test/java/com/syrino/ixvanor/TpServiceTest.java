/*
 * Drives TpService the way GameActivity binds it, under Robolectric. setUp creates the service and
 * registers its binder for the service action. Each test then starts the game, optionally after
 * writing pack version 3 into the config directory and setting the ad flag, and shows or stops ads
 * through TpClientProxy. Ad overlays are found as RelativeLayouts on the shadow window manager,
 * and counts are read by saving the statistics to shared preferences. The main looper must be
 * idled after each show or stop so that posted UI work runs. The last test drives the alarm's
 * update check against a stub server.
 */
package com.syrino.ixvanor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalvalia.zsTP.GameActivity;
import com.syrino.AdPack;
import com.syrino.util.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import stubserver.StubServer;
import testsupport.TestHost;

/** TpService as GameActivity binds it: ShowAd / StopAd of each ad type, taps, its alarm and the update check. */
@RunWith(RobolectricTestRunner.class)
public class TpServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private TpService service;
	private GameActivity game;

	@Before
	public void setUp() {
		// Clears the proxy's static singleton so the game binds afresh instead of reusing the
		// previous test's client.
		TpClientProxy.Singleton = null;
		service = Robolectric.buildService(TpService.class).create().get();
		// the host's part: Robolectric binds no service by itself
		Intent intent = new Intent("com.syrino.ixvanor.tp_service");
		// Binding with this intent now returns the created service's own binder, so the client and
		// the test share one service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, TpService.class),
				service.onBind(intent));
		// The statistics manager is a process-wide singleton; resetting it makes counts such as
		// the one under aids11 start from zero.
		AdStatisticsMgr.getASMgr().reset_ad_statistics();
	}

	@After
	public void closeAds() {
		// Stops every type whose constant lies between AD_TYPE_BANNER and AD_TYPE_BROWSER, so no
		// overlay leaks into the next test.
		for (int type = TpService.AD_TYPE_BANNER; type <= TpService.AD_TYPE_BROWSER; type++) {
			TpService.StopAd(type);
		}
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startGame(boolean ads) throws Exception {
		if (ads) {
			AdPack.writeTo(new File(TpServiceSetting.CONFIG_PATH), 3);
			// Setting SAP5 under Teamtop3David alongside the written files marks the pack as
			// installed, the same flag the alarm test waits for after a real update.
			app.getSharedPreferences("Teamtop3David", 0).edit().putBoolean("SAP5", true).commit();
			TpConfigManager.setReloadConfigFlag();
		}
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
	}

	private void show(int type) {
		TpClientProxy.GetInstance().ShowAd(game, game.getWindow(), type);
		idle();
	}

	/** The ad overlays on the window manager. */
	private List<ViewGroup> frames() {
		List<ViewGroup> list = new ArrayList<ViewGroup>();
		// Only RelativeLayout views count as ad frames; index 0 is the earliest one still on the
		// window manager.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof RelativeLayout) {
				list.add((ViewGroup) v);
			}
		}
		return list;
	}

	private String webUrl(int frame) {
		// Takes the frame's first child as a container whose own first child is a WebView; any
		// other layout throws a ClassCastException.
		return shadowOf((WebView) ((ViewGroup) frames().get(frame).getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
	}

	private long saved(String key) {
		// Counts are held in memory until saved; each key ends in the ad id, and a missing key
		// reads as 0.
		AdStatisticsMgr.getASMgr().save_ad_statistics();
		return app.getSharedPreferences("Teamtop3Rowan", 0).getLong(key, 0);
	}

	@Test
	public void gameBindsServiceAndBannerCloseButtonCountsClicks() throws Exception {
		startGame(true);
		// The Binding log line shows that the client got the service's reply, so binding went
		// through.
		assertTrue(ShadowLog.getLogsForTag("Binding").stream().anyMatch(i -> i.msg.equals("TpClient:receive the server msg")));
		show(TpService.AD_TYPE_BANNER);
		ViewGroup banner = (ViewGroup) frames().get(0).getChildAt(0);
		assertNotNull(banner.getChildAt(0).getBackground());
		// ClickTimes 1: the first tap on close is a tap on the banner, which opens its popup
		banner.getChildAt(1).performClick();
		// The first tap opened popup 12 as a second frame; the second tap closes the banner and
		// leaves only the popup.
		assertEquals(2, frames().size());
		banner.getChildAt(1).performClick();
		assertEquals(1, frames().size());
		assertEquals(1, saved("aids11"));
		assertEquals(1, saved("aidc11"));
		assertEquals(1, saved("aidc12"));
		// The popup opened from the banner outlives it and is closed by its own type.
		TpClientProxy.GetInstance().StopAd(TpService.AD_TYPE_POPUP);
		idle();
		assertEquals(0, frames().size());
	}

	@Test
	public void popupCloseTapOpensItsBrowserAndStopAdClosesIt() throws Exception {
		startGame(true);
		show(TpService.AD_TYPE_POPUP);
		// Popup 31 has ClickTimes 1, so the first tap on close counts as a click and opens browser
		// 32 as frame 1, and the second tap closes the popup.
		View close = frames().get(0).getChildAt(1);
		close.performClick();
		assertEquals("http://server.example/popup.html", webUrl(1));
		close.performClick();
		assertEquals(1, frames().size());
		assertEquals(1, saved("aids31"));
		show(TpService.AD_TYPE_BROWSER);
		assertEquals("http://server.example/ad.html", webUrl(0));
		TpClientProxy.GetInstance().StopAd(TpService.AD_TYPE_BROWSER);
		idle();
		assertEquals(0, frames().size());
	}

	@Test
	public void noticeTapComesBackThroughServiceAndCounts() throws Exception {
		startGame(true);
		show(TpService.AD_TYPE_NOTICE);
		// The notice is posted under notification id 1.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("新服开启", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("点击领取礼包", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the host hands the tapped notice's intent to the running service
		service.onStartCommand(shadowOf(n.contentIntent).getSavedIntent(), 0, 1);
		assertEquals("http://server.example/gift.html", webUrl(0));
		assertEquals(1, saved("aids21"));
	}

	@Test
	public void alarmChecksUpdateInstallsPackThenNoAdsClearsIt() throws Exception {
		File root = tmp.newFolder();
		File pack = new File(root, "server.example/ads/pack3.zip");
		AdPack.zip(pack, 3);
		StubServer server = TestHost.startServer(root);
		try {
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
					.getScheduledAlarms().get(0);
			// Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
			assertEquals(30 * 60 * 1000, alarm.interval);
			// held once: for a target below 11 each getSharedPreferences may reload the file while the update writes it
			final SharedPreferences adPrefs = app.getSharedPreferences("Teamtop3David", 0);
			service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 1);
			// SAP5 turning true marks the downloaded pack as unpacked and installed.
			TestHost.waitFor(() -> adPrefs.getBoolean("SAP5", false), 10000);
			File config = new File(TpServiceSetting.CONFIG_PATH);
			assertTrue(new File(config, "banner.png").isFile());
			startGame(false);
			show(TpService.AD_TYPE_BANNER);
			assertEquals(1, frames().size());
			// no pack on the server any more: the next check, hours later, answers 5
			pack.delete();
			// Seven hours is past the six-hour gap that keeps a recent check from asking the
			// server again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(7));
			service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 1);
			TestHost.waitFor(() -> frames().isEmpty(), 10000);
			assertEquals(0, config.list().length);
			File stat = new File(root, "server.example/stat.txt");
			TestHost.waitFor(() -> stat.exists(), 10000);
			// Matches an AdData list in which record 11,1,0 stands first or after an @ and ends at
			// an @ or a line end: banner 11 shown once and never clicked.
			assertTrue(new String(Files.readAllBytes(stat.toPath()), "UTF-8").matches("(?s).*AdData=(.*@)?11,1,0[@\n].*"));
			// created again in the same process: the game is still sent once
			Robolectric.buildService(TpService.class).create();
			assertEquals(1, TpAppConfig.getGameInfo().size());
		} finally {
			server.stop();
		}
	}
}

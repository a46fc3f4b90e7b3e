/*
 * Checks ad statistics, the download-type ad's tap, the SDK's file log and device queries under
 * Robolectric. setUp hands the app context to TpAppConfig and clears AdStatisticsMgr's singleton,
 * so each test begins with an empty manager. The tap and download test serves an apk from a stub
 * server built on a temporary folder; the server is stopped in finally, even when an assertion
 * fails.
 */
package com.syrino.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.*;
import android.provider.Settings;

import com.syrino.ixvanor.BannerData;
import com.syrino.ixvanor.OpenAppData;

import java.io.File;
import java.nio.file.Files;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testsupport.TestHost;

/** Ad statistics (post string, old XML file), the download-type ad's tap, the SDK's file log and device info. */
@RunWith(RobolectricTestRunner.class)
public class AdStatisticsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TpAppConfig.setContext(app);
		ReflectionHelpers.setStaticField(AdStatisticsMgr.class, "me", null);
	}

	private BannerData ad(int id, int action) {
		BannerData ad = new BannerData();
		ad.AdId = id;
		ad.action = action;
		return ad;
	}

	@Test
	public void countsMakeThePostStringAndLiveThroughTheOldXmlFile() throws Exception {
		AdStatisticsMgr mgr = AdStatisticsMgr.getASMgr();
		// With no counts there is nothing to post, so the string is null.
		assertNull(mgr.build_post_string());
		AdStatisticsMgr.count_show_times(ad(11, 0));
		AdStatisticsMgr.count_show_times(ad(11, 0));
		AdStatisticsMgr.count_click_times(ad(11, 0));
		AdStatisticsMgr.count_show_times(ad(31, 0));
		// AdData lists each ad as id,shows,clicks joined by @: ad 11, shown twice and clicked
		// once, gives 11,2,1; ad 31, shown once, gives 31,1,0. The other parameters come from the
		// Robolectric device.
		assertEquals("http://server.example/index.php?CMDID=2&MID=14144&CID=10001&VID=00004&GameID=&AID=NoANDROIDID"
				+ "&ROM=robolectric_robolectric&ADV=15&LOC=NL&IMSI=NoIMSI&IMEI=NoIMEI&AdData=11,2,1@31,1,0", mgr.build_post_string());
		// the file's path is fixed when the class loads: maybe in an earlier test's folder
		new File((String) ReflectionHelpers.getStaticField(AdStatisticsMgr.class, "AD_STAT_FILE")).getParentFile().mkdirs();
		// Saves to the XML file and loads it into a new manager; equal post strings show that
		// every count survived the round trip.
		assertTrue(mgr.old_save_ad_statistics());
		AdStatisticsMgr loaded = new AdStatisticsMgr();
		assertTrue(loaded.old_load_ad_statistics());
		assertEquals(mgr.build_post_string(), loaded.build_post_string());
		mgr.reset_ad_statistics();
		assertNull(mgr.build_post_string());
	}

	/**
	 * An action 3 ad with an OpenAppData child makes the click either start the app or fetch its
	 * apk; the test waits for canStartDownloadApk to be true, taking that as the end of the
	 * click's work.
	 */
	private void tap(String app) {
		BannerData ad = ad(51, 3);
		OpenAppData open = new OpenAppData();
		open.AppName = app;
		// The name and size parameters give the apk's file name and its expected 2048 bytes, which
		// match the file the stub server holds.
		open.URL = "http://server.example/apps/fresh.apk?name=fresh.apk&size=2048";
		ad.ChildAdData = open;
		AdStatisticsMgr.count_click_times(ad);
		TestHost.waitFor(() -> DownloadInstall.canStartDownloadApk, 10000);
	}

	@Test
	public void downloadAdTapStartsTheInstalledAppOrFetchesTheApkOnWifi() throws Exception {
		File root = tmp.newFolder();
		File apk = new File(root, "server.example/apps/fresh.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[2048]);
		StubServer server = TestHost.startServer(root);
		try {
			ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
			// A launcher activity registered for the package makes it count as installed, so the
			// tap starts that activity.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
			tap("com.example.other");
			assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
			// not installed, no Wi-Fi: nothing; on Wi-Fi: fetched and offered to the installer
			tap("com.example.fresh");
			// Without Wi-Fi the missing app is neither started nor downloaded.
			assertNull(shadowOf(app).getNextStartedActivity());
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
			tap("com.example.fresh");
			Intent install = shadowOf(app).getNextStartedActivity();
			File got = new File(TpServiceSetting.DOWNLOAD_PATH + "com.example.fresh.apk");
			// The installer intent points at the downloaded file under DOWNLOAD_PATH, named after
			// the package.
			assertEquals("file://" + got.getPath(), install.getDataString());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(2048, got.length());
		} finally {
			server.stop();
		}
	}

	@Test
	public void fileLogUniqueIdAndNetworkState() throws Exception {
		File log = new File(tmp.getRoot(), "log/ad.log");
		EasyLog.begin_log_to_file(log.getPath());
		EasyLog.dOut("first");
		EasyLog.tiOut("second");
		// end_log_to_file returns true when it closes an open log; the second call below has no
		// log open and returns false.
		assertTrue(EasyLog.end_log_to_file());
		assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath())));
		assertFalse(EasyLog.end_log_to_file());
		// The unique identifier with argument 0 is the ANDROID_ID as stored.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", TtUniqueIdentifier.getInstance().getUniqueIdentifier(0));
		assertTrue(TpSystemInfo.getInstance().isNetworkAvailableNow());
		// With no active network, isNetworkAvailableNow turns false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(TpSystemInfo.getInstance().isNetworkAvailableNow());
	}
}

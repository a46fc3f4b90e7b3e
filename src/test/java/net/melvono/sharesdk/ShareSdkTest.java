package net.melvono.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.TestHost;

// instrumented so that the SDK's System.currentTimeMillis() follows the test's clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.melvono.sharesdk")
public class ShareSdkTest {
	/**
	 * Toast text expected whenever no installed app resolves the market intent; two tests compare
	 * it with the latest toast.
	 */
	private static final String NO_MARKET = "对不起，没有在手机中发现电子市场";
	private Application app;
	private Activity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// onLaunch needs an activity, so one fully set-up activity serves every launch in a test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The 5th launch asks for a rating; 5星推荐 opens the preferred installed market. */
	@Test
	public void fifthLaunchPromptsAndRatingOpensMarket() {
		installMarkets("com.tencent.android.qqdownloader", "com.android.vending");
		for (int i = 1; i <= 4; i++) {
			launchAt(4, 10, i);
		}
		assertTrue(windows().isEmpty());
		launchAt(4, 10, 5);
		View dialog = windows().get(0);
		assertNotNull(find(dialog, TextView.class, "亲爱的玩家，感谢你对《神战》的支持，如果觉得游戏不错，请到市场给我们一个5星推荐！谢谢~"));
		// Only visible buttons are collected, in tree order, so the dialog shows exactly these
		// two, in this order.
		assertEquals("[返回游戏, 5星推荐]", visibleButtons(dialog, new ArrayList<String>()).toString());
		find(dialog, Button.class, "5星推荐").performClick();
		assertTrue(windows().isEmpty());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", market.getComponent().getPackageName());
		// installMarkets registered its resolve infos for a market URI built from
		// app.getPackageName(), so the SDK's intent must match that URI for the vending package to
		// be found.
		assertEquals("market://details?id=com.jalvalia.zsTP", market.getDataString());
	}

	/** The first launch of a version never prompts; 返回游戏 doubles and 5星推荐 quintuples the triggering rule's interval. */
	@Test
	public void promptButtonsScaleTheIntervalOfTheirRule() {
		// A launch interval of 1 prompts on every launch after the first, and a day interval of
		// 1000 keeps the day rule out of the way. Traced: 9:01 prompts and 返回游戏 makes the interval
		// 2, 9:02 does not prompt and 9:03 does, 5星推荐 makes it 10, 9:04 to 9:08 stay quiet, 9:09
		// prompts, and 返回游戏 makes it 20.
		config("launchcodition", "1");
		config("daycodition", "1000");
		launchAt(1, 9, 0);
		assertTrue(windows().isEmpty());
		launchAt(1, 9, 1);
		click("返回游戏");
		launchAt(1, 9, 2);
		assertTrue(windows().isEmpty());
		launchAt(1, 9, 3);
		click("5星推荐");
		// No market is installed in this test, so 5星推荐 only shows the no-market toast and starts
		// nothing.
		assertEquals(NO_MARKET, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		for (int m = 4; m < 9; m++) {
			launchAt(1, 9, m);
			assertTrue(windows().isEmpty());
		}
		launchAt(1, 9, 9);
		click("返回游戏");
		assertEquals(20, SDKManager.getlaunchCondition(app));
		assertEquals(1, SDKManager.getDayCondition(app));

		// With the day rule at 2, days 2 and 4 prompt and day 3 does not. After 5星推荐 on day 4 the
		// day interval is 10 and the launch interval is still 20, so a click scales only the rule
		// that fired.
		config("daycodition", "2");
		launchAt(2, 9, 0);
		click("返回游戏");
		launchAt(3, 9, 0);
		assertTrue(windows().isEmpty());
		launchAt(4, 9, 0);
		click("5星推荐");
		assertEquals(10, SDKManager.getDayCondition(app));
		assertEquals(20, SDKManager.getlaunchCondition(app));
	}

	/** Days and streaks count calendar days across midnight; the streak tip follows every 3rd straight day. */
	@Test
	public void daysAndStreaksCountAcrossMidnight() {
		// Large intervals keep the prompt and the launch tip from firing, so only the streak tip
		// can post a notification.
		config("daycodition", "1000");
		config("launchcodition", "1000");
		config("trigger_launch", "1000");
		config("trigger_day", "3");
		config("daytriggertips", "{\"t\":\"连续登录奖励\",\"msg\":\"连续三天登录，快来领奖\",\"uri\":\"http://www.example.com/gift\"}");
		// Two launches on the same calendar day count as one day.
		launchAt(1, 23, 50);
		launchAt(1, 23, 59);
		assertEquals(1, LauncherUtil.getLauncherDayCount(app));
		// 00:01 on the next day counts as a new day and continues the streak, although only two
		// minutes have passed.
		launchAt(2, 0, 1);
		assertEquals(2, LauncherUtil.getLauncherDayCount(app));
		assertEquals(2, LauncherUtil.getContinuLauncherDayCount(app));
		// Waits before checking for absence, because a notification could still arrive from
		// another thread.
		settle();
		assertTrue(notifications().isEmpty());
		launchAt(3, 23, 59);
		Notification n = waitNotification();
		assertEquals("连续登录奖励", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("连续三天登录，快来领奖", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Uri.parse("http://www.example.com/gift"), click.getData());
		// The click intent opens the tip's URI as a browsable VIEW-style link, not inside the app.
		assertTrue(click.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(4, LauncherUtil.getContinuLauncherDayCount(app));
		// Skipping day 4 resets the streak to 1, while the day count still grows by one.
		launchAt(5, 0, 0);
		assertEquals(4, LauncherUtil.getLauncherDayCount(app));
		assertEquals(1, LauncherUtil.getContinuLauncherDayCount(app));
		// a 31st of a month followed by the 1st is still a streak
		launchAt(31, 23, 59);
		// Calendar is lenient, so March 32 rolls over to April 1, the day after March 31.
		launchAt(32, 0, 0);
		assertEquals(2, LauncherUtil.getContinuLauncherDayCount(app));
	}

	/** Malformed or incomplete tips show nothing and break no launch; the launch-count tip follows its count. */
	@Test
	public void malformedTipsShowNothingAndLaunchTipsFollowTheCount() {
		config("daycodition", "1000");
		config("launchcodition", "1000");
		config("trigger_day", "2");
		config("trigger_launch", "4");
		// The day tip is cut off mid-JSON and the launch tip has no uri; neither may post anything
		// or throw out of onLaunch.
		config("daytriggertips", "{\"t\":\"连续登录\",\"msg\":");
		config("launchtriggertips", "{\"t\":\"少了链接\",\"msg\":\"没有uri\"}");
		launchAt(1, 10, 0);
		launchAt(2, 10, 0);
		assertEquals(3, LauncherUtil.getContinuLauncherDayCount(app));
		launchAt(2, 11, 0);
		launchAt(2, 12, 0);
		// The fourth launch meets trigger_launch 4, but the incomplete launch tip yields no
		// notification.
		assertEquals(4, LauncherUtil.getLauncherCount(app));
		settle();
		assertTrue(notifications().isEmpty());
		// With a complete tip, launches 5 to 8 run and the eighth posts it; all of them fall on
		// day 2, so the day count stays 2.
		config("launchtriggertips", "{\"t\":\"第八次启动\",\"msg\":\"送你礼包\",\"uri\":\"http://www.example.com/pack\"}");
		for (int h = 13; h <= 16; h++) {
			launchAt(2, h, 0);
		}
		assertEquals("第八次启动", waitNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(2, LauncherUtil.getLauncherDayCount(app));
	}

	/** A connectivity change after 5 days without a launch posts the no-day tip, not after 4. */
	@Test
	public void networkChangeAfterDaysAwayPostsTheNoDayTip() {
		config("nodaytips", "{\"t\":\"好久不见\",\"msg\":\"神战等你回来\",\"uri\":\"http://www.example.com/back\"}");
		launchAt(1, 10, 0);
		// Only the clock moves and no launch happens. Day 5 is four days after the last launch and
		// gives no tip; day 6 is five days after and gives one.
		setTime(5, 11, 0);
		networkChange();
		settle();
		assertTrue(notifications().isEmpty());
		setTime(6, 11, 0);
		networkChange();
		assertEquals("好久不见", waitNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/** The channel from the manifest meta-data, text files with or without a UTF-8 BOM, typed preference fallbacks, toasts. */
	@Test
	public void utilitiesReadManifestFilesAndPreferences() throws Exception {
		// The channel comes from the manifest meta-data.
		assertEquals("official", UmentUtil.getChannel(app));
		File bom = new File(app.getFilesDir(), "bom.json");
		FileOutputStream out = new FileOutputStream(bom);
		// A UTF-8 BOM before the JSON must be stripped from the returned text.
		out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		out.write("{\"t\":\"标题\"}".getBytes("UTF-8"));
		out.close();
		assertEquals("{\"t\":\"标题\"}", JsonUtil.readContentFormTextFile(bom.getPath(), "UTF-8"));
		File plain = new File(app.getFilesDir(), "ab");
		out = new FileOutputStream(plain);
		out.write("ab".getBytes("UTF-8"));
		out.close();
		assertEquals("ab", JsonUtil.readContentFormTextFile(plain.getPath(), "UTF-8"));
		// A missing file gives null, not an exception.
		assertNull(JsonUtil.readContentFormTextFile(new File(app.getFilesDir(), "none").getPath(), "UTF-8"));
		// A string stored under the key is read as an int, and the default 7 comes back instead of
		// an error.
		PreferencesUtil.writePreferenceString(app, "p", 0, "k", "x");
		assertEquals(7, PreferencesUtil.getPreferencesInt(app, "p", 0, "k", 7));
		// a text toast after a view toast shows its text, not the view
		ToastUtil.view(new View(app), "图", app);
		ToastUtil.def("字", app);
		assertNull(ShadowToast.getLatestToast().getView());
	}

	/** The market order: unvisited before visited, then by built-in weight. */
	@Test
	public void marketOrderFollowsVisitsAndWeights() {
		MarketUtil.gotoMarket(app);
		assertEquals(NO_MARKET, ShadowToast.getTextOfLatestToast());
		installMarkets("com.example.market", "com.android.vending", "com.tencent.android.qqdownloader");
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			MarketUtil.gotoMarket(app);
			opened.add(shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		}
		assertEquals("[com.android.vending, com.tencent.android.qqdownloader, com.example.market, com.android.vending]", opened.toString());
	}

	/**
	 * commit writes synchronously, so the SDK sees the value on the very next launch.
	 */
	private void config(String key, String value) {
		app.getSharedPreferences(MobclickAgent.ONLINE_CONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private void setTime(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so each time is an exact minute.
		c.clear();
		c.set(2024, Calendar.MARCH, day, hour, minute);
		// The assert fails the test if the clock cannot be set to the time asked.
		assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
	}

	private void launchAt(int day, int hour, int minute) {
		setTime(day, hour, minute);
		SDKManager.onLaunch(activity);
	}

	private void installMarkets(String... packages) {
		// The SDK's market intent must equal this one, ACTION_VIEW with the same URI, for these
		// resolve infos to be returned.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		for (String p : packages) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = p;
			info.activityInfo.name = p + ".Details";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
		}
	}

	/**
	 * The rating prompt is added as a TYPE_PHONE window, so filtering by type leaves out the
	 * activity's own window.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> dialogs = new ArrayList<View>();
		for (View v : wm.getViews()) {
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
				dialogs.add(v);
			}
		}
		return dialogs;
	}

	/**
	 * Requires exactly one prompt, clicks the named button, and requires that the prompt closed.
	 */
	private void click(String button) {
		assertEquals(1, windows().size());
		find(windows().get(0), Button.class, button).performClick();
		assertTrue(windows().isEmpty());
	}

	/**
	 * Searches depth first and returns the first view of the type whose text matches exactly, or
	 * null if there is none.
	 */
	private static <T extends TextView> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && text.equals(((TextView) v).getText().toString())) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> visibleButtons(View v, List<String> texts) {
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
			texts.add(((Button) v).getText().toString());
		}
		// The loop condition runs no iterations for views that are not ViewGroups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			visibleButtons(((ViewGroup) v).getChildAt(i), texts);
		}
		return texts;
	}

	/**
	 * The broadcast is delivered when the main looper idles, and the receiver must start
	 * Network_Change_Service. Robolectric only records started services, so the test builds that
	 * service and runs the recorded intent itself.
	 */
	private void networkChange() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(Network_Change_Service.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(Network_Change_Service.class, started).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Waits up to 5 seconds of real time and returns the first notification posted.
	 */
	private Notification waitNotification() {
		TestHost.waitFor(() -> !notifications().isEmpty(), 5000);
		return notifications().get(0);
	}

	/** Lets a notification the code would post from its own threads arrive. */
	private void settle() {
		// Ten rounds of looper idling plus 30 ms sleeps give about 300 ms for a notification to
		// arrive before absence is checked.
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

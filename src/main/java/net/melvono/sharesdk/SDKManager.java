/*
 * Runs the launch-time flow: triggers Umeng update and online-config fetch, records the launch
 * through LauncherUtil and, on launches after the first of the current version, may show a
 * five-star rating dialog and a system notification. Rating-dialog thresholds are a stored
 * multiplier in "sdk_pre" times a remote config value, and the dialog's buttons grow that
 * multiplier so later prompts come less often. onPause and onResume forward to MobclickAgent for
 * session analytics.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class SDKManager {
    private static final int DAY_TRIGGER = 0;
    private static final int LAUNCH_TRIGGER = 1;

    public static void onLaunch(final Context context) {

        try {

            // The application context outlives any activity passed in, so it is handed to the
            // counting and dialog code.
            final Context appContext = context.getApplicationContext();
            LogUtil.d("onLaunch");
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.update(context);
            MobclickAgent.updateOnlineConfig(context);
            LauncherUtil.onLauncher(appContext);
            LauncherUtil.isFirstLaunchApp(appContext);

            // The first launch of a version skips every prompt; the flag is only set afterwards,
            // so this check must come before it.
            if (!LauncherUtil.isFirstLaunchCurVersion(appContext)) {
                int lc = LauncherUtil.getLauncherCount(appContext);
                int dc = LauncherUtil.getLauncherDayCount(appContext);
                // With the defaults, day_mode 1 times "daycodition" 3 gives 3, so every third
                // launch-day count triggers; after one "return" press it becomes 2 times 3, i.e.
                // 6.
                int dayCondition = getDayCondition(appContext) * UmentUtil.getIntConfig(appContext, "daycodition", 3);
                int launchCondition = getlaunchCondition(appContext) * UmentUtil.getIntConfig(appContext, "launchcodition", 5);

                // Launch triggers take priority; with defaults, launch count 10 modulo 5 is 0 and
                // shows the dialog even if the day test would also match. A zero condition makes
                // the modulo throw, which the outer catch logs, and the rest is skipped.
                if ((LauncherUtil.getLauncherCount(appContext) % launchCondition) == 0) {
                    showPlusNotify(appContext, LAUNCH_TRIGGER);
                } else if ((LauncherUtil.getLauncherDayCount(appContext) % dayCondition) == 0) {
                    showPlusNotify(appContext, DAY_TRIGGER);
                }


                //是否发送通知
                int trigger_day = UmentUtil.getIntConfig(appContext, "trigger_day", 2);
                int trigger_launch = UmentUtil.getIntConfig(appContext, "trigger_launch", 3);
                int continuday = LauncherUtil.getContinuLauncherDayCount(appContext);
                LogUtil.d(String.format("lc=%d,dc=%d,cd=%d", lc, dc, continuday));
                // The notification check is independent of the dialog, so both can happen on one
                // launch; a zero trigger_day throws here and is logged by the catch.
                if (continuday > 0 && continuday % trigger_day == 0) {
                    String tips = UmentUtil.getStringConfig(appContext, "daytriggertips", null);
                    showNotify(appContext, tips);
                    // After a day-based notification the stored continuous-day count is advanced
                    // by one.
                    LauncherUtil.setContinuLauncherDayCount(appContext, continuday + 1);
                } else if (trigger_launch > 0 && lc % trigger_launch == 0) {
                    String tips = UmentUtil.getStringConfig(appContext, "launchtriggertips", null);
                    showNotify(appContext, tips);
                }
            }
            // Marks the current version as launched, so later calls reach the checks above.
            LauncherUtil.setNotFirstLaunchCursion(appContext);


        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }


    }

    public static void onPause(Context context) {
        LogUtil.d("onPause");
        MobclickAgent.onPause(context);
    }


    public static void onResume(Context context) {
        LogUtil.d("onResume");
        MobclickAgent.onResume(context);
    }


    /**
     * Builds a non-cancelable dialog naming the app by its label; the left button multiplies the
     * triggering condition by 2 and the right one opens the market and multiplies it by 5.
     */
    public static void showPlusNotify(final Context context, final int condition_trigger) {
        try {
            String tip = "亲爱的玩家，感谢你对《%s》的支持，如果觉得游戏不错，请到市场给我们一个5星推荐！谢谢~";
            PackageManager pm = context.getPackageManager();
            String name = context.getApplicationInfo().loadLabel(pm).toString();
            WindowDialog wd = new WindowDialog(context);
            wd.setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                    .setTitle("5星推荐").setMessage(String.format(tip, name)).setLeftButton("返回游戏", new View.OnClickListener() {
                public void onClick(View v) {
                    resetNotify(context, 2, condition_trigger);
                }
            }).setRightButton("5星推荐", new View.OnClickListener() {
                public void onClick(View v) {
                    MarketUtil.gotoMarket(context);
                    resetNotify(context, 5, condition_trigger);
                }
            });
            wd.show();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * Multiplies only the multiplier of the kind that fired, e.g. launch_mode 1 becomes 5 after a
     * rating press, so the next launch prompt needs five times as many launches.
     */
    private static void resetNotify(Context context, int value, int condition) {
        try {
            if (condition == DAY_TRIGGER) {
                setDayCondition(context, getDayCondition(context) * value);
            } else {
                setLauncherCondition(context, getlaunchCondition(context) * value);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }

    static void setNotifyEnable(Context context, boolean b) {
        PreferencesUtil.writePreferenceBoolean(context, "notify_pre", Context.MODE_PRIVATE, "notify_enable", b);
    }

    /**
     * Returns true when nothing has been stored yet.
     */
    static boolean isNotifyEnable(Context context) {
        return PreferencesUtil.getPreferencesBoolean(context, "notify_pre", Context.MODE_PRIVATE, "notify_enable", true);
    }

    /**
     * Both multipliers default to 1 when unset, leaving the remote config values as the base
     * thresholds.
     */
    static int getDayCondition(Context context) {
        return PreferencesUtil.getPreferencesInt(context, "sdk_pre", Context.MODE_PRIVATE, "day_mode", 1);
    }

    static int getlaunchCondition(Context context) {
        return PreferencesUtil.getPreferencesInt(context, "sdk_pre", Context.MODE_PRIVATE, "launch_mode", 1);
    }

    static void setDayCondition(Context context, int v) {
        PreferencesUtil.writePreferenceInt(context, "sdk_pre", Context.MODE_PRIVATE, "day_mode", v);
    }

    static void setLauncherCondition(Context context, int v) {
        PreferencesUtil.writePreferenceInt(context, "sdk_pre", Context.MODE_PRIVATE, "launch_mode", v);
    }

    /**
     * Expects tips as JSON with "t", "msg" and "uri"; null or unparseable tips, or a bad uri,
     * throw into the catch, and no notification is shown.
     */
    static void showNotify(Context context, String tips) {
        try {

            JSONObject pushitem = new JSONObject(tips);
            String title = JsonUtil.getString(pushitem, "t", "");
            String msg = JsonUtil.getString(pushitem, "msg", null);
            String uri = JsonUtil.getString(pushitem, "uri", null);

            Intent clickIntent = Intent.parseUri(uri, 0);
            // Clearing component and selector and adding BROWSABLE means the parsed intent can
            // only resolve implicitly to browsable targets.
            clickIntent.setComponent(null);
            // setSelector exists from API 15, hence the version check.
            if (Build.VERSION.SDK_INT >= 15) {
                clickIntent.setSelector(null);
            }
            clickIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Removes any URI permission grant flags the parsed uri might carry, so tapping the
            // notification grants no URI access.
            clickIntent.setFlags(clickIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            NotificationUtil.notify(context, title, msg, clickIntent);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
    }
}

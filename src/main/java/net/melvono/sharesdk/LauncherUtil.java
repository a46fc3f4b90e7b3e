/*
 * Keeps launch statistics in the private preference file launch_pre: total launches, the last
 * launch time, the number of distinct calendar days with a launch, and the length of the current
 * run of consecutive days. onLauncher updates these counters once per call by comparing the
 * previous launch time with now through isSameDate and isYesterday. Other helpers report whole
 * days since the last launch and read first-launch flags, both app-wide and per version code,
 * which setNotFirstLaunchCursion clears.
 */
package net.melvono.sharesdk;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LauncherUtil {
	public final static String PRE_NAME = "launch_pre";
	static final String KEY_LAST_LAUNCH_TIME = "last_launch_time";
	static final String KEY_LAUNCH_DAY_COUNT = "launch_day_count";
	static final String KEY_CONTINU_LAUNCH_DAY_COUNT = "continu_launch_day_count";
	static final String KEY_FIRST_LAUNCH = "first_launch";
	static final String KEY_LAST_SHARE_TIME = "last_share_time";
	static final long TIME_ONEMINUTE = 60 * 1000;
	static final long TIME_ONEHOUSE = 60 * TIME_ONEMINUTE;
	static final long TIME_ONEDAY = 24 * TIME_ONEHOUSE;
	public static void onLauncher(Context context) {
		try {
			int launcher_count = getLauncherCount(context);
			launcher_count++;
			PreferencesUtil.writePreferenceInt(context, LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, "lc_count", launcher_count);
				
			long current_time = System.currentTimeMillis();
			// The previous launch time is read before it is overwritten with now, because the day
			// comparisons below need the old value; it is 0 when none is stored.
			long lastLoginTime = PreferencesUtil.getPreferencesLong(context,LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, KEY_LAST_LAUNCH_TIME, 0);
			PreferencesUtil.writePreferenceLong(context, LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, KEY_LAST_LAUNCH_TIME,current_time);
			if(isFirstLaunchApp(context)){
				PreferencesUtil.writePreferenceLong(context,LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, KEY_LAST_LAUNCH_TIME, current_time);
				setLauncherDayCount(context,1);
			}
			else{
				int login_daycount = getLauncherDayCount(context);
				// A second launch on the same calendar day changes neither day count. Otherwise
				// the day count grows by one, and the streak grows if the last launch fell on the
				// previous calendar day, or restarts at 1 if it did not.
				boolean sameday = isSameDate(lastLoginTime,current_time);
				if(!sameday){
					setLauncherDayCount(context,login_daycount+1);
					
					boolean isyestyday = isYesterday(lastLoginTime,current_time);
					if(isyestyday){
						//连续登录
						int coninuLauncherDayCount = getContinuLauncherDayCount(context);
						setContinuLauncherDayCount(context,coninuLauncherDayCount+1);
					}
					else{
						//断层登录
						setContinuLauncherDayCount(context,1);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

  /**
   * 获取未启动的时长——天
   * @param context
   * @return
   */
	public static int getNotLaunchDayCount(Context context){
		int day=0;
		long current_time = System.currentTimeMillis();
		long lastLoginTime = PreferencesUtil.getPreferencesLong(context,LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, KEY_LAST_LAUNCH_TIME, 0);
		// Counts whole 24-hour periods, not calendar days: 50 hours since the last launch gives 2.
		// With no stored time, the default 0 makes this the number of days since the epoch.
		long offset = current_time-lastLoginTime;
		if(offset>0){
			day = (int)(offset/TIME_ONEDAY);
		}
		return day;
	}

	public static int getLauncherDayCount(Context context) {
		return PreferencesUtil.getPreferencesInt(context,LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, KEY_LAUNCH_DAY_COUNT,0);
	}

	public static void setLauncherDayCount(Context context, int daycount) {
		PreferencesUtil.writePreferenceInt(context, LauncherUtil.PRE_NAME, Context.MODE_PRIVATE,KEY_LAUNCH_DAY_COUNT, daycount);
	}

	public static int getContinuLauncherDayCount(Context context) {
		return PreferencesUtil.getPreferencesInt(context, LauncherUtil.PRE_NAME,Context.MODE_PRIVATE, KEY_CONTINU_LAUNCH_DAY_COUNT, 1);
	}

	public static void setContinuLauncherDayCount(Context context,int daycount) {
		PreferencesUtil.writePreferenceInt(context, LauncherUtil.PRE_NAME,Context.MODE_PRIVATE, KEY_CONTINU_LAUNCH_DAY_COUNT, daycount);
	}

	public static int getLauncherCount(Context context) {
		int time=0;
		try {
			time = PreferencesUtil.getPreferencesInt(context,PRE_NAME, Context.MODE_PRIVATE,"lc_count", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public static boolean isFirstLaunchApp(Context context){
		return  PreferencesUtil.getPreferencesBoolean(context, PRE_NAME, Context.MODE_PRIVATE, KEY_FIRST_LAUNCH,true);
	}
	public static boolean isFirstLaunchCurVersion(Context context){
		boolean result = false;
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// The key is first_launch followed by the version code, so each version code has its
			// own flag, true until it is written false; any failure returns false.
			result = PreferencesUtil.getPreferencesBoolean(context, PRE_NAME, Context.MODE_PRIVATE, KEY_FIRST_LAUNCH+versionCode,true);
		} catch (Exception e) {
			LogUtil.e(new Throwable().getStackTrace()[0].toString()+" Exception ", e);
		}
		return result;
	}
	public static void setNotFirstLaunchCursion(Context context){
		// The app-wide flag is written before the version lookup, so it is cleared even if that
		// lookup throws.
		PreferencesUtil.writePreferenceBoolean(context, LauncherUtil.PRE_NAME, Context.MODE_PRIVATE, KEY_FIRST_LAUNCH, false);
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			PreferencesUtil.writePreferenceBoolean(context, PRE_NAME, Context.MODE_PRIVATE, KEY_FIRST_LAUNCH+versionCode,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static boolean isSameDate(long date_l1, long date_l2) {
		boolean isSameDate = false;
		Date date1 = new Date(date_l1);
		Date date2 = new Date(date_l2);
		Calendar cal1 = Calendar.getInstance(); // 当前日期
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance(); // 给定日期对应的日期
		cal2.setTime(date2);

		// Compares year, month and day of month in the default time zone, so 23:59 and 00:01 of
		// the next day count as different dates.
		boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
		boolean isSameMonth = isSameYear
				&& cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
		isSameDate = isSameMonth
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2
						.get(Calendar.DAY_OF_MONTH);
		return isSameDate;
	}

	private static boolean isYesterday(long oldday_time, long newday_time) {
		boolean isyesterday = false;
		Date oldDate = new Date(oldday_time);
		Date newDate = new Date(newday_time);
		// Formatting and then parsing with yyyy-MM-dd truncates the newer time to midnight of its
		// day in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String newDate_str = simpleDateFormat.format(newDate);
		Date today = new Date();
		try {
			today = simpleDateFormat.parse(newDate_str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The offset is midnight of the newer day minus the older time, so true means the older
		// time lies within the 24 hours before that midnight. An older launch at 23:00 the evening
		// before gives one hour, so true; one at 22:00 two days before gives 26 hours, so false.
		long day_offset = today.getTime() - oldDate.getTime();
		if (day_offset <= 0) {
			isyesterday = false;
		} else if (day_offset > 0 && day_offset <= TIME_ONEDAY) {
			isyesterday = true;
		} else if (day_offset > TIME_ONEDAY) {
			isyesterday = false;
		}
		return isyesterday;
	}

}

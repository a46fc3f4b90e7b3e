/*
 * Throttles two periodic actions by storing when each last ran in the AppPrefs3 shared
 * preferences. updateCheckTime records the current time for an action, and canUpdateNow reports
 * whether that action's minimum interval has passed since then. Both need TpAppConfig's context to
 * be set.
 */
package com.syrino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

public class TpAppInfo {
	
	public static final int AD_INTERVAL_DEF = 30;//默认静默时间
	
	public static final String DV_LAST_UPDATE_TIME = "dv_last_update_time";
	public static final String DV_LAST_POST_TIME = "dv_last_post_time";
		
	public enum ActionID
	{
		updateCheck,//到达检查,最短间隔6小时
		postStat//统计推优,最短间隔一天
	}

	public static void updateCheckTime(ActionID actionID)
	{
		SharedPreferences sp = 
				TpAppConfig.getContext().getSharedPreferences("AppPrefs3", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Time now = new Time();
		now.setToNow();
		now.normalize(true);
		// Stored as epoch milliseconds, the same unit canUpdateNow compares against.
		long long_time = now.toMillis(true);
		switch (actionID)
		{
		case updateCheck:
		{
			editor.putLong(DV_LAST_UPDATE_TIME, long_time);
		}break;
		case postStat:
		{
			editor.putLong(DV_LAST_POST_TIME, long_time);
		}break;
		}
		editor.apply();//提交修改
	}

	/**
	 * 21600000 ms is 6 hours; 86400000 ms is 24 hours.
	 */
	private static final long MIN_UPDATE_TIMESPAN = 21600000L;//上次更新时间后最快6小时后才到达
	private static final long MIN_POST_TIMESPAN = 86400000L;//上次推优后最快一天后才到达
	
	public static boolean canUpdateNow(ActionID actionID)
	{
		boolean r; 
		try 
		{
			SharedPreferences sp = 
					TpAppConfig.getContext().getSharedPreferences("AppPrefs3", Context.MODE_PRIVATE);
			sp.getBoolean("SAP5", false);
			long time = 0;
			long span = 0L;
			
			switch (actionID)
			{
			case updateCheck:
			{
				time = sp.getLong(DV_LAST_UPDATE_TIME, -1L);
				span = MIN_UPDATE_TIMESPAN;
			}break;
				
			case postStat:
			{
				time = sp.getLong(DV_LAST_POST_TIME, -1L);
				span = MIN_POST_TIMESPAN;
			}break;
	
			default:
			{
				EasyLog.eOut("error: wrong id,should never happen");
			}break;
			}

			// A time that was never recorded (default -1) lets the action run.
			if (time == -1)
			{
				r = true;
				return r;
			}
			Time nowTime = new Time();
			nowTime.setToNow();
			long now = nowTime.toMillis(true);
			// A stored time later than now also allows the action. Otherwise, with a 6 h span and
			// a last update 5 h ago, now - span falls 1 h before the stored time, so the result is
			// false; once 6 h have passed it becomes true.
			if (time > now)
				r = true;
			else
				r = (now - span >= time);
		} catch (Exception e)
		{
			// Any failure, such as a missing context, allows the action rather than blocking it.
			r = true;
			e.printStackTrace();
		}
		return r;
	}
}

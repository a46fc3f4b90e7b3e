/*
 * Holds process-wide static state: the Android Context used by other helpers, a list of game
 * descriptions built from TpServiceSetting constants, and network helpers. setContext must run
 * before getContext, update_network_status or TpAppInfo's preference access, because they all
 * dereference the stored context.
 */
package com.syrino.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity应用程序的配置选项。
 */
public final class TpAppConfig {
	private static Context m_context;

	//定义获取到的游戏信息
	public static class GameInfo{
		public int game_version;
		public int game_data_version;
		public String game_name;
	}
	
	public static void setContext(Context c)
	{
		// c.toString() makes a null argument throw here before anything is stored;
		// init_app_directory runs only after the context is set.
		Log.v("app_init", "set context" + c.toString());
		m_context = c;
		TpServiceSetting.init_app_directory();
	}
	public static Context getContext()
	{
		// Logs, but still returns null when setContext has not run, so callers fail at their own
		// dereference.
		if (m_context == null)
		{
			Log.wtf("app_wtf", "return null context, error!!!");
			Log.e("app_wtf", "return null context, error!!!");
		}
		return m_context;
	}
	
	/** 返回真 无法保证连接是否存活 */
	public static boolean is_wifi_connected()
	{
		// Returns true without querying the system.
		return true;
	}
	
	/** 返回真 也无法保证手机已连接 */
	public static boolean is_mobile_connected()
	{
		return true; 
	}
	
	/** 输出网络状态信息 */
	public static int update_network_status()
	{
	     // Logs every network entry's details, substituting a fixed message for each null field;
	     // always returns 1.
	     ConnectivityManager cm = 
               (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    
          NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
          EasyLog.dOut("info count is " + networkInfos.length);
          int i;
          for (i=0; i<networkInfos.length; i++)
          {
              EasyLog.dOut(networkInfos[i].toString());
              EasyLog.dOut( (networkInfos[i].getExtraInfo() == null)
            		  		?("extra info is null"):(networkInfos[i].getExtraInfo()) );
              EasyLog.dOut( (networkInfos[i].getReason() == null)
	        		  		?("reason is null"):(networkInfos[i].getReason()) );
              EasyLog.dOut( (networkInfos[i].getTypeName() == null)
	        		  		?("type name is null"):(networkInfos[i].getTypeName()) );
              EasyLog.dOut( (networkInfos[i].getSubtypeName() == null)
	        		  		?("sub type name is null"):(networkInfos[i].getSubtypeName()) );
              EasyLog.dOut("");
          }
          return 1;
	}
	
	private static ArrayList<GameInfo> game_info = null;
	
	/** 注册全部支持的游戏 */
	public static void registerGameInfo()
	{
		GameInfo gi = new GameInfo();
		gi.game_name = TpServiceSetting.GAME_NAME;
		gi.game_version = TpServiceSetting.GAME_VERSION;
		gi.game_data_version = TpServiceSetting.GAME_DATA_VERSION;
		// The list is created on first registration; every call appends another entry, even one
		// identical to an earlier entry.
		if (game_info == null)
			game_info = new ArrayList<GameInfo>();
		game_info.add(gi);
	}
	public static List<GameInfo> getGameInfo()
	{
		// Null until registerGameInfo first runs, and the same list object after that.
		return game_info;
	}
	/** 注销全部游戏信息 */
	public static void clearGameInfo()
	{	
		// Empties the list but keeps it, so getGameInfo then returns an empty list rather than
		// null.
		if (game_info != null)
			game_info.clear();
	}
}

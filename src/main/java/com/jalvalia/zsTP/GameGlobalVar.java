/*
 * Holds the app's shared constants: result codes, event and URL-action ids, login and score-submit
 * codes, request parameter keys and values, local package file paths, and resource version data.
 * Every field is a compile-time constant except apkUpdateURL, which is a plain static and can be
 * reassigned at run time.
 */
package com.jalvalia.zsTP;

public class GameGlobalVar {
	public static final String OUR_NAME = "studio@14144" ;
	
	public static final String	updateUrl = "http://updates.example/resapi.php";
	//游戏名称
	public static final String GAME_NAME = "神战";
	public static final String APP_PAKEAGE = "com.jalvalia.zs";
	public static final int	E_DATA_NULL = -1;
	public static final int	S_OK = 0;
	
	public static final String RES_VERSION_FILE = "res_version.txt";
	
	// URL actions
	public static final int ACTION_OPEN_POPUP = 1;
	public static final int ACTION_OPEN_BROWSER = 2;
	public static final int ACTION_OPEN_APP = 3 ;
	
	//uiVar
	public static final int UPDATE_DATAERROR	= -1;
	public static final int UPDATE_TIMER		= 0x01;

	public static final int EVENT_CLICK			= 0x04;
	public static final int EVENT_ALARM_REPEATING			= 0x05;
	public static final int EVENT_NOTICE_CLICK = 0x06;

	
	public static final int  SCALE_BUTTON_CLOSE   = 15; 
			
	/**
	 * DJ SDK 相关参数
	 */
	public static final int DOWNJOY_AUTO_LOGIN = 1 ; 	    //登录结果: 默认登陆
	/**
	 * DOWNJOY_AUTO_LOGIN and DOWNJOY_SUBMIT_OK both equal 1, so these codes can be told apart only
	 * by the callback that reports them.
	 */
	public static final int DOWNJOY_CHANGE_USERID = 2 ; //登录结果: 切换用户
	public static final int DOWNJOY_SUBMIT_OK = 1 ;  // 排行榜提交分数回调结果
	public static final int DOWNJOY_SUBMIT_FAILED = -1 ; // 排行榜提交分数回调结果	
	
	/**
	 * 1000 × 60 = 60000, one minute in milliseconds.
	 */
	public static final int	TIME_REPEATING_UNIT_MINUTE = 1000 * 60 ;	// 提醒功能 时间重复 单位：分钟
	
	//SessionId
	public static final String KEY_SESSIONID = "SessionId" ;			
	//Position
	public static final String KEY_POSITION = "Position" ;		
	//Event
	public static final String KEY_EVENT = "Event" ;
	
	public static final String 		PLATFORM_KEY = "platform"	;
	public static final String 		PLATFORM_VALUE = "14144";
	public static final String		APPID_KEY = "appid";
	public static final String		APPID_VALUE = "zs" ;
	public static final String		APPVER_KEY	= "appver";
	public static final String		APPVER_VALUE = "2.3";
	public static final String 		adMid = "14144";			// Ad 媒体ID	

	public static final String 		RESPATH = "com.jalvalia.zs";		
	//本地 .apk存放 文件路径（不能更改） mnt/sdcard/com.xxx.xxx/com.xxx.xxx.apk
	public static final String 		APP_FILE_FULLNAME = "mnt/sdcard/" + RESPATH +"/"+ RESPATH +".apk";		
	public static final String 		APP_FILE_FULLPATH = "mnt/sdcard/" + RESPATH + "/";		
	public static final String 		APP_FILE_NAME = RESPATH +".apk";	
	//.apk 大小
	public static final long		mTotalSize = 416743424;

	public static final String SERVER_IP = "game-server.example"; 

	// LOGO信息
	public static final String THIRD_NAME = "studio" ;
	public static final String TAG = "TpPayPlatform" ;

	//版本检查信息
	public static final String 	RES_VERSION_CODE = "00000006"; // 资源版本号
	/**
	 * The only non-final field here. Its default query string is assembled from PLATFORM_VALUE and
	 * APPID_VALUE when the class initializes.
	 */
	public static String apkUpdateURL = "http://updates.example/daapi.php?platform="+ PLATFORM_VALUE + "&appid=" + APPID_VALUE;	// 下载地址
	
}

/*
 * Keeps one shared instance holding the ad data and the global config, and loads them from
 * CONFIG_PATH only while a static reload flag is set. getConfigManager returns that instance. If
 * ads are disabled in shared preferences, it only empties the ad data. If either file is missing,
 * it zeroes both versions and sets the flag. Otherwise it reads the files when the flag allows.
 * setNoAd and setHaveAd switch the stored ad preference, and setHaveAd also requests a reload.
 */
package com.syrino.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import java.io.File;

/*
 *  config manager holds 2 datas: ad data and global config
 *  both are read from storage while the reload flag is set;
 *  the flag is cleared before reading and set again when a read fails
 */

public final class TpConfigManager {

	/**
	 * Neither volatile nor guarded; static methods on any thread read and write it.
	 */
	private static boolean can_reload_data;
	private static TpConfigManager cfm = new TpConfigManager();
	

	public TpAdDataConfig ad_cfg;
	public TpGlobalConfig global_cfg;
	
	public static void setReloadConfigFlag()
	{
		can_reload_data = true;
	}
	
	public static boolean checkReloadConfigFlag()
	{
		return can_reload_data;
	}
	
	public static void clearReloadConfigFlag()
	{
		can_reload_data = false;
	}
	
	/**
	 * Setting the flag means the next getConfigManager that finds both files reads them again.
	 */
	protected void setDataErrorFlag() {
		TpConfigManager.setReloadConfigFlag();
		cfm.ad_cfg.setAd_data_version( 0 );
		cfm.global_cfg.setConfig_version( 0 );
	}
	
	/**
	 * Runs during class initialisation because cfm is built in a static field. The flag starts
	 * true, so the first call that finds both files loads them.
	 */
	private TpConfigManager( ) {
		Log.d( "david_init", "in tp config manager ctor!!!" );
		can_reload_data = true;
		ad_cfg = new TpAdDataConfig();
		ad_cfg.set_empty_value();
		
		global_cfg = new TpGlobalConfig();
		global_cfg.set_version_zero();	
		
	}
	
	/**
	 * Returns true for an empty list and stops at the first missing path.
	 */
	private static boolean check_file_exist( String[] flist ) {
		
		for ( String element: flist ) {
			File file = new File( element );
			if ( !file.exists() ) {
				
				return false;
			}
		} // end foreach
		return true;
	} // end check_file_exist

	private static boolean check_show_Ad()
	{
		// Defaults to false when the key is absent or reading the preferences throws, so ads stay
		// off until setHaveAd stores true.
		boolean show_ad = false;
		try {
			SharedPreferences sp = TpAppConfig.getContext().
					getSharedPreferences( "Teamtop3David", Context.MODE_PRIVATE );
			show_ad = sp.getBoolean( "SAP5", false );
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return show_ad;
	}
	
	protected static void setNoAd() {
		SharedPreferences sp = TpAppConfig.getContext()
				.getSharedPreferences("Teamtop3David", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("SAP5", false);
		Time now = new Time();
		now.setToNow();
		editor.putString("PolicyDate", now.toString() );
		editor.apply();
		
		// Besides the stored preference, it empties the in-memory ad data and the config folder.
		cfm.ad_cfg.set_empty_value();
		File config_dir = new File( TpServiceSetting.CONFIG_PATH );		
		AndroidUtils.clear_folder( config_dir );
	}
	
	protected static void setHaveAd() {
		SharedPreferences sp = TpAppConfig.getContext().
				getSharedPreferences( "Teamtop3David", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean( "SAP5", true );
		Time now = new Time();
		now.setToNow();
		editor.putString( "PolicyDate", now.toString() );
		editor.apply();		
		can_reload_data = true;
	}
	
	private static TpConfigManager igetTCM( ) {		
		if ( !check_show_Ad() ) {
			cfm.ad_cfg.set_empty_value();
			EasyLog.tdOut("igetCfgMgr: do not show ad, return null ad data");
			return cfm;
		}

		String global_cfg_file = TpServiceSetting.CONFIG_PATH
				+ "Config.xml";
		String ad_cfg_file = TpServiceSetting.CONFIG_PATH
				+ "AdData.xml";
		String[] files = { global_cfg_file, ad_cfg_file };
		
		if ( !check_file_exist( files ) ) {
			cfm.setDataErrorFlag();
			return cfm;
		}
		
		// The flag is cleared before loading, so each failing load sets it again and the next call
		// retries.
		if ( !checkReloadConfigFlag() ) {
			EasyLog.tdOut("重新加载标志没有被设置,直接返回上次加载的数据");
			return cfm;
		} else {
			EasyLog.tdOut("重新加载标志被设置,开始加载数据");
			// first reset
			clearReloadConfigFlag();
			// reload!
			int res = cfm.ad_cfg.load_data( ad_cfg_file );
			if ( res >= 0 ) { // okay!
				EasyLog.tdOut("getConfigManager ad_cfg 读文件成功");
			} else {
				EasyLog.tdOut("getConfigManager ad_cfg 读文件失败");
				//set error
				cfm.ad_cfg.set_empty_value();
				TpConfigManager.setReloadConfigFlag();
			}
			res = cfm.global_cfg.load_data( global_cfg_file );
			if ( res >= 0 ) { // okay
				EasyLog.tdOut("getConfigManager global_cfg 读文件成功");
			} else { // error
				EasyLog.tdOut("getConfigManager global_cfg 读文件失败");
				//set error
				cfm.global_cfg.set_version_zero();
				TpConfigManager.setReloadConfigFlag();
			}
		}
		return cfm;
	}
	public static TpConfigManager getConfigManager( ) {		
		EasyLog.pushLogTag( "getCFM" );
		TpConfigManager v = igetTCM( );
		EasyLog.popLogTag( );
		return v;
	}
}

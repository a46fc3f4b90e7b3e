/*
 * Decides whether and when to ask the update server for a new config and ad pack, then fetches it
 * on a background thread. check_update stores the caller's type and callback in static fields,
 * applies a throttle and a network check, and starts a CheckUpdateThread. That thread calls the
 * synchronized perform_update with the stored callback. perform_update reads a short server
 * response as a status code. On a "1#" answer it passes the second separated item to
 * update_config_pack, which downloads the pack, unpacks it into the unpack directory and renames
 * that directory over the config directory. Because the type and callback are static, a later
 * check_update call overwrites what an already started thread will read.
 */
package com.syrino.util;

import android.os.SystemClock;

import com.jalvalia.zsTP.GameGlobalVar;
import com.syrino.ixvanor.TpService;

import java.io.File;

final public class TpAppUpdate {
	
	/**
	 * Read by CheckUpdateThread.run when the thread runs, not when it was started.
	 */
	private static TpService.IUpdataCB m_cb = null;
	/**
	 * Set on every check_update call, even one that returns early, and read by perform_update on
	 * the worker thread to drop data-error requests.
	 */
	private static int m_check_update_type = 0;
	
	/**
	 * Returns at once and does all network work on a new thread. Timer calls are rate limited
	 * through last_start_timestamp, data-error and type 2 calls start a thread every time, and
	 * other types only log.
	 */
	public static void check_update( int type, TpService.IUpdataCB cb )
	{
		m_check_update_type = type;
		m_cb = cb;
		// The canUpdateNow throttle is skipped only when MID equals "10000"; otherwise a denied
		// check returns before the network test.
		if ( !TpServiceSetting.MID.equals( "10000" ) &&
				!TpAppInfo.canUpdateNow( TpAppInfo.ActionID.updateCheck ) ) {
			EasyLog.vOut( "no need to check update for server's network traffic" );
			return;
		}
		boolean net_av = TpSystemInfo.getInstance().isNetworkAvailableNow();
		if (net_av) {
			// 1: timer action
			if ( type == GameGlobalVar.UPDATE_TIMER ) {
				EasyLog.tdOut("定时器调用check update接口");
				// The first timer call after process start always runs, because the timestamp
				// starts at zero.
				if ( last_start_timestamp == 0 ) {
					last_start_timestamp = SystemClock.uptimeMillis();
					CheckUpdateThread thread = new CheckUpdateThread();
					thread.start();
				} else {
					long new_uptime = SystemClock.uptimeMillis();
					// If uptime has not advanced, the call is dropped without a log. Example: with
					// the last start at 100000 ms, a call at 130000 ms is ignored (30000 ≤ 60000),
					// while one at 170000 ms starts a thread and becomes the new last start.
					if ( new_uptime > last_start_timestamp ) {
						if ( new_uptime - last_start_timestamp > CHECK_TOO_QUICLY_THRESHOLD ) {
							last_start_timestamp = new_uptime;
							CheckUpdateThread thread = new CheckUpdateThread();
							thread.start();
						} else {
							EasyLog.tdOut( "update too quickly, ignore check update" );
						}
					}
				}
			// -1: data error
			} else if ( type == GameGlobalVar.UPDATE_DATAERROR ) {
				EasyLog.tdOut("update data error check update接口");
				// A thread still starts, but perform_update returns at once while
				// m_check_update_type still holds this type.
				CheckUpdateThread thread = new CheckUpdateThread();
				thread.start();
			// 2: wifi connected
			} else if ( type == 2 ) {
				EasyLog.tdOut("wifi connected, check update");
				CheckUpdateThread thread = new CheckUpdateThread();
				thread.start();
			}
			else {
				EasyLog.tdOut("unknown type, do nothing");
			}
		} else {
			EasyLog.tdOut("network is not available now");
		}
	}
	
	/**
	 * Passes the current static callback, so overlapping checks all use whichever callback was set
	 * last.
	 */
	private static class CheckUpdateThread extends Thread {
		public void run() {
			TpAppUpdate.perform_update( TpAppUpdate.m_cb );
			EasyLog.tdOut("CheckUpdate thread end");
		}
	}
	
	/**
	 * Uptime in ms of the last accepted timer check, where zero means none yet. Only check_update
	 * touches it, and without synchronization.
	 */
	private static long last_start_timestamp
	                  = 0;
	
	/**
	 * 60000 ms: the minimum gap between timer-started checks.
	 */
	private static final long CHECK_TOO_QUICLY_THRESHOLD = 60 * 1  * 1000;
	
	/**
	 * Synchronized on the class, so worker threads run one at a time; a waiting thread then
	 * repeats the whole request.
	 */
	private static synchronized void perform_update( TpService.IUpdataCB cb )
	{
		EasyLog.tdOut("*****\n***** STARTING PERFORM UPDATE *****\n*****");
		EasyLog.tdOut( "perform_update in " + Thread.currentThread().getName() );

		if ( m_check_update_type == GameGlobalVar.UPDATE_DATAERROR ) {
			EasyLog.dOut( "cancel a data error update request" );
			return;
		}
		
		TpRequestInfo requestInfo = new TpRequestInfo();
		String request_addr = requestInfo.build_request_string();
		EasyLog.tdOut("try to get:\n" + request_addr );
		String response = TpUtilDownloader.download_string( request_addr );
		// The check time is recorded only when the server answered; a null response returns
		// without touching it.
		if ( response != null ) {
			TpAppInfo.updateCheckTime( TpAppInfo.ActionID.updateCheck );
		} else {
			EasyLog.tdOut( "error request basic update info, maybe network error" );
			return;
		}
		EasyLog.tdOut( "get server's result is \n***\n" );	
		EasyLog.tdOut( response );
		EasyLog.tdOut( "r.length is " + response.length() );
		// Answers of 1 to 4 characters are status codes read from the first character. '2' means
		// there is nothing to do. '5' turns ads off, clears the config folder through setNoAd and
		// notifies the callback. Any other short answer falls through to the "1#" test.
		if ( response.length() > 0 && response.length() < 5 ) {
			if ( response.charAt( 0 ) == '2' ) {
				EasyLog.tdOut( "no need to update ad pack" );
				return;					
			} else if ( response.charAt( 0 ) == '5' ) {
				EasyLog.eOut( "A code is 5, set noAD, clear "
						+ TpServiceSetting.CONFIG_PATH );
				TpConfigManager.setNoAd();
				if ( cb != null ) {
					EasyLog.tdOut("new action, close ad display timer");
					cb.CallBack();
				}
				return;
			}	
		}
		// A pack answer starts with "1#". After splitting on URL_ITEM_SEPARATOR, the code takes
		// item 1 as the pack URL and needs at least two items.
		if ( response.length() > 2 && response.charAt(0) == '1'
				&& response.charAt(1) == '#' ) {
			EasyLog.tdOut( "更新return value == 1" );
			String[] slist
			    = response.split( TpServiceSetting.URL_ITEM_SEPARATOR );
			if ( slist.length < 2 ) {
				EasyLog.tdOut( "预期的#分割项不够最少的两项!" );
			} else {
				if ( !update_config_pack( slist[1] ) ) {
					EasyLog.tdOut("update config pack failed");
				} else {
					// Ads are re-enabled and the reload flag is set only after the new pack is in
					// place, so the next getConfigManager reads the fresh files.
					TpConfigManager.setHaveAd();
					if ( cb != null ) {
						EasyLog.tdOut("update and unpack success");
						cb.CallBack();
					}
				}
			}
		}
	}
	
	/**
	 * Returns true only when download, unpack and rename all succeed. The size parsed from the URL
	 * picks the method: below 512000 bytes it uses simple_download, otherwise download_file with
	 * the expected size.
	 */
	private static boolean update_config_pack( final String url )
	{  // may blocked for download global & game config pack
		boolean result = false;
		
		EasyLog.tdOut( "global config url is\n***\n" + url );

		if ( !url.startsWith( "http://" ) ) {
			EasyLog.tdOut( "要下载的链接不是以http://开始的,无法正常下载!" );
			return result;
		}
	
		String[] name = new String[1];
		int[] size = new int[1];
		if ( !parse_name_size( url, name, size ) ) {
			EasyLog.tdOut( "解析要下载的包的名字和大小失败,无法继续下载!");
			return result;
		}
		// Example: a name value of "ads/pack.zip" is saved as DOWNLOAD_PATH + "pack.zip".
		String server_name = get_name( name[0] );
		String savepath = TpServiceSetting.DOWNLOAD_PATH + server_name;
		EasyLog.tdOut("try download\n" + url + "\n to \n" + savepath );
		boolean res = false;
		File unpack_dir;
		if ( size[0] < 500 * 1024 ) {
			EasyLog.tdOut( "使用简单模式下载配置+广告图片文件" );
			res = TpUtilDownloader.simple_download( url, savepath );
		} else {
			EasyLog.tdOut( "使用加强模式下载配置+广告图片文件" );
			res = TpUtilDownloader.download_file( url, savepath,
					size[0] );
		}
		if ( !res ) {
			EasyLog.tdOut( "download global config pack failed!" );
		} else {
			// replace old config data with the unpacked one
			unpack_dir = new File( TpServiceSetting.UNPACK_PATH );
			File config_dir = new File( TpServiceSetting.CONFIG_PATH );
			EasyLog.tdOut("下载成功\n开始解压.清空解压缩目标文件夹");				
			// Emptying the unpack directory first keeps files from an earlier pack out of the new
			// config.
			AndroidUtils.clear_folder( unpack_dir );
			EasyLog.tdOut("解压下载 到的 全局配置文件+广告图片数据文件到unpack dir");
			res = TpUnpack.unpack_file( savepath, TpServiceSetting.UNPACK_PATH );
			if ( !res ) {
				EasyLog.tdOut("解压缩失败!!!");					
				return result;
			}
			EasyLog.tdOut("递归删除原配置文件");
			// The old config is cleared only after a successful unpack, so a bad archive leaves
			// the old config in place.
			AndroidUtils.clear_folder( config_dir );
			EasyLog.tdOut("重命名/移动解压缩文件到配置文件");
			res = unpack_dir.renameTo( config_dir );
			if ( !res ) {
				EasyLog.tdOut("移动解压缩后的文件到config/文件夹失败");
			} else { // success rename!
				
				EasyLog.tdOut("下载,解压和移动文件夹都成功,全局配置文件和广告数据更新完成");
				result = true;
			} // end if success rename
		} // end if success download
		
		return result;
	}

	private static boolean update_game_config_pack( String game_config_url )
	{  // with download, can block!
		boolean result = false;
		boolean res = false;
		EasyLog.tdOut( "game config url is\n" + game_config_url );
		
		if ( game_config_url.startsWith( "http://" ) ) {
			String[] name_array = new String[1];
			int[] size_array = new int[1];
			if ( !parse_name_size( game_config_url, name_array, size_array ) ) {
				EasyLog.tdOut("解析返回的结果有错误,不能从url中解析出名字和size");
				return result;
			} else {
				// Keeps the text after the last '/', the same rule get_name applies.
				String game_pack_file_name = name_array[0].substring(
						name_array[0].lastIndexOf("/") + 1,
						name_array[0].length() );
				
				EasyLog.tdOut( game_pack_file_name );

				String game_cfg_path = TpServiceSetting.DOWNLOAD_PATH
						+ game_pack_file_name;
				if ( size_array[0] < 500 * 1024 ) {
					res = TpUtilDownloader.simple_download( game_config_url,
							game_cfg_path );
				} else {
					res = TpUtilDownloader.download_file( game_config_url,
							game_cfg_path, size_array[0] );
				}
				
				String game_cfg_dir = "/mnt/sdcard/syrino/game/";
				
				if ( !res ) {
					return result;
				}
				
				res = TpUnpack.unpack_file( game_cfg_path,
						TpServiceSetting.UNPACK_PATH );
				File unpack_dir = new File( TpServiceSetting.UNPACK_PATH );
				File gameconfig_dir = new File( game_cfg_dir );
				if ( res ) {
					EasyLog.tdOut( "unpack game data okay" );
					res = unpack_dir.renameTo( gameconfig_dir );
					if ( res ) {
						EasyLog.tdOut( "download unpack, rename game cfg okay" );
					} else {
						EasyLog.tdOut( "\ndownload unpack okay, rename game cfg wrong" );
					}
				} else {
					EasyLog.tdOut( "unpack game data not okay" );
				}				
			} // end if url actual!	
		} else {
			EasyLog.tdOut( "no need to update game config" );
		}
		result = res;
		return result;
	}
	
	private static boolean update_game_data_file( final String[] urls_array )
	{  
		boolean res = true;
		for ( int i = 3; i < urls_array.length; i++ ) {
			if ( urls_array[i].startsWith( "http://" ) ) {
				String[] game_name_array = new String[1];
				int[] game_file_size = new int[1];
				if ( parse_name_size( urls_array[i],
						game_name_array, game_file_size ) ) {
					String game_file_save_name = get_name(
							game_name_array[0] );
			
					EasyLog.tdOut( game_file_save_name );
					String game_file_save_path = 
					    TpServiceSetting.DOWNLOAD_PATH + game_file_save_name;
					EasyLog.tdOut( "downloading " + urls_array[i] );
					res = TpUtilDownloader.download_file( urls_array[i],
							game_file_save_path, game_file_size[0] ) && res;
					EasyLog.tdOut( "download res is "+ res );					
				} // end if parser url
			} // end if url actual	
		} // end for 3 ... urlsarray.length
		return res;
	}
	
	private static String get_name( final String url ) {
		// When there is no '/', lastIndexOf gives -1, so s is 0 and the whole string is returned.
		int s = url.lastIndexOf("/") + 1;
		int e = url.length();
		String res = url.substring(s, e);
		return res;
	}
	
	// returns false when name and size can't be parsed from the url
	public static boolean parse_name_size( final String url,
			String[] name, int[] size ) {
		boolean result = false;
		final String name_str = "?name=";
		final String size_str = "&size=";
		// A missing "?name=" makes indexOf return -1, so name_begin is 5, which the next test
		// catches. Example: "…?name=a.zip&size=2048" yields name "a.zip" and size 2048. The size
		// runs to the end of the string, so "&size=" must come last.
		int name_begin = url.indexOf( name_str ) + name_str.length();
		if ( name_begin == (name_str.length() - 1) ) {
			return result;
		}
		int name_end = url.indexOf( size_str, name_begin );
		if ( name_end == -1 ) {
			return result;
		}
		int size_begin = name_end + size_str.length();
		int size_end = url.length();
		if ( !(size_begin < size_end) ) {
			return result;
		}
		// A non-numeric or out-of-int-range size makes parseInt throw and the method return false,
		// though name[0] has already been written.
		try {
			name[0] = url.substring( name_begin, name_end );
			size[0] = Integer.parseInt( url.substring( size_begin, size_end ) );
			EasyLog.dOut( name[0] + " " + size[0] );
			result =  true;
		} catch ( Exception e ) {
		}
		return result;
	}
}

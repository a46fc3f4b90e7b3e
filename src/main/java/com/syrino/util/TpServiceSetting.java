/*
 * Holds static constants for the service: file names, identifiers sent in requests, preference
 * keys and the base server address. The path fields stay null until init_app_directory runs. It
 * picks a root directory and derives the download, unpack, config and data paths from it, so it
 * must run before any of those paths are read.
 */
package com.syrino.util;

import android.os.Environment;

import java.io.File;

public class TpServiceSetting {
	public static final String GLOBAL_CONFIG_FILE = "Config.xml";
	public static final String GLOBAL_AD_FILE = "AdData.xml";

	public static final String GAME_ID = "";
	public static final String GAME_NAME = "神战";
	public static final int GAME_DATA_VERSION = 1;
	public static final int GAME_VERSION = 1;

	public static final String MID = "14144";
	public static final String SDK_VERSION_ID = "00004";
	public static final String CID = "10001";
	public static String BASE_SERVER_ADDRESS = "http://server.example/index.php";
	public static String URL_ITEM_SEPARATOR = "#";

	public static String SERVICE_ROOT_PATH;
	public static String APP_DATA_PATH;
	public static String APP_INSTALL_PATH;
	
	public static final String SA_SP_NAME = "Teamtop3David";
	public static final String SA_HAVE_STAT = "HaveAdStat";
	public static final String SA_AD_COUNT = "BufferAdCount";
	public static final String SA_POLICY_DATE = "PolicyDate";
	public static final String SA_SHOW_AD = "SAP5";

	public static final String AD_STAT_DATA_FILE = "AdStat.xml";

	public static final String ADS_FILE_PATH = "/.jalvalia_tps/";
	public static final String _DOWNLOAD_PATH = "download/";
	public static final String _UNPACK_PATH = "unpack/";
	public static final String _CONFIG_PATH = "config/";
	public static final String _DATA_PATH = "data/";

	public static String DOWNLOAD_PATH;
	public static String UNPACK_PATH;
	public static String CONFIG_PATH;
	public static String DATA_PATH;

	protected static final void init_app_directory() {
		String status = Environment.getExternalStorageState();
		boolean use_app_dir = false;
		// without a mounted card, probe whether the sdcard path is still writable
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File("/mnt/sdcard/.readwrite_test.dvd");
				if (!file.exists()) {
					// A false result from createNewFile is thrown so the catch switches to the app
					// directory.
					if(!file.createNewFile())
						throw new Exception("control flow exception");
				}
				if (!file.canRead() || !file.canWrite())
					use_app_dir = true;
				// Removes the probe file so it does not remain on the card.
				if (file.exists())
					file.delete();
			} catch (Exception e) {
				use_app_dir = true;
				e.printStackTrace();
			}
		}
		// When the card is mounted, or unmounted but the probe could read and write, external
		// storage is used; otherwise the app's private files directory is used. Either way
		// ADS_FILE_PATH is appended, so a root R gives DOWNLOAD_PATH R/.jalvalia_tps/download/.
		if (use_app_dir) {
			String app_file_path = TpAppConfig.getContext().getApplicationContext().getFilesDir().getPath();
			app_file_path = app_file_path + ADS_FILE_PATH; 
			
			APP_INSTALL_PATH = app_file_path;
			SERVICE_ROOT_PATH = app_file_path;
			DOWNLOAD_PATH = app_file_path + _DOWNLOAD_PATH;
			UNPACK_PATH = app_file_path + _UNPACK_PATH;
			CONFIG_PATH = app_file_path + _CONFIG_PATH;
			DATA_PATH = app_file_path + _DATA_PATH;
			// DATA_PATH and APP_DATA_PATH always hold the same value.
			APP_DATA_PATH = app_file_path + _DATA_PATH;
		}
		else {
			String app_file_path = Environment.getExternalStorageDirectory().getPath();
			app_file_path = app_file_path + ADS_FILE_PATH; 

			APP_INSTALL_PATH = app_file_path;
			SERVICE_ROOT_PATH = app_file_path;
			DOWNLOAD_PATH = app_file_path + _DOWNLOAD_PATH;
			UNPACK_PATH = app_file_path + _UNPACK_PATH;
			CONFIG_PATH = app_file_path + _CONFIG_PATH;
			DATA_PATH = app_file_path + _DATA_PATH;
			APP_DATA_PATH = app_file_path + _DATA_PATH;
		}
	}
}

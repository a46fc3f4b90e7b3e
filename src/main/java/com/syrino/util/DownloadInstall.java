/*
 * Runs one of two background jobs on its own thread, chosen by calling setStartApkArg or
 * setPostAdsArg before start(): launch or download and install the app of a clicked ad, or send
 * the ad counters built by AdStatisticsMgr. Callers clear the static flags canStartDownloadApk and
 * canStartPostAdS after starting a thread; run sets both back to true when any job ends. A failed
 * post saves the counters through save_ad_statistics, while a successful one resets them and
 * records the post time.
 */
package com.syrino.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.syrino.ixvanor.OpenAppData;

final class DownloadInstall extends Thread {

	/**
	 * Stored in m_myaction; a thread started without a set call keeps 0, and run then only resets
	 * the flags.
	 */
	protected final static int ACTION_STARTAPK = 1;
	protected final static int ACTION_POSTADS = 2;

	private OpenAppData openAppData;
	private String apkFilePath;
	private int m_myaction;

	/**
	 * While false, clicks on app-opening ads are counted but start no thread.
	 */
	public static boolean canStartDownloadApk = true;
	public static boolean canStartPostAdS = true;

	public void setStartApkArg(OpenAppData data) {
		openAppData = data;
		m_myaction = ACTION_STARTAPK;
	}

	public void setPostAdsArg() {
		m_myaction = ACTION_POSTADS;
	}

	/**
	 * Uses AppName as a package name; returns false when it has no launch intent or starting
	 * fails, which makes start_get_install_apk download the app instead.
	 */
	public boolean startApp() {
		boolean res = false;
		try {
			EasyLog.tdOut("准备启动下载");
			PackageManager pm = TpAppConfig.getContext().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(openAppData.AppName);
			if (intent != null) {
				TpAppConfig.getContext().startActivity(intent);
				res = true;
			} else {
				EasyLog.tiOut( "要启动的应用程序尚未安装");
				res = false;
			}
		} catch (Exception se) {
			EasyLog.teOut("e start app");
			se.printStackTrace();
			res = false;
		}
		return res;
	}

	private boolean get_apk() {
		boolean res = false;
		if (TpSystemInfo.getInstance().isNetworkAvailableNow()
		    && TpSystemInfo.getInstance().isWifiAvailableNow()
		    && openAppData.URL.startsWith("http://")) {
			EasyLog.tdOut("get apk:save to \n" + apkFilePath + "\nfrom "
			    + openAppData.URL);
			long file_length = parse_size_from_special_url(openAppData.URL);
			if (file_length != -1) {
				res = TpUtilDownloader.download_file(openAppData.URL, apkFilePath,
				    file_length);
			} else {
				res = TpUtilDownloader.simple_download(openAppData.URL, apkFilePath);
			}
		}
		return res;
	}

	/**
	 * Opens the package installer on the downloaded file; NEW_TASK lets the activity start from a
	 * context that is not an Activity. Returns true without waiting for the user's choice.
	 */
	private boolean install_apk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri apk_uri = Uri.parse("file://" + apkFilePath);
		EasyLog.tdOut("安装apk: " + apkFilePath);
		intent.setDataAndType(apk_uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		EasyLog.tiOut("启动安装apk界面");
		TpAppConfig.getContext().startActivity(intent);
		return true;
	}

	/**
	 * Takes everything after the first "&size=" to the end of the URL as the file length. For
	 * "...?id=4&size=20480" it returns 20480; with text after the number, as in "&size=20480&x=1",
	 * parsing fails and -1 is returned, as when the marker is missing or nothing follows it.
	 */
	private long parse_size_from_special_url(String url) {
		long length = -1;
		int token_end = url.indexOf("&size=", 0);
		if (token_end != -1) {
			int size_begin = token_end + 6;
			int size_end = url.length();
			if (size_begin < size_end) {
				try {
					long parsed = Long.parseLong(url.substring(size_begin, size_end));
					EasyLog.dOut("down apk parse debug info: \n" + url + "\n");
					EasyLog.dOut("file length is : " + parsed + "\n");
					length = parsed;
				} catch (Exception e) {
					EasyLog.dOut("parse exception in download apk url!");
				}
			}
		}
		return length;
	}

	/**
	 * Pushes the "rdi" tag, which run pops after this returns. Downloading happens only when
	 * launching fails; the target is DOWNLOAD_PATH plus the app name plus ".apk".
	 */
	private void start_get_install_apk() {
		EasyLog.pushLogTag("rdi");
		
		EasyLog.tdOut("启动安装程序");
		if (startApp()) {
			EasyLog.tiOut("启动成功,返回");
		} else {
			apkFilePath = TpServiceSetting.DOWNLOAD_PATH + openAppData.AppName
			    + ".apk";
			if (get_apk()) {
				EasyLog.tiOut("下载成功, 安装");
				install_apk();
			}
		}
	}

	// *****************************提交统计信息***********************************************************

	private synchronized void post_statistics_info() {

		// Null when no ad has a nonzero count, so nothing is sent.
		String postString = AdStatisticsMgr.getASMgr().build_post_string();

		if (postString == null) {
			EasyLog.dOut("没有有效数据,忽略本次定时器的周期调用提交数据!");
			return;
		}

		EasyLog.dOut("post stat is \n" + postString);
		// Without network the counters are neither saved nor reset and stay in memory for the next
		// attempt.
		if (!TpSystemInfo.getInstance().isNetworkAvailableNow()) {
			return;
		}

		String result = TpUtilDownloader.download_string(postString);

		// A null result counts as failure: counters are saved to SharedPreferences and kept in
		// memory.
		if (result == null) {
			EasyLog.dOut("提交统计信息失败");
			// 保存数据到本地
			AdStatisticsMgr.getASMgr().is_need_save_data = true;
			AdStatisticsMgr.getASMgr().save_ad_statistics();
			return;
		} else {
			EasyLog.dOut("提交统计信息成功");
			// A leading '1' is only logged; any non-null result is handled as success.
			if (!result.isEmpty() && result.charAt(0) == '1') {
				EasyLog.dOut("服务器返回预定义成功代码1");
			}
			AdStatisticsMgr.getASMgr().is_need_save_data = false;
			AdStatisticsMgr.getASMgr().reset_ad_statistics();
			// canUpdateNow measures the next posting interval from this time.
			TpAppInfo.updateCheckTime(TpAppInfo.ActionID.postStat);
			return;
		}
	}

	@Override
	public void run() {

		EasyLog.dOut("begin of download install thread run, myaction is "
		    + m_myaction);
		if (m_myaction == ACTION_STARTAPK) {
			start_get_install_apk();
			EasyLog.popLogTag();
		}else if (m_myaction == ACTION_POSTADS) {
			EasyLog.dOut("提交统计数据");
			post_statistics_info();
		}
		
		// Both flags are set back whichever job ran.
		if (!canStartDownloadApk) {
			canStartDownloadApk = true;
		}
		if (!canStartPostAdS) {
			canStartPostAdS = true;
		}
		EasyLog.dOut("end of download install thread run");
	}
}

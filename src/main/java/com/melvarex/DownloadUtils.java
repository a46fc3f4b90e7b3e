/*
 * Update-check helpers for the updater. checkUpdate queries the update server on a background
 * thread and reports to a Handler with MainActivity's message codes. It sends UPDATE_CHECK_MSG
 * first, then one of the package, unzip, download, done or error messages. The request carries the
 * platform, app id, app version and the local resource version from getResVersion, and getString
 * reads the whole answer as UTF-8. getMIMEType and installFile hand a downloaded apk to the system
 * installer.
 */
package com.melvarex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.jalvalia.zsTP.GameGlobalVar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class DownloadUtils {
	final static String TAG = "Updater.DownloadUtils";
	private static final int TIMEOUT = 10000;

	/**
	 * 在自己的线程里问更新服务器，回答是JSON: {"apk":{"url","size"}} 有新版本安装包时；
	 * {"res":[{"name","url","size","sub":[解压后各文件大小]}]} 本地资源版本不是最新时。
	 * 结果以MainActivity的消息发给handler。
	 */
	public static void checkUpdate(final Activity activity, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				// Sent before any network work so the receiver learns that the check has started.
				handler.sendEmptyMessage(MainActivity.UPDATE_CHECK_MSG);
				try {
					// resver is empty when the version file is missing, so the server receives
					// resver= with no value.
					String url = GameGlobalVar.updateUrl + "?"
							+ GameGlobalVar.PLATFORM_KEY + "="
							+ GameGlobalVar.PLATFORM_VALUE + "&"
							+ GameGlobalVar.APPID_KEY + "="
							+ GameGlobalVar.APPID_VALUE + "&"
							+ GameGlobalVar.APPVER_KEY + "="
							+ GameGlobalVar.APPVER_VALUE + "&resver="
							+ getResVersion();
					JSONObject answer = new JSONObject(getString(url));
					JSONObject apk = answer.optJSONObject("apk");
					// A new-package answer wins, and any res list in the same answer is not looked
					// at.
					if (apk != null) {
						handler.obtainMessage(
								MainActivity.UPDATE_PACKAPE_MSG,
								new PackageData(apk.getString("url"), apk
										.getString("size"))).sendToTarget();
						return;
					}
					new File(UpdaterGlobalVar.DIR_PATH).mkdirs();
					ArrayList<ResourceData> resourceDatas = new ArrayList<ResourceData>();
					boolean allOnCard = true;
					// An answer with neither apk nor res makes getJSONArray throw, which ends in
					// UPDATE_ERROR_MSG.
					JSONArray res = answer.getJSONArray("res");
					for (int i = 0; i < res.length(); i++) {
						JSONObject pack = res.getJSONObject(i);
						ArrayList<SubResourceData> subResDatas = new ArrayList<SubResourceData>();
						JSONArray sub = pack.getJSONArray("sub");
						for (int j = 0; j < sub.length(); j++) {
							subResDatas.add(new SubResourceData(sub.getString(j)));
						}
						String name = pack.getString("name");
						long size = pack.getLong("size");
						resourceDatas.add(new ResourceData(pack.getString("url"),
								pack.getString("size"), name, subResDatas));
						// 电脑下载的资源包放在SD卡根目录，移到资源目录
						File file = new File(UpdaterGlobalVar.DIR_PATH, name);
						File pcFile = new File(
								Environment.getExternalStorageDirectory(), name);
						// A package copied to the card root is used only when its length equals
						// the listed size; a missing file has length 0.
						if (pcFile.length() == size) {
							pcFile.renameTo(file);
						}
						// True only if every package file in the resource directory already has
						// its listed size. With two packages, one complete and one half
						// downloaded, the answer is UPDATE_RES_DOWNLOAD_MSG.
						allOnCard = allOnCard && file.length() == size;
					}
					// An empty res array means the resources are current.
					if (resourceDatas.isEmpty()) {
						handler.sendEmptyMessage(MainActivity.UPDATE_DONE_MSG);
					} else {
						// 有一个包要下载就走下载，已下载完的包下载时直接算成功
						handler.obtainMessage(
								allOnCard ? MainActivity.UPDATE_RES_UNZIP_MSG
										: MainActivity.UPDATE_RES_DOWNLOAD_MSG,
								resourceDatas).sendToTarget();
					}
				} catch (Exception e) {
					// Network, file and JSON failures all end here.
					Log.e(TAG, "checkUpdate failed", e);
					handler.sendEmptyMessage(MainActivity.UPDATE_ERROR_MSG);
				}
			}
		}).start();
	}

	// 资源版本号存在资源目录的RES_VERSION_FILE里（资源包带着它），没有时为空
	private static String getResVersion() throws IOException {
		File file = new File(UpdaterGlobalVar.DIR_PATH
				+ GameGlobalVar.RES_VERSION_FILE);
		if (!file.isFile()) {
			return "";
		}
		Scanner s = new Scanner(new FileInputStream(file));
		// Only the first whitespace-separated token is the version; an empty file gives an empty
		// string.
		String code = s.hasNext() ? s.next() : "";
		s.close();
		return code;
	}

	private static String getString(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				conn.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	public static String getMIMEType(File file) {
		String name = file.getName();
		// Takes the text after the last dot, lower-cased, so "res.ZIP" gives zip; a name without a
		// dot is compared whole.
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		} else if (end.equals("zip")) {
			return "application/zip";
		}
		return "*/*";
	}

	// 打开系统的安装程序安装下载的apk
	public static void installFile(File file, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
		activity.startActivity(intent);
	}
}

/*
 * Downloads one file to a fixed path with HTTP range resume, and unpacks zip files, reporting
 * through HttpCallBack. start_download runs on the calling thread. It calls onSetTotalSize first,
 * then onSocketFileRW with the running byte total after each chunk, then onSuccess or onFailed;
 * onNoAvailableSpace replaces all of this before any request is made. isCancel is polled before
 * each read, and a transfer it stops short is not reported as a failure by the size check. unZip
 * brackets its work with onUnzip(true) and onUnzip(false).
 */
package com.melvarex;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileDownloader {
	final static String TAG = "Updater.FileDownloader";
	private static final int BUFFER_SIZE = 8192;
	private static final int TIMEOUT = 15000;

	public interface HttpCallBack {
		void onSetTotalSize(int size);

		void onSocketFileRW(int bytesWritten);

		void onFailed(FailedReason failedReason);

		boolean isCancel();

		void onSuccess(String filepath);

		void onUnzip(boolean unzipping);

		void onNoAvailableSpace();
	}

	public enum FailedReason {
		HTTP_ERROR, NETWORK_ERROR
	}

	private final String mUrl;
	private final int mSize;
	private final File mFile;

	public FileDownloader(String url, int size, String fileName, String destDir) {
		mUrl = url;
		mSize = size;
		mFile = new File(destDir, fileName);
	}

	// 下载到destDir，已有的部分从断点续传；下载完或取消才返回
	public void start_download(HttpCallBack callBack) {
		mFile.getParentFile().mkdirs();
		callBack.onSetTotalSize(mSize);
		// 比应有的大的文件不可能是它的前一部分，从头下载
		long downloaded = mFile.length() <= mSize ? mFile.length() : 0;
		// Only the missing part must fit, which is 1000 - 300 = 700 bytes in that example; a
		// complete file skips both the check and the request.
		if (downloaded < mSize
				&& !SDCardSizeUtil.isAvaiableSpace(mSize - (int) downloaded)) {
			callBack.onNoAvailableSpace();
			return;
		}
		try {
			if (downloaded < mSize) {
				Log.d(TAG, "download " + mUrl + " from " + downloaded);
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl)
						.openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
				int code = conn.getResponseCode();
				// 200 means the server sent the whole file instead of the range, so counting
				// restarts at 0 and the file is overwritten rather than appended to.
				if (code == HttpURLConnection.HTTP_OK) {
					downloaded = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					Log.e(TAG, "http status " + code + " for " + mUrl);
					callBack.onFailed(FailedReason.HTTP_ERROR);
					return;
				}
				InputStream in = conn.getInputStream();
				// Appends only when resuming from a 206 answer with bytes already on disk.
				OutputStream out = new FileOutputStream(mFile, downloaded > 0);
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while (!callBack.isCancel() && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					callBack.onSocketFileRW((int) downloaded);
				}
				out.close();
				in.close();
			}
			// Success needs the exact listed size, so a body longer than listed also ends in
			// onFailed.
			if (downloaded == mSize) {
				callBack.onSuccess(mFile.getPath());
			} else if (!callBack.isCancel()) {
				Log.e(TAG, "got " + downloaded + " of " + mSize + " bytes");
				callBack.onFailed(FailedReason.NETWORK_ERROR);
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + mUrl + " failed", e);
			callBack.onFailed(FailedReason.NETWORK_ERROR);
		}
	}

	// 把zip解压到destDir，解压完（或解压失败）删除zip
	public static void unZip(String zip, String destDir, HttpCallBack callBack) {
		callBack.onUnzip(true);
		try {
			ZipFile zf = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buffer = new byte[BUFFER_SIZE];
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				// Entry paths are resolved under destDir, and parent folders are created for files
				// inside subfolders.
				File outFile = new File(destDir, ze.getName());
				if (ze.isDirectory()) {
					outFile.mkdirs();
				} else {
					outFile.getParentFile().mkdirs();
					InputStream in = zf.getInputStream(ze);
					OutputStream out = new FileOutputStream(outFile);
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
				}
			}
			zf.close();
		} catch (IOException e) {
			// A failed extraction is only logged; the callback still receives onUnzip(false).
			Log.e(TAG, "unzip " + zip + " failed", e);
		}
		new File(zip).delete();
		callBack.onUnzip(false);
	}
}

/*
 * Wraps android.util.Log under the tag sharesdk and drops messages whose level is below logLevel.
 * It also offers a simple stopwatch and an append-only log file in app-private storage. The
 * stopwatch keeps its start in curTime, shared by startCal and Cal, and writeIntoFile uses the
 * Context that openLog stores.
 */
package net.melvono.sharesdk;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {
	private static final boolean Log_WITH_POSTION = false;
	 private static final boolean Log_IN_FILE = false;
	 private static final String LOG_TAG = "sharesdk";
	 private static final String LOG_FILE = "sharesdk.log";
	 private final static int Log_Level_Info = 0;
	 private final static int Log_Level_Detail = 1;
	 private final static int Log_Level_Debug = 2;
	 private final static int Log_Level_Warnning = 3;
	 private final static int Log_Level_Error = 4;
	/**
	 * Info is the lowest level, so with this value every level method logs.
	 */
	private static int logLevel = Log_Level_Info;

	 private static Context mContext = null;

	 public static void openLog(Context context){
		 mContext = context;
	 }
	private static long curTime = 0;

	public static void startCal(String title) {
		curTime = System.currentTimeMillis();
	}

	public static void startCal() {
		curTime = System.currentTimeMillis();
	}

	/**
	 * Logs the milliseconds since the last startCal or Cal and then restarts the clock, so
	 * successive calls give split times.
	 */
	public static void Cal(String log) {
		long time = System.currentTimeMillis();
		d(log + " cost " + (time - curTime));
		curTime = time;
	}

	public static void i(String info) {
		if (Log_Level_Info >= logLevel) {
			Log.i(LOG_TAG, info);
		}
	}

	 public static void v(String msg) {
	 if (Log_Level_Detail >= logLevel) {
	 Log.v(LOG_TAG, msg);
	 }
	 }

	public static void d(String info) {
		if (Log_Level_Debug >= logLevel) {
			Log.d(LOG_TAG, info);
		}
	}

	public static void w(String info) {
		if (Log_Level_Warnning >= logLevel) {
			Log.w(LOG_TAG, info);
		}
	}

	public static void e(String info) {
		if (Log_Level_Error >= logLevel) {
			if (info != null)
				Log.e(LOG_TAG, info);
			else
				Log.e(LOG_TAG, "info null");
		}
	}

	/**
	 * A null Throwable is logged as the text null instead of throwing.
	 */
	public static void e(String title, Throwable e) {
		String msg =null;
		if(e==null){
			msg = title + ": " + "null";
		}
		else{
			msg = title + ": " + e.toString();
		}
		e(msg);
	}

	public static boolean writeIntoFile(String log) {
		String s = log + "\n";
		boolean res = false;
		try {
			// openLog must have run first; with a null mContext this throws NullPointerException,
			// which neither catch handles.
			FileOutputStream fOut = mContext.openFileOutput(LOG_FILE,
					Context.MODE_APPEND);
			try {
				byte[] buf = s.getBytes();
				fOut.write(buf);
				fOut.close();
				res = true;
			} catch (IOException e) {
				Log.e(LOG_TAG, e.toString());
			}
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.toString());
		}
		return res;
	}

}

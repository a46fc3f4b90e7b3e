/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent), which no registry serves: only the members
 * the game calls. Events are logged, not sent. The online config values live in the
 * SharedPreferences file "umeng_online_config", where a run or a test sets them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	public static final String ONLINE_CONFIG = "umeng_online_config";

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "online config: " + context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getAll());
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}
}

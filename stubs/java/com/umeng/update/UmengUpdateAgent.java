/*
 * Stand-in for Umeng's app update SDK (UmengUpdateAgent), which no registry serves: only the
 * members the game calls. It reaches no update service; it logs the check it was asked for.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static boolean sUpdateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sUpdateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check for " + context.getPackageName() + " (only on Wi-Fi: " + sUpdateOnlyWifi + "): no update service here");
	}
}

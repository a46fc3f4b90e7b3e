/*
 * Reports whether an active network exists and is connected; no active network counts as
 * unavailable.
 */
package com.melvarex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UpdateUtils {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

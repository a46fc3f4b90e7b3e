/*
 * Holds one shared instance whose CheckNetState asks the ConnectivityManager for the active
 * network and returns 0 only when one exists and is connected, and -1 otherwise, including when no
 * network is active.
 */
package com.IxvaNor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TpLoginProtocol {
	private static TpLoginProtocol s_tpLoginProtocol = new TpLoginProtocol();

	public static TpLoginProtocol GetInstance() {
		return s_tpLoginProtocol;
	}

	// 0: 网络已连接, -1: 无网络
	public int CheckNetState(Activity activity) {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return 0;
		}
		return -1;
	}
}

/*
 * Stand-in for UnionPay's payment plug-in helper (UPPayAssistEx), a billing service that no
 * registry serves: only the member the game calls. It always answers that the plug-in is not
 * installed (-1), so no payment is ever made through it.
 */
package com.unionpay;

import android.app.Activity;
import android.util.Log;

public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Log.i("UPPayAssistEx", "startPay tn=" + tn + " mode=" + mode + ": plug-in not installed");
		return PLUGIN_NOT_FOUND;
	}
}

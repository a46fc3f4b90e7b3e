/*
 * Thread subclass whose timeLimitedStart starts the thread only if canThisThreadRun allows it,
 * then records the start with setLastStartTime using SystemClock.elapsedRealtime.
 */
package com.syrino.util;

import android.os.SystemClock;
import android.util.Log;

public abstract class TpLimitedThread extends Thread {
	
	private static final String TAG = "david_thread";

	protected abstract boolean canThisThreadRun();
	protected abstract void setLastStartTime(long t);
	
	public void timeLimitedStart() {
		Log.d(TAG, "unlimited start called!");
		if (canThisThreadRun()) {
			Log.d(TAG,";-) just start a real thread");
			super.start();
			setLastStartTime(SystemClock.elapsedRealtime());
		}
		else {
			Log.d(TAG,";-( ignore a thread start request");
		}
	}
}

/*
 * Compares free external-storage space with a requested byte count.
 */
package com.melvarex;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class SDCardSizeUtil {
	final static String TAG = "Updater.SDCardSizeUtil";

	// SD卡剩余空间是否放得下size字节
	public static boolean isAvaiableSpace(int size) {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The product is taken as long because 1,000,000 blocks of 4096 bytes would pass int's
		// range.
		long available = (long) sf.getAvailableBlocks() * sf.getBlockSize();
		Log.d(TAG, "available = " + available + "  need = " + size);
		return available >= size;
	}
}

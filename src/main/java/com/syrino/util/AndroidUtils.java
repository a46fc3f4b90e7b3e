/*
 * Holds a file helper that empties a folder depth-first and logs each entry it cannot delete.
 */
package com.syrino.util;

import java.io.File;

public final class AndroidUtils {

	/** 清空文件夹: deletes everything under folder, which itself stays */
	public static void clear_folder(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children go first because a directory must be empty before delete succeeds.
				clear_folder(f);
			}
			if (!f.delete()) {
				EasyLog.eOut("clear folder: can't delete " + f.getPath());
			}
		}
	}
}

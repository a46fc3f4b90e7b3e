/*
 * Unpacks an archive into a directory through a native method in tt3_utils, which is loaded when
 * the class initialises.
 */
package com.syrino.util;

import java.io.File;

public class TpUnpack {
	static {
		System.loadLibrary("tt3_utils");
	}
	
	public static boolean unpack_file(String file, String dest_dir) {
		boolean done = false;
		File src_file = new File(file);
		if (!src_file.exists())
			return false;
		File dest_file = new File(dest_dir);
		// Returns false if the source is missing or the directory cannot be made; "out" becomes
		// "out/" before the native call.
		if (dest_file.exists() || dest_file.mkdirs())
			done = c_unpack_file(file, dest_dir.endsWith("/") ? dest_dir : dest_dir + "/");
		
		return done;
	}
	
	private static native boolean c_unpack_file(String file, String dest_dir);
}

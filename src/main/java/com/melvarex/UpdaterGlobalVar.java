/*
 * The trailing slash lets callers append a file name directly, as getResVersion does.
 */
package com.melvarex;

import android.os.Environment;

import com.jalvalia.zsTP.GameGlobalVar;

public class UpdaterGlobalVar {
	// 资源包下载、解压的目录: <sdcard>/com.jalvalia.zs/
	public static final String DIR_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/"
			+ GameGlobalVar.RESPATH + "/";
}

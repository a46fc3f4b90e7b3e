/*
 * Builds a launch intent for the given activity's own class, then broadcasts the launcher's
 * INSTALL_SHORTCUT action carrying that intent, a name from a string resource and an icon
 * resource.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.content.Intent;

public class GTShortCut {
	// 在桌面添加启动activity的快捷方式
	public static void createShortCut(Activity activity, int iconRes,
			int nameRes) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClassName(activity, activity.getClass().getName());
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				activity.getString(nameRes));
		// Asks the launcher not to add a second icon when one already exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
	}
}

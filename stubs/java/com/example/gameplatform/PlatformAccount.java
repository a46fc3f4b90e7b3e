/*
 * Stand-in for the game platform's account SDK (its sign-in service, its version check and its
 * user centre), which no registry serves: only the members the game calls. Sign-in asks the
 * player for a user name in a dialog and answers that name with a new ticket; the default login
 * (option 1) reuses the account already signed in. The version check always answers that there is
 * no update. The user centre shows the account signed in.
 */
package com.example.gameplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class PlatformAccount {
	private static final String TAG = "PlatformAccount";
	private static String s_userName;
	private static String s_ticket;

	public interface LoginListener {
		void onLoginSuccess(String userName, String ticket);
	}

	public interface VersionListener {
		void onNoUpdate();
	}

	public static void login(Activity activity, int option, final LoginListener listener) {
		Log.i(TAG, "login option=" + option);
		if (option == 1 && s_userName != null) {
			listener.onLoginSuccess(s_userName, s_ticket);
			return;
		}
		final EditText name = new EditText(activity);
		name.setHint("用户名");
		new AlertDialog.Builder(activity).setTitle("平台登录").setView(name)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (name.getText().length() > 0) {
							s_userName = name.getText().toString();
							s_ticket = UUID.randomUUID().toString().replace("-", "");
							listener.onLoginSuccess(s_userName, s_ticket);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	public static void checkVersion(Activity activity, VersionListener listener) {
		Log.i(TAG, "checkVersion: no update");
		listener.onNoUpdate();
	}

	public static void enterUserCenter(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("用户中心")
				.setMessage(s_userName == null ? "尚未登录" : "当前用户：" + s_userName)
				.setPositiveButton("返回游戏", null).show();
	}
}

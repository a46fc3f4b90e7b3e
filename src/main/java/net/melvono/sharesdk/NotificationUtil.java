/*
 * Posts a single status-bar notification under the fixed tag sharesdk and the id
 * globalNotifyCation. It builds the notification on a new thread, so notify returns the id at
 * once. Null or non-positive arguments get defaults, and the shorter overload relies on them.
 */
package net.melvono.sharesdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil {

	final static int globalNotifyCation = 124563;

	/**
	 * notification位于通知栏之中 showWhen = now
	 * 
	 * @param context
	 * @param iconRsid
	 * @param tickText
	 * @param title
	 * @param notifyContent
	 * @param when
	 * @param intent
	 */
	public static int notify(final Context context, final int iconRsid,
			final String tickText, final String title,
			final String notifyContent, final long when,
			final Intent intent) {
		
		LogUtil.d("notify thread start");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				Intent clickIntent = intent;
		
				// A null intent becomes an empty one, so the PendingIntent always has an intent to
				// fire.
				if (intent == null)
					clickIntent = new Intent();

				long showwhen = when;
				if (when <= 0) {
					 showwhen = System.currentTimeMillis();
				}

				int icon = 0;
				if (iconRsid <= 0)
					icon = android.R.drawable.stat_notify_sync;
				else
					icon = iconRsid;
				
				clickIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
				// replaces its extras with this intent's.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,0,clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				// 第一步：获取通知管理器
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// 第二步：创建通知
				Notification notification = new Notification(icon, notifyContent, showwhen);
				// The assignment replaces every flag, so this notification carries only
				// FLAG_ONLY_ALERT_ONCE.
				notification.flags =Notification.FLAG_ONLY_ALERT_ONCE;

				// 第三步：设置通知信息
				notification.setLatestEventInfo(context, title,notifyContent, pendingIntent);

				// 第四步：发出通知
				notificationManager.cancel("sharesdk", globalNotifyCation);
				// Cancelling the same tag and id first means each call replaces the previous
				// notification instead of adding another.
				notificationManager.notify("sharesdk", globalNotifyCation ,notification);
				
				LogUtil.d("notify notification:" + notification.toString()); 
			}
		}).start();
		
		return globalNotifyCation;
	}

	public static void notify(Context context , String title,String content, Intent clickintent) {
		// content serves as both ticker and body text, and icon 0 and when 0 select the defaults.
		notify(context, 0, content, title,content, 0, clickintent);
	}

}

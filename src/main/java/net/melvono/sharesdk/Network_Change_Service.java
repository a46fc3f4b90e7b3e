/*
 * Runs on an IntentService worker thread and posts a notification to the main looper when the days
 * since the last launch reach a positive multiple of the trigger_noday config, which defaults to
 * 5.
 */
package net.melvono.sharesdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

final public class Network_Change_Service extends IntentService {

	public Network_Change_Service() {
		super("Network_Change_Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.d("onHandleIntent");
		try {
			int nolaunch_count = LauncherUtil.getNotLaunchDayCount(this);
			int condition = UmentUtil.getIntConfig(this, "trigger_noday", 5);
			LogUtil.d("nlc=" + nolaunch_count);
			// With the default of 5, 10 days triggers the notification and 7 days does not; a
			// configured 0 throws ArithmeticException, which the catch swallows.
			if (nolaunch_count > 0 && (nolaunch_count % condition) == 0) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						SDKManager.showNotify(Network_Change_Service.this,UmentUtil.getStringConfig(Network_Change_Service.this, "nodaytips", null));
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.stopSelf();
	}
}

/*
 * Starts Network_Change_Service for any broadcast it receives, printing any exception from
 * startService instead of letting it escape.
 */
package net.melvono.sharesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Network_Change_Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d("network change receive !");
		addPushPoll(context);
	}

	private void addPushPoll(Context context) {
		try {
			context.startService(new Intent(context.getApplicationContext(),
					Network_Change_Service.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the amount the game asked for and offers two ways to pay it, passing the same amount on to
 * whichever path the player picks. The card button opens TpYeePayActivity with the Money extra.
 * The UnionPay button first stores a fresh order number in TpSSO and then calls
 * UpPayActivity.startPay on a new thread. UpdateMsg is the static way back: it reaches the latest
 * created instance through s_payPlatform, shows the message in a toast and finishes the activity
 * when no retry is offered.
 */
package com.IxvaNor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

// 支付平台: 游戏要求的金额 ("Money"), 选择充值卡支付或银联支付
public class TpPayPlatformActivity extends Activity {
	private static TpPayPlatformActivity s_payPlatform = null;
	private int m_money = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_payPlatform = this;
		// A launch without the Money extra shows and forwards 0.
		m_money = getIntent().getIntExtra("Money", 0);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textMoney = new TextView(this);
		textMoney.setText("支付金额: " + m_money + "元");
		layout.addView(textMoney);
		Button btnYeePay = new Button(this);
		btnYeePay.setText("充值卡支付");
		btnYeePay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TpPayPlatformActivity.this, TpYeePayActivity.class);
				intent.putExtra("Money", m_money);
				startActivity(intent);
			}
		});
		layout.addView(btnYeePay);
		Button btnUpPay = new Button(this);
		btnUpPay.setText("银联支付");
		btnUpPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The order number is set on the UI thread before the worker starts, so TpSSO
				// holds it before startPay runs.
				TpSSO.GetInstance().setStrOrderId(TpPayUtil.getOutTradeNo());
				// startPay reads the TN from the network: not on the UI thread
				new Thread() {
					public void run() {
						UpPayActivity.startPay(m_money, TpPayPlatformActivity.this);
					}
				}.start();
			}
		});
		layout.addView(btnUpPay);
		setContentView(layout);
	}

	// bRetry true: failed or cancelled, the player may choose again; false: submitted, the platform closes
	public static void UpdateMsg(String strMsg, boolean bRetry) {
		Log.i("TpPayPlatform", strMsg);
		Toast.makeText(s_payPlatform, strMsg, Toast.LENGTH_LONG).show();
		if (!bRetry) {
			s_payPlatform.finish();
		}
	}
}

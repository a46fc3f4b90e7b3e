/*
 * Static helpers for reading the screen metrics and generating order numbers.
 */
package com.IxvaNor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TpPayUtil {
	private static int s_nOrderSeq = 0;

	public static DisplayMetrics GetDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	// 订单号: 下单时间到秒, 再加本次运行的序号, 每次调用都不同
	public static synchronized String getOutTradeNo() {
		// The counter runs 1 to 999 and then wraps to 0, so the seventh call gives the 14 time
		// digits plus 007. synchronized keeps two threads from taking the same value.
		s_nOrderSeq = (s_nOrderSeq + 1) % 1000;
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", s_nOrderSeq);
	}
}

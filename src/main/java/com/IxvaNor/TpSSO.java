/*
 * Single shared holder of the current payment. GTActivityHandler sets the view, native interface
 * and amount through SetPayContext, and the pay screen sets the order number. A
 * MESSAGE_PAY_COMPLETE sent to GetHandler is handled on the main looper and forwarded, with that
 * order number and amount, to nativePayCallback on the GL thread. SetPayContext must have run
 * before such a message arrives, because the handler uses m_view and m_nativeInterface.
 */
package com.IxvaNor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.crystal.geart3d.GTGLSurfaceView;
import com.crystal.geart3d.GTNativeInterface;

// 支付平台与游戏之间: 当前订单号, 支付完成后回调游戏
public class TpSSO {
	public enum MESSAGE {
		MESSAGE_PAY_COMPLETE
	}

	private static TpSSO s_tpSSO = new TpSSO();
	private String m_strOrderId = null;
	private GTGLSurfaceView m_view = null;
	private GTNativeInterface m_nativeInterface = null;
	private int m_nMoney = 0;

	public static TpSSO GetInstance() {
		return s_tpSSO;
	}

	// 游戏发起支付时设置: 回调用的视图和接口, 以及支付金额
	public void SetPayContext(GTGLSurfaceView view, GTNativeInterface nativeInterface, int money) {
		m_view = view;
		m_nativeInterface = nativeInterface;
		m_nMoney = money;
	}

	public void setStrOrderId(String strOrderId) {
		m_strOrderId = strOrderId;
	}

	public String getStrOrderId() {
		return m_strOrderId;
	}

	public Handler GetHandler() {
		return m_handler;
	}

	// on the UI thread, whatever thread sends to it
	private final Handler m_handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Senders set what to MESSAGE_PAY_COMPLETE.ordinal(); any other value is ignored.
			if (msg.what == MESSAGE.MESSAGE_PAY_COMPLETE.ordinal()) {
				// The values are copied into finals now, so the queued runnable gets them as they
				// were when this message was handled.
				final String strOrderId = getStrOrderId();
				final int money = m_nMoney;
				Log.i("TpPayPlatform", "pay complete: order=" + strOrderId + ", money=" + money);
				// the callback runs on the GL thread, as the engine's other callbacks do
				m_view.queueEvent(new Runnable() {
					public void run() {
						m_nativeInterface.nativePayCallback(strOrderId, money);
					}
				});
			}
		}
	};
}

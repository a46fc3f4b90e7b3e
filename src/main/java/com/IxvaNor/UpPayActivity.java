/*
 * Starts a bank-card payment by first asking a server for a transaction number for the amount and
 * the order id stored in TpSSO. The number is passed to a handler bound to the main looper. That
 * handler either launches the payment plugin or shows an error dialog. All state is static, so
 * each startPay call replaces the Context used by the handler's dialogs. That Context must be an
 * Activity, because it is cast for UPPayAssistEx.startPay.
 */
package com.IxvaNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpPayActivity {
	private final static String TN_URL_01 = "http://api.shop-backend.example/yl/new/api/purchase.php?money=";
	
	/**
	 * Return codes from UPPayAssistEx.startPay that this class checks.
	 */
	private final static int PLUGIN_VALID = 0;
	private final static int PLUGIN_NOT_INSTALLED = -1;
	private final static int PLUGIN_NEED_UPGRADE = 2;
	
	@SuppressWarnings("unused")
	private final int mGoodsIdx = 0;
	static Context mContext = null;
	private static final ProgressDialog mLoadingDialog = null;
	/**
	 * Runs on the main thread whatever thread sent the message. A null or empty msg.obj means no
	 * transaction number arrived, so a network-failure dialog is shown instead of starting
	 * payment.
	 */
	static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			Log.e(LOG_TAG, " "+msg.obj);
			if (msg.obj == null || ((String) msg.obj).length() == 0) {	
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 	
					}
				});
				builder.create().show();
			} else {
				String tn = "";
				tn = (String) msg.obj;
				int ret = UPPayAssistEx.startPay((Activity) mContext, null, null, tn, mMode);
				// When the plugin is missing (-1) or outdated (2), a prompt is shown. Both of its
				// buttons have empty listeners, so either one only dismisses the dialog.
				if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
					Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									 
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									 
								}
							});
					builder.create().show();
				}
				Log.e(LOG_TAG, "" + ret);
			}
		}
	};

	private static final String LOG_TAG = "PayDemo";
	private static final String mMode = "00";

    /**
     * Blocks the caller while fetching, with a 120-second connect timeout. It reads the reply byte
     * by byte and decodes it with the platform default charset. Any exception leaves tn null, and
     * a message is posted either way, so the handler always responds.
     */
    public static void  startPay(int money,Context context){
    	mContext=context;
        String tn = null;
    	try {
    		String url = TN_URL_01 + money+"&orderid="+TpSSO.GetInstance().getStrOrderId();
			URL myURL = new URL(url);
			URLConnection ucon = myURL.openConnection();
			ucon.setConnectTimeout(120000);
			InputStream is = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			try {
				while ((i = is.read()) != -1) {
					baos.write(i);
				}  
			} finally {
				is.close();
			}
			tn = baos.toString();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	Message msg = mHandler.obtainMessage();
    	msg.obj = tn;
    	mHandler.sendMessage(msg);
    }

    int startpay(Activity act, String tn, int serverIdentifier) {
    	
		return 0;
    }

}

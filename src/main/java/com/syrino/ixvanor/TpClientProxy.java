package com.syrino.ixvanor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;

/**
 * Client side of a Messenger link to tp_service. Ad requests are sent as messages once the service
 * is bound.
 */
public class TpClientProxy
{
	private static final String TAG = "Binding";
		
											//--- Service Message Handler----
	private static Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.i(TAG, "handleMessage");
			switch (msg.what)
			{
				case 3:
				{
					Log.i(TAG,"TpClient:receive the server msg");
					 
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	//------------------- client endpoint----------------
	private Messenger mMessenger;
	private Messenger rMessenger = null;
	private boolean isBound;
	static TpClientProxy Singleton = null;
	
	public static TpClientProxy GetInstance()
	{
		if( Singleton == null )
			Singleton = new TpClientProxy();
		return Singleton;
	}
	
	public int StartTpService(Context context)
	{
		//打开tp service
		BindTpService(context);
		return 0;
	}
	
											//----绑定tpservice 服务 run in SDK user main task-----
	private void BindTpService(Context context)
	{
		Intent intent = new Intent("com.syrino.ixvanor.tp_service");
		
		ServiceConnection serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name,	IBinder service)
			{
				Log.i(TAG, "onServiceConnected");
				rMessenger = new Messenger(service);
				mMessenger = new Messenger(mHandler);
				// Sent as soon as the connection comes up, which is the earliest point at which
				// rMessenger is non-null.
				sendMessage();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				rMessenger = null;
			}
		};
		
		// isBound is never reset in this class, so once a bind succeeds, later calls do nothing.
		if (!isBound)
		{
			isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void sendMessage()
	{
		Message message = Message.obtain(null, 3 );
		message.replyTo = mMessenger;
		try
		{
			rMessenger.send(message);
			Log.i("TpClient", "sendMessage:client send to server");
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	
	public int ShowBanner3rdLocal(Context ct, Window win)
	{
		TpBanner banner = new TpBanner();
		WindowInfo info = new WindowInfo();
		info.SetContext(ct);
		info.SetWindow(win);
		banner.setWindowInfo(info);
		// The banner ignores SHOWTYPE_INAPP and shows in the top window.
		banner.ShowBanner(TpBanner.VIEW_3RD, TpBanner.SHOWTYPE_INAPP);
		banner.AddCloseButton();
		return 0;
	}
	
	public int CloseBanner3rdLocal()
	{
		
		return 0;
	}
	
	public int ShowAd(Context ct, Window win, int nAdType)
	{
		Message message = Message.obtain(null, 4);
		message.arg1 = nAdType;
		try
		{
			// Before the service connects, or after it disconnects, rMessenger is null and the
			// request is dropped with no error. ct and win are not used, and 0 is still returned.
			if( rMessenger != null )
			{
				rMessenger.send(message);
				Log.i("TpClient", "ShowBanner:client send to server");
			}	
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public int StopAd(int nAdType)
	{
		Message message = Message.obtain(null, 6);
		message.arg1 = nAdType;
		try
		{
			if( rMessenger != null )
			{
				rMessenger.send(message);
				Log.i("TpClient", "ShowBanner:client send to server");
			}	
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

}

/*
 * Runs a bound service that shows at most one ad per type (banner, notice, popup, browser) and
 * closes them on request. Clients talk through m_Messenger, whose handler answers the handshake
 * and shows or closes the type named in arg1. ShowAd draws a record from the configured list by
 * weight, and ShowAdData builds the matching view. ShowAdData first closes any ad of that type,
 * then records the new one in the static m_mapShown, which StopAd reads to close it. onCreate
 * schedules a repeating alarm whose handler message runs the update check and posts statistics. A
 * policy change posts StopAllAd back to the handler.
 */
package com.syrino.ixvanor;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.jalvalia.zsTP.GameGlobalVar;
import com.syrino.util.AdStatisticsMgr;
import com.syrino.util.TpAdDataConfig;
import com.syrino.util.TpAppConfig;
import com.syrino.util.TpAppInfo;
import com.syrino.util.TpAppUpdate;
import com.syrino.util.TpConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The ad service (action com.syrino.ixvanor.tp_service). TpClientProxy binds it and talks by
 * Messenger: 3 is the handshake, 4 shows an ad of the type in arg1, 6 closes it. It is also
 * started by its repeating alarm ("Event" 5) and by a tap on the notice ad ("Event" 6).
 */
public class TpService extends Service
{
	private static final String TAG = "Binding";
	
	//ad types, arg1 of ShowAd and StopAd
	public static final int AD_TYPE_BANNER	= 1;
	public static final int AD_TYPE_NOTICE	= 2;
	public static final int AD_TYPE_POPUP	= 3;
	public static final int AD_TYPE_BROWSER	= 4;
	
	/**
	 * TpAppUpdate.check_update calls it after the ad policy changed: a new pack, or no ads.
	 */
	public interface IUpdataCB
	{
		void CallBack();
	}
	
	//the ad shown now for each type
	private static HashMap<Integer, BaseShowType> m_mapShown = new HashMap<Integer, BaseShowType>();
	/**
	 * One generator serves every draw, and ShowAd's weighted pick depends on it.
	 */
	private static Random m_random = new Random();
	
	/**
	 * The handler is built without a Looper argument, so it runs messages and posted runnables on
	 * the thread that creates the service object, which for an Android service is the main thread.
	 */
	private final Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 3:
				{
					Log.i(TAG,"TpService:receive the client msg");
					try
					{
						// Replying with the same what 3 through the sender's replyTo tells the
						// client that the service got its message.
						msg.replyTo.send(Message.obtain(null, 3));
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
				break;
				case 4:
					// An arg1 outside 1 to 4 finds no list in ShowAd and is only logged.
					ShowAd(msg.arg1);
					break;
				case 6:
					// A type with nothing shown removes null and closes nothing.
					StopAd(msg.arg1);
					break;
				//the update session's alarm, arg1 is its session id
				case GameGlobalVar.EVENT_ALARM_REPEATING:
				{
					Log.i(TAG,"TpService:alarm of session " + msg.arg1);
					// check_update may call m_UpdateCB, which closes the ads on show.
					TpAppUpdate.check_update(GameGlobalVar.UPDATE_TIMER, m_UpdateCB);
					AdStatisticsMgr.start_post_ad_statistics();
				}
				break;
				default:
					super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * onBind hands out this Messenger's binder, so every client message lands in m_handler.
	 */
	private final Messenger m_Messenger = new Messenger(m_handler);
	private final TpUpdateSession m_UpdateSession = new TpUpdateSession();
	
	//the ads on show came from the old policy: close them
	private final IUpdataCB m_UpdateCB = new IUpdataCB()
	{
		public void CallBack()
		{
			// Posting runs StopAllAd on m_handler's thread whatever thread check_update calls back
			// on, the same thread as the show and close messages.
			m_handler.post(new Runnable()
			{
				public void run()
				{
					StopAllAd();
				}
			});
		}
	};
	
	/**
	 * Alarm session given to TpAlarmMgr. It holds the handler the alarm is delivered to and the
	 * session id, which is kept in the inherited m_nISessionId.
	 */
	private class TpUpdateSession extends TpAlarmSession
	{
		private Handler m_CallBackHandler = null;
		
		@Override
		public void SetHandler(Handler CallBackHandler)
		{
			m_CallBackHandler = CallBackHandler;
		}
		
		@Override
		public Handler getHandler()
		{
			return m_CallBackHandler;
		}
		
		@Override
		public int getSessionId()
		{
			return m_nISessionId;
		}
		
		@Override
		public void setSessionId(int nSessionId)
		{
			m_nISessionId = nSessionId;
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.i(TAG, "TpService:onCreate");
		// The context is set first, before the game info is cleared and registered again.
		TpAppConfig.setContext(this);
		TpAppConfig.clearGameInfo();
		TpAppConfig.registerGameInfo();
		// setContext comes before init on the shared alarm manager.
		TpAlarmMgr.GetInstance().setContext(this);
		TpAlarmMgr.GetInstance().init();
		// The handler is set before scheduling because the first alarm is due at once.
		m_UpdateSession.SetHandler(m_handler);
		//first at once, then every AD_INTERVAL_DEF minutes
		TpAlarmMgr.GetInstance().SetRepeatingAlarm(m_UpdateSession, SystemClock.elapsedRealtime(),
				TpAppInfo.AD_INTERVAL_DEF * GameGlobalVar.TIME_REPEATING_UNIT_MINUTE);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return m_Messenger.getBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if( intent != null )
		{
			// The value is -1 when the extra is absent, so such intents match neither event and
			// are ignored.
			int nEvent = intent.getIntExtra(GameGlobalVar.KEY_EVENT, -1);
			Log.i(TAG, "TpService:event " + nEvent);
			if( GameGlobalVar.EVENT_ALARM_REPEATING == nEvent )
			{
				// Alarm intents go through TpAlarmMgr rather than straight to the handler.
				TpAlarmMgr.GetInstance().DealAlarmEvent(intent);
			}
			else if( GameGlobalVar.EVENT_NOTICE_CLICK == nEvent )
			{
				//the notice is gone once tapped
				BaseShowType notice = m_mapShown.remove(AD_TYPE_NOTICE);
				// The notice is removed before its click runs, so a repeated tap intent finds null
				// and does nothing; with no notice shown, nothing happens either.
				if( notice != null )
					notice.ViewClickListener.onClick(null);
			}
		}
		// START_STICKY lets the system restart the service after it is killed, possibly with a
		// null intent, which the check above handles.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		// The repeating alarm is cancelled before the ads are closed and the statistics saved.
		TpAlarmMgr.GetInstance().RemoveRepeatingAlarm(m_UpdateSession);
		StopAllAd();
		AdStatisticsMgr.getASMgr().save_ad_statistics();
		super.onDestroy();
	}
	
	private void ShowAd(int nAdType)
	{
		TpAdDataConfig ad_cfg = TpConfigManager.getConfigManager().ad_cfg;
		ArrayList<BaseAdData> list = null;
		// Any type other than the four leaves list null.
		if( AD_TYPE_BANNER == nAdType )
			list = ad_cfg.getBanner_data();
		else if( AD_TYPE_NOTICE == nAdType )
			list = ad_cfg.getNotice_data();
		else if( AD_TYPE_POPUP == nAdType )
			list = ad_cfg.getPopup_data();
		else if( AD_TYPE_BROWSER == nAdType )
			list = ad_cfg.getBrowser_data();
		// A null list, whether from an unknown type or from no ads configured, shows nothing.
		if( list == null )
		{
			Log.i(TAG, "TpService:no ad of type " + nAdType);
			return;
		}
		//pick one by its show weight
		int nTotal = 0;
		// Example: weights 2, 0 and 3 give a total of 5. A draw of nextInt(5) = 3 subtracts to 1,
		// then 1, then -2, so the third record is picked. Draws 0 to 1 pick the first and 2 to 4
		// the third; a weight of 0 is never picked while the total is positive.
		for( BaseAdData ad : list )
			nTotal += ad.ShowWeights;
		// A total of 0 or less skips nextInt, which throws on a bound that is not positive, and
		// sets nPick to 0.
		int nPick = nTotal > 0 ? m_random.nextInt(nTotal) : 0;
		// This is the fallback when no weight drives nPick below 0, as when every weight is 0.
		BaseAdData data = list.get(0);
		for( BaseAdData ad : list )
		{
			nPick -= ad.ShowWeights;
			if( nPick < 0 )
			{
				data = ad;
				break;
			}
		}
		// Each show gets a new WindowInfo that holds the service as context and no window.
		WindowInfo info = new WindowInfo();
		info.SetContext(this);
		ShowAdData(info, data);
	}
	
	/**
	 * Shows one ad record (also the child ad a tap opens) in place of the one of its type on show,
	 * and counts the show.
	 */
	public static int ShowAdData(WindowInfo info, BaseAdData data)
	{
		BaseShowType show;
		int nAdType;
		// The view class and ad type are chosen from the record's runtime class. Null, and any
		// other class such as OpenAppData, returns -1 with nothing closed or shown.
		if( data instanceof BannerData )
		{
			show = new TpBanner();
			nAdType = AD_TYPE_BANNER;
		}
		else if( data instanceof NoticeData )
		{
			show = new TpNotification();
			nAdType = AD_TYPE_NOTICE;
		}
		else if( data instanceof PopupData )
		{
			show = new TpPopupWindow2();
			nAdType = AD_TYPE_POPUP;
		}
		else if( data instanceof BrowserData )
		{
			show = new TpBrowser();
			nAdType = AD_TYPE_BROWSER;
		}
		else
			return -1;
		// Closing the ad of this type first keeps one ad per type, so a child ad of the same type
		// replaces the parent on show.
		StopAd(nAdType);
		Log.i(TAG, "TpService:show ad " + data.AdId + " of type " + nAdType);
		show.setWindowInfo(info);
		show.m_AdData = data;
		// The record's clicktimes is copied into the view's counter, which ClickOrClose spends.
		show.m_nclicktimes = data.clicktimes;
		switch (nAdType)
		{
			case AD_TYPE_BANNER:
			{
				TpBanner banner = (TpBanner)show;
				// The banner is shown before its background and optional close button are set on
				// it.
				banner.ShowBanner(TpBanner.VIEW_CUSTOM, ((BannerData)data).WindowType);
				banner.SetBannerBackground(((BannerData)data).PicPath);
				// The close button is added only when EnableClose equals TpBanner.ENABLE_CLOSE.
				if( TpBanner.ENABLE_CLOSE == ((BannerData)data).EnableClose )
					banner.AddCloseButton();
			}
			break;
			case AD_TYPE_NOTICE:
			{
				((TpNotification)show).SetBackground(((NoticeData)data).PicPath);
				((TpNotification)show).SendNotify();
			}
			break;
			case AD_TYPE_POPUP:
			{
				((TpPopupWindow2)show).ShowCustomView();
				((TpPopupWindow2)show).SetBackground(((PopupData)data).PicPath);
			}
			break;
			// Only browser records reach default, since the other three types are matched above.
			default:
			{
				TpBrowser browser = (TpBrowser)show;
				String url = ((BrowserData)data).Url;
				// The custom view loads Url after it is shown. The special and default views take
				// Url directly, and the default view serves any other BrowserType.
				if( TpBrowser.BROWSER_TYPE_CUSTON == ((BrowserData)data).BrowserType )
				{
					browser.ShowCustomView();
					browser.LoadUrl(url);
				}
				else if( TpBrowser.BROWSER_TYPE_SPECIAL == ((BrowserData)data).BrowserType )
					browser.ShowSpecialView(url);
				else
					browser.ShowDefaultView(url);
			}
		}
		// The view is recorded only after it is set up, so StopAd and StopAllAd close this one
		// next.
		m_mapShown.put(nAdType, show);
		// One show is counted for each ShowAdData call that reaches here.
		AdStatisticsMgr.count_show_times(data);
		return 0;
	}
	
	/**
	 * Removes the type's entry and closes it according to its view class. An empty slot gives
	 * null, which matches no instanceof, and 0 is returned in every case.
	 */
	public static int StopAd(int nAdType)
	{
		BaseShowType show = m_mapShown.remove(nAdType);
		if( show instanceof TpBanner )
			((TpBanner)show).CloseTopWindowBanner();
		else if( show instanceof TpPopupWindow2 )
			((TpPopupWindow2)show).CloseView();
		else if( show instanceof TpBrowser )
			((TpBrowser)show).CloseView();
		else if( show instanceof TpNotification )
			((NotificationManager)show.getWindowInfo().GetContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		return 0;
	}
	
	private static void StopAllAd()
	{
		// Types 1 to 4 cover every type that ShowAdData stores.
		for( int nAdType = AD_TYPE_BANNER; nAdType <= AD_TYPE_BROWSER; nAdType++ )
			StopAd(nAdType);
	}
}

package com.syrino.ixvanor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.IxvaNor.R;
import com.jalvalia.zsTP.GameGlobalVar;

/**
 * Posts an ad notification whose tap is delivered to tp_service.
 */
public class TpNotification extends BaseShowType{
	private NotificationManager m_NotifyMgr = null;
	private final RemoteViews remoteViews =null;
	private String m_strTile   = null;
	private String m_strContent ;
	//	----------------split "title#p#content"-----------------------------
	public int SetBackground(String strPicPath){
		
		Log.d("NotifyDbg", strPicPath);
		// Splits "title#p#content", e.g. "Sale#p#Half off" gives title "Sale" and text "Half off".
		// If the marker is missing or at index 0, the title stays null and the whole string
		// becomes the text under the default title.
		if(strPicPath.indexOf("#p#")>0){
			m_strTile = strPicPath.substring(0, strPicPath.indexOf("#p#"));
		}else{
			m_strTile = null;
		}
		Log.d("NotifyDbg","title=="+m_strTile);
		if(m_strTile !=null){
			m_strContent = strPicPath.substring( strPicPath.indexOf("#p#")+3, strPicPath.length());
			
		}else{
			m_strContent = strPicPath;
		}
		Log.d("NotifyDbg","title=="+m_strContent);
		
		return 0;
	}
	public int SendNotify()
	{
		m_NotifyMgr  = (NotificationManager)m_info.GetContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		Log.i("IxvaNor","1:tp notification send notify");
        //构造Notification基本的信息，图标和提示信息
        	Notification notification = new Notification(com.IxvaNor.R.drawable.icon,"重要消息",System.currentTimeMillis());
        	Log.i("IxvaNor","tp notification send notify");
             
			//构造intent，点击通知时交给tp_service处理
        	Intent intent = new Intent("com.syrino.ixvanor.tp_service");
			intent.putExtra("Event", GameGlobalVar.EVENT_NOTICE_CLICK);
		    Log.i("IxvaNor","intent is "+intent.toString()+intent.getIntExtra("Event", -2));
			// The request code is the current time truncated to int. Combined with
			// FLAG_CANCEL_CURRENT, each notify gets a fresh PendingIntent.
			PendingIntent sender = PendingIntent.getService(m_info.GetContext(),(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			//判断sender是否成功，具体点击后的处理，由上面的Intent实现

			if (null == sender)
        	{
        		Log.e("IxvaNor","SendNotify:null == sender");
        		return -1;
        	}
			Log.i("IxvaNor","3:tp notification send notify");
			//将notification中的事件分发机制绑定上面的事件分发
			notification.contentIntent = sender;
			//设置Notification的基本属性：点击后自动清除，常驻通知栏
          	notification.flags |= Notification.FLAG_AUTO_CANCEL;
          	// ONGOING stops the user from swiping it away, while AUTO_CANCEL still removes it once
          	// tapped.
          	notification.flags |= Notification.FLAG_ONGOING_EVENT;
          	
          	//设置通知发生时播放声音
          	 notification.defaults |= Notification.DEFAULT_SOUND; 
          	
          	//设置这条通知的详细消息，和Pending
          	 
          	if(m_strTile !=null){
          		 notification.setLatestEventInfo(m_info.GetContext(), m_strTile, m_strContent, sender);
          	}else{
          		 notification.setLatestEventInfo(m_info.GetContext(), "重要消息", m_strContent, sender);
          	}
          	
          	// The fixed id 1 below means each new notification replaces the previous one.
          	Log.i("IxvaNor","4:tp notification send notify");
          	//消息管理器发送通知
          	 m_NotifyMgr.notify(1, notification);
          	 
          	return 0;
        
	}
}

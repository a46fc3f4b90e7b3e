package com.syrino.ixvanor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.jalvalia.zsTP.GameGlobalVar;

import java.util.HashMap;

/**
 * Process-wide registry that maps alarm session ids to the handler that should receive each alarm.
 * setContext() must run first, then init(), which creates the map that SetRepeatingAlarm and
 * DealAlarmEvent use.
 */
public class TpAlarmMgr
{
	private static TpAlarmMgr self = null;
	private static int count = 1;
	private Context m_context;
	private AlarmManager m_AlarmMgr = null;
	private HashMap<Integer, Handler> m_mapSessionList = null;
	
	public Context getContext() 
	{
		return m_context;
	}

	public void  setContext(Context context) 
	{
		this.m_context = context;
	}
	
	static public TpAlarmMgr GetInstance()
	{
		if(self == null)
			self = new TpAlarmMgr();
		return self; 
	}
	
	/**
	 * Ids start at 2 because count starts at 1 and is incremented before use. Each call returns a
	 * new id, which is also used as the PendingIntent request code.
	 */
	private int GenerateSessionId()
	{
		count++;
		return count;
	}
	
	@SuppressLint("UseSparseArrays") public int init()
	{
		m_mapSessionList = new HashMap<Integer, Handler>();
		m_AlarmMgr = (AlarmManager)(m_context.getSystemService(Context.ALARM_SERVICE));
		return 0;
	}
	
	public int SetRepeatingAlarm(TpAlarmSession ISession, long triggerAtTime, long interval)
	{
		//new alarm
		m_AlarmMgr = (AlarmManager)(m_context.getSystemService(Context.ALARM_SERVICE));
		int SessionId = GenerateSessionId();
		//record the session
		ISession.setSessionId(SessionId);
		m_mapSessionList.put(SessionId, ISession.getHandler());
		//create intent
		Intent intent = new Intent("com.syrino.ixvanor.tp_service");
		//pack the alarm event
		Bundle bundle = new Bundle();
		bundle.putInt("Event", GameGlobalVar.EVENT_ALARM_REPEATING);
		bundle.putInt("SessionId", SessionId);
		intent.putExtras(bundle);
		//create the Pendingintent
		PendingIntent sender = PendingIntent.getService(m_context, SessionId, intent, 0);
		long firstime = triggerAtTime;
		//-1 means first trigger one interval from now
		if( -1 == firstime )
	 		firstime = SystemClock.elapsedRealtime() + interval;
		m_AlarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, //触发时唤醒设备
								firstime, 							  //第一次触发的时间
								interval, 							  //两次警告的间隔时间
								sender);
		return 0;
	}
	
	public int RemoveRepeatingAlarm(TpAlarmSession ISession)
	{

		Intent intent = new Intent("com.syrino.ixvanor.tp_service");
		// Cancelling only matches when the action and request code equal those used when the alarm
		// was set. Extras are not compared, so the bundle can be left out here.
		PendingIntent sender = PendingIntent.getService(m_context, ISession.getSessionId(), intent, 0);
		m_AlarmMgr.cancel(sender);
		m_mapSessionList.remove(ISession.getSessionId());
		return 0;
	}
	
	public int DealAlarmEvent(Intent intent)
	{
		int nRet = -1; 
		
		int SessionId = intent.getIntExtra("SessionId", -1);
		
		// Returns -1 if the intent has no session id, -2 if the id was never registered, and 0
		// after the message is forwarded.
		if( -1 != SessionId )
		{
			Handler msgHandler = m_mapSessionList.get(SessionId);
			if(null == msgHandler)
				nRet = -2;
			else
			{
				// The handler gets the session id in arg1.
				Message msg = msgHandler.obtainMessage(GameGlobalVar.EVENT_ALARM_REPEATING, SessionId, -1);
				msgHandler.sendMessage(msg);
				nRet = 0;
			}
		}
		return nRet;
	}
}

package com.syrino.ixvanor;

import android.os.Handler;

/**
 * A subclass holds the handler that receives this session's alarm messages and the id that
 * TpAlarmMgr assigns to it.
 */
public abstract class TpAlarmSession 
{
	public int m_nISessionId = 0;
	
	public abstract void SetHandler(Handler CallBackHandler);
	public abstract Handler getHandler();
	public abstract int getSessionId();
	public abstract void setSessionId(int nSessionId);
}

package com.syrino.ixvanor;

import android.util.Log;
import android.view.View;

import com.jalvalia.zsTP.GameGlobalVar;
import com.syrino.util.AdStatisticsMgr;

/**
 * Base of the ad views: the window they show in, the ad they show and its click handling.
 */
public class BaseShowType
{
	protected WindowInfo m_info = null;
	protected BaseAdData m_AdData = null;
	//taps on the close button that still count as taps on the ad
	protected int m_nclicktimes = 0;
	
	/**
	 * A tap on the ad: counted, then its action runs. A download action (3) is started by
	 * count_click_times itself; popup and browser actions show the child ad.
	 */
	protected View.OnClickListener ViewClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Log.i("IxvaNor","BaseShowType:ad have been click!");
			AdStatisticsMgr.count_click_times(m_AdData);
			if( m_AdData != null && m_AdData.ChildAdData != null && m_AdData.action != GameGlobalVar.ACTION_OPEN_APP )
				TpService.ShowAdData(m_info, m_AdData.ChildAdData);
		}
	};
	
	/**
	 * Returns 0 when the close button should close the ad; while clicks remain, the tap counts as
	 * a tap on the ad instead.
	 */
	public int ClickOrClose()
	{
		if( m_nclicktimes <= 0 )
			return 0;
		m_nclicktimes--;
		ViewClickListener.onClick(null);
		return 1;
	}
	
	public WindowInfo getWindowInfo()
	{
		return m_info;
	}
	
	public void setWindowInfo(WindowInfo info)
	{
		m_info = info;
	}
}

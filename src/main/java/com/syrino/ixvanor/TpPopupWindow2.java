package com.syrino.ixvanor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.syrino.util.EasyLog;
import com.jalvalia.zsTP.R;
import com.jalvalia.zsTP.TpTopFrameMgr;

public class TpPopupWindow2 extends BaseShowType
{
	private final TpTopFrameMgr m_TopFrame = new TpTopFrameMgr();
	private View ad_popunwindwow = null;
	
	//-------------usr for change pic quickly
	public int SetBackground(String strPicPath)
	{
		ad_popunwindwow.setBackgroundDrawable(Drawable.createFromPath(strPicPath)); 
		return 0;
	}
	
	public int ShowCustomView()
	{
		m_TopFrame.SetContext(m_info.GetContext());
		m_TopFrame.setClicktimes(m_nclicktimes);
		LayoutInflater flater = (LayoutInflater) m_info.GetContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		ad_popunwindwow = flater.inflate( R.layout.ad_popup, null);  
		ad_popunwindwow.setOnClickListener(ViewClickListener);
		//-------------get screen height
		DisplayMetrics dm = m_TopFrame.GetDisplayMetrics();
		int screenWidth;
		int screenHeight;
		// Sizes are always taken from the portrait orientation, whatever the rotation: width is
		// the shorter side and height the longer.
		if( dm.widthPixels < dm.heightPixels )
		{
			screenWidth = dm.widthPixels; 
			screenHeight  = dm.heightPixels;
		}
		else
		{
			screenWidth  = dm.heightPixels;
			screenHeight = dm.widthPixels;
		}
		//--------------------
		EasyLog.eOut("dm width is "+dm.widthPixels+"dm height :"+dm.heightPixels);
		// On a 1080x1920 screen this gives a centred window 1060 px wide and 960 px tall.
		m_TopFrame.m_TopWinParams.width = screenWidth-20;
		m_TopFrame.m_TopWinParams.height = screenHeight/2;
		m_TopFrame.m_TopWinParams.alpha = 1.0f;
		m_TopFrame.m_TopWinParams.gravity = Gravity.CENTER;
		m_TopFrame.m_TopWinParams.x = 0;
		m_TopFrame.m_TopWinParams.y = 0;
		m_TopFrame.AddView(ad_popunwindwow);
		m_TopFrame.AddCloseButton();
		return 0;
	}
	
	public int CloseView()
	{
		m_TopFrame.RemoveView();
		return 0;
	}
}

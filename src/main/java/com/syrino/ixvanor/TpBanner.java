package com.syrino.ixvanor;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvalia.zsTP.GameGlobalVar;
import com.jalvalia.zsTP.R;
import com.jalvalia.zsTP.TpTopFrameMgr;

/**
 * Banner ad shown in a top-level window or in the app's content view. Call setWindowInfo first,
 * because it creates adView, which the show methods fill.
 */
public class TpBanner extends BaseShowType
{
	static final int DISENABLE_CLOSE = 2;
	static final int ENABLE_CLOSE = 1;
	
	public static final int VIEW_CUSTOM = 1;	 //custom layout
	public static final int VIEW_3RD = 2;   

	
	public static final int SHOWTYPE_INAPP		= 1;
	public static final int SHOWTYPE_TOPWINDOW	= 2;
	
	public int 		    m_nCurWindowType;			//current windows type
	
	private RelativeLayout adView = null;			//RelativeLayout for custon view
	private View InappView = null;					//store in-app view, custom view or 3rd view
	private LinearLayout adLinLayout=null;			//linearlayout for add show inapp view.
	
	
	//----------------top window---------------
	private final TpTopFrameMgr m_TopFrame = new TpTopFrameMgr();   //current topwindow mgr
	
//	------------change the banner background---------
	public int SetBannerBackground(String strPicPath)
	{
		Drawable d = Drawable.createFromPath(strPicPath); 
		InappView.setBackgroundDrawable(d);
		return 0;
	}
	
	//----------------ShowInApp()-----------------------
	public int ShowInApp()
	{
		adLinLayout = new LinearLayout(m_info.GetContext());
		adLinLayout.addView(adView);
		
		//计算banner图标的高度，并以此添加一个与图标相符的layout
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity) m_info.GetContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; 
		int screenHeight = dm.heightPixels;
		
		LinearLayout.LayoutParams p; 
		// The height is a tenth of the longer screen side, so a 1080x1920 portrait screen gives
		// 192 px.
		if(screenHeight>screenWidth)
			p= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,screenHeight/10);
		else
			p= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,screenWidth/10);
		
		m_info.GetWindow().addContentView(adLinLayout,p);
		
		return 0;
	}
	
	//----------------close the banner in the app--------------
	public int CloseInAppBanner()
	{
		// adLinLayout is only set by ShowInApp, so nothing is removed if the banner was never
		// shown in-app.
		if( adLinLayout != null )
		{
			adView.removeView(InappView);
			adLinLayout.removeView(adView);
		}
		return 0;
	}
	
	//----------------ShowInTopWindow()--------------------
	public int ShowInTopWindow()
	{
		m_TopFrame.SetContext(m_info.GetContext());
		m_TopFrame.setClicktimes(m_nclicktimes);
		DisplayMetrics dm = m_TopFrame.GetDisplayMetrics();
		int screenWidth = dm.widthPixels; 
		int screenHeight = dm.heightPixels;
		// Both branches leave screenHeight as the longer side, so the banner is a tenth of it in
		// either orientation: 1920x1080 gives 192 px.
		if( screenWidth < screenHeight )
			screenHeight  = dm.heightPixels;
		else
			screenHeight = screenWidth;
		
		m_TopFrame.m_TopWinParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		m_TopFrame.m_TopWinParams.height = screenHeight/10;
		m_TopFrame.m_TopWinParams.alpha = 1.0f;
		m_TopFrame.m_TopWinParams.gravity = Gravity.TOP | Gravity.LEFT;
		m_TopFrame.m_TopWinParams.x = 0;
		m_TopFrame.m_TopWinParams.y = 0;
		m_TopFrame.AddView(adView);
		
		return 0;
	}
	
	//------------close topwindow in banner
	public int CloseTopWindowBanner()
	{
		m_TopFrame.RemoveView();
		return 0;
	}
	
	//--------------Get current view----------------------
	private View GetCustomView()
	{
		LayoutInflater inflater = LayoutInflater.from(m_info.GetContext());
		View adbanner = inflater.inflate(R.layout.ad_banner, null);
		return adbanner;
	}
	
	private View Get3rdView()
	{
		return null;
	}
	
	public int ShowBanner(int ViewType , int ShowType)
	{
		return ShowBanner(m_info, ViewType, ShowType);
	}
	
	@Override
	public WindowInfo getWindowInfo()
	{
		return m_info;
	}

	/**
	 * Creates a new container on every call, so views added to the previous one are not carried
	 * over.
	 */
	@Override
	public void setWindowInfo(WindowInfo info)
	{
		m_info = info;
		adView = new RelativeLayout(info.GetContext());
	}
	
	/**
	 * ShowType is not read. The banner always goes to the top window, and m_nCurWindowType is set
	 * to match; the close button's listener relies on that to choose how to close.
	 */
	public int ShowBanner(WindowInfo info, int ViewType , int ShowType)
	{
		//initlize the param
		m_info = info;
		if( VIEW_3RD == ViewType )
		{
			InappView = Get3rdView();
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
			adView.addView(InappView, p);
		}
		else if( VIEW_CUSTOM == ViewType )
		{
			InappView = GetCustomView();
			adView.addView(InappView);
		}
		
		adView.setOnClickListener(ViewClickListener);
		//always shown in the top window
		ShowInTopWindow();
		
		m_nCurWindowType = SHOWTYPE_TOPWINDOW;
		return 0;
	}
	
	public int SetViewSource(int type)
	{
		return 0;
	}
	
	public int AddCloseButton()
	{
		Button btnClose = new Button(m_info.GetContext());
		btnClose.setBackgroundResource(com.IxvaNor.R.drawable.close);
		btnClose.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Log.i("IxvaNor","TpBanner:Button have been click!");
				// The banner is only closed when ClickOrClose() returns 0.
				if( ClickOrClose() == 0 )
				{
					if( SHOWTYPE_INAPP == m_nCurWindowType )
					{
						CloseInAppBanner();
					}
					else if( SHOWTYPE_TOPWINDOW == m_nCurWindowType )
					{
						CloseTopWindowBanner();
					}
				}
				
			}
		});
		// Square close button, one fifteenth of the screen width (72 px on a 1080 px wide screen),
		// pinned to the top right.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(TpTopFrameMgr.GetInstance().GetDisplayMetrics(m_info.GetContext()).widthPixels / GameGlobalVar.SCALE_BUTTON_CLOSE,
																		TpTopFrameMgr.GetInstance().GetDisplayMetrics(m_info.GetContext()).widthPixels / GameGlobalVar.SCALE_BUTTON_CLOSE );
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adView.addView(btnClose, p);
		return 0;
	}
}

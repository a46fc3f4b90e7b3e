package com.jalvalia.zsTP;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 将控件覆盖在窗体最上层显示管理器
*/
public class TpTopFrameMgr 
{
	private static TpTopFrameMgr s_pTpTopFrameMgr = null;
    private WindowManager m_WinMgrService = null;
    public WindowManager.LayoutParams m_TopWinParams = null;
    private RelativeLayout adRelaLayout = null;
    private View viewTemp = null;
    private Context m_context = null;
    private int m_nclicktimes = 0;
    
	public TpTopFrameMgr()
	{
		// The constructor replaces the shared instance, so a direct new makes the later
		// GetInstance calls return this object.
		s_pTpTopFrameMgr = this;
		m_TopWinParams = new WindowManager.LayoutParams();
		m_TopWinParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;  
		// The overlay never takes key focus, and touches outside its bounds go to the windows
		// below it.
		m_TopWinParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;		
		m_TopWinParams.width = WindowManager.LayoutParams.MATCH_PARENT;  
		m_TopWinParams.height = WindowManager.LayoutParams.WRAP_CONTENT;   
		m_TopWinParams.alpha = 80;		
		m_TopWinParams.gravity = Gravity.TOP|Gravity.LEFT;   
		m_TopWinParams.x = 0;  
		m_TopWinParams.y = 0;  	
	}

	public static TpTopFrameMgr GetInstance()
	{
		if(s_pTpTopFrameMgr == null)
		{
			s_pTpTopFrameMgr = new TpTopFrameMgr();
		}
		
		return s_pTpTopFrameMgr;
	}
	
	public int SetContext(Context context)
	{
		m_context = context;
		return 0;
	}
	
	/**
	 * While clicks remain, a tap on the close button counts as a tap on the view shown.
	 */
	public int setClicktimes(int nclicktimes)
	{
		m_nclicktimes = nclicktimes;
		return 0;
	}
	
	public int AddView(View adView)
	{
		// Only one overlay is held at a time. Any earlier one is detached first, so the fields
		// never refer to two windows.
		if(viewTemp != null || adRelaLayout != null || m_WinMgrService != null)
		{
			RemoveView();
		}
		viewTemp = adView;
		// SetContext must be called first, or m_context is null and this throws.
		m_WinMgrService = (WindowManager)m_context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		adRelaLayout = new RelativeLayout(m_context);
		adRelaLayout.addView(adView,p);
		m_WinMgrService.addView(adRelaLayout, m_TopWinParams);
		return 0;
	}

	public DisplayMetrics GetDisplayMetrics()
	{
		DisplayMetrics dm = new DisplayMetrics();
		// With no overlay attached, the service is fetched only for this read and then cleared, so
		// AddView and RemoveView still see nothing attached.
		if(m_WinMgrService == null)
		{
			m_WinMgrService = (WindowManager)m_context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			m_WinMgrService.getDefaultDisplay().getMetrics(dm);
			m_WinMgrService = null;
		}
		else
		{
			m_WinMgrService.getDefaultDisplay().getMetrics(dm);
		}			
		return dm;
	}
	
	public DisplayMetrics GetDisplayMetrics(Context cnt)
	{
		DisplayMetrics dm = new DisplayMetrics();
		if(m_WinMgrService == null)
		{
			m_WinMgrService = (WindowManager)cnt.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			m_WinMgrService.getDefaultDisplay().getMetrics(dm);
			m_WinMgrService = null;
		}
		else
		{
			m_WinMgrService.getDefaultDisplay().getMetrics(dm);
		}			
		return dm;
	}
	
	public int RemoveView()
	{
		Log.i("TpPayPlatform", "close Top frame view");
		// This has no effect unless an overlay is attached, so a second call does nothing.
		if(m_WinMgrService != null && adRelaLayout != null)
		{
			adRelaLayout.removeView(viewTemp);
			m_WinMgrService.removeView(adRelaLayout);
			adRelaLayout = null;
			viewTemp = null;
			m_WinMgrService = null;
		}
		return 0;
	}
	
	/**
	 * Call this only after AddView, because it adds to adRelaLayout. The button is a square one
	 * fifteenth of the screen width, e.g. 48 px on a 720 px wide screen. It sits top right in
	 * portrait and top left in landscape.
	 */
	public int AddCloseButton()
	{
		Button btnClose = new Button(m_context);
		btnClose.setBackgroundResource(R.drawable.close);
		btnClose.setOnClickListener(CloseClickListener);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				GetDisplayMetrics().widthPixels/GameGlobalVar.SCALE_BUTTON_CLOSE, 
				GetDisplayMetrics().widthPixels/GameGlobalVar.SCALE_BUTTON_CLOSE);
		if(GetDisplayMetrics().widthPixels < GetDisplayMetrics().heightPixels)
		{
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
			p.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		}
		else
		{
			//横屏
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
			p.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		}
		adRelaLayout.addView(btnClose,p);
		return 0;
	}
	
	/**
	 * 关闭广告按钮点击事件监听器
	*/
	private View.OnClickListener CloseClickListener = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
        	Log.i("TpPayPlatform", "TpBanner:Button have been click!");          
			if( m_nclicktimes > 0 )
			{
				m_nclicktimes--;
				viewTemp.performClick();
				return;
			}
			// This removes the whole overlay, including the button itself.
			RemoveView();
        }
    };
}

package com.syrino.ixvanor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvalia.zsTP.R;
import com.jalvalia.zsTP.TpTopFrameMgr;

/**
 * Shows an ad page in one of three places: a full-screen top window, the named browser activity,
 * or whatever app handles the URL.
 */
public class TpBrowser extends BaseShowType
{
	//banner type for custom or other specific app
	static final int BROWSER_TYPE_CUSTON = 1;
	static final int BROWSER_TYPE_DEFAULT	 = 2;
	static final int BROWSER_TYPE_SPECIAL  = 3;
	
	private WebView browserCtrl;	
	
	private final TpTopFrameMgr m_TopFrame = new TpTopFrameMgr();	//use topframemgr for ad_browser
	private View m_AdBrowserView = null;	
	public int ShowCustomView()
	{
		m_TopFrame.SetContext(m_info.GetContext());
		m_TopFrame.setClicktimes(m_nclicktimes);
		//初始化界面
		LayoutInflater flater = (LayoutInflater) m_info.GetContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		m_AdBrowserView = flater.inflate( R.layout.ad_browser, null);  
		
		m_TopFrame.m_TopWinParams.width = WindowManager.LayoutParams.FILL_PARENT;
		m_TopFrame.m_TopWinParams.height = WindowManager.LayoutParams.FILL_PARENT;
		m_TopFrame.m_TopWinParams.alpha = 1.0f;
		m_TopFrame.m_TopWinParams.gravity = Gravity.CENTER;
		m_TopFrame.m_TopWinParams.x = 0;
		m_TopFrame.m_TopWinParams.y = 0;
		
		m_TopFrame.AddView(m_AdBrowserView);
		m_TopFrame.AddCloseButton();
		return 0;
	}
	
	public int ShowSpecialView(String url)
	{
		Uri uri = Uri.parse(url);    
		Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Targets one specific browser activity. startActivity throws ActivityNotFoundException on
    	// devices where it is absent.
    	intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
    	m_info.GetContext().startActivity(intent);
    	
		return 0;
	}
	
	public int ShowDefaultView(String url)
	{
		Uri uri = Uri.parse(url);    
		Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	m_info.GetContext().startActivity(intent);
		return 0;
	}
	
	/**
	 * Must be called after ShowCustomView, which inflates the layout that holds the WebView.
	 */
	public int LoadUrl(String url)
	{
		browserCtrl = (WebView) m_AdBrowserView.findViewById(R.id.webView1);
		browserCtrl.loadUrl(url); 
		browserCtrl.setWebViewClient(new WebViewClient()
        {
            // Loading the link in the same WebView and returning true keeps navigation inside this
            // view instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                browserCtrl.loadUrl(url); 
                 return true;
            }
        });
		return 0;
	}
	
	public int CloseView()
	{
		m_TopFrame.RemoveView();
		return 0;
	}
	
}

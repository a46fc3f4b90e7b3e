/*
 * Launch screen. It first checks the network, then shows a GTResDownloaderView that unpacks
 * resources on a worker thread and reports completion through DownloadCompleteHandler. That
 * handler starts GameActivity with a fade and finishes this activity. On the first launch that
 * passes the network check it also creates a home-screen shortcut. Leaving the screen before
 * unpacking finishes kills the process.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.IxvaNor.R;
import com.jalvalia.zsTP.GameActivity;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;

public class GTResDownloaderActivity extends Activity {
	private GTResDownloaderView mResDownloaderView;
	static class DownloadCompleteHandler extends Handler
	{
		/**
		 * Held weakly so that a pending message does not keep a finished activity alive.
		 */
		WeakReference<GTResDownloaderActivity> mActivity;
		
		public DownloadCompleteHandler(GTResDownloaderActivity activity)
		{
			 mActivity = new WeakReference<GTResDownloaderActivity>(activity);
		}
		
		@Override
		public void handleMessage (Message msg)
		{
			Intent intent = new Intent(mActivity.get(), GameActivity.class);
			// The two flags are distinct bits, so adding them gives the same value as OR.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.get().startActivity(intent);
	        mActivity.get().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			mActivity.get().finish();
		}
	}
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the check fails nothing else is set up; the dialog that the check shows is then the
        // only way on, and it ends the app.
        if(CheckNetState() == 0)
        {
        // Keep the screen on while resources are unpacked
        this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        mResDownloaderView = new GTResDownloaderView(this);
         mResDownloaderView.setHandler(new DownloadCompleteHandler(this));
        setContentView(mResDownloaderView);
        TCAgent.setReportUncaughtExceptions(true);
        
//--------------------------create short cut---------------------
        final SharedPreferences shortcutShared = getSharedPreferences("GTSZShortCut", MODE_PRIVATE);
        // The flag defaults to true and is set to false straight afterwards, so the shortcut is
        // created only on the first launch that gets this far.
        boolean isGTShortCut  = shortcutShared.getBoolean("isGTSZShortCut", true);
        if(isGTShortCut){
        	GTShortCut.createShortCut(this, R.drawable.icon, com.jalvalia.zsTP.R.string.gl2jni_activity);
        }
        SharedPreferences.Editor shortcuteditor = shortcutShared.edit();
        shortcuteditor.putBoolean("isGTSZShortCut", false);
        shortcuteditor.commit();
//===========================================================

        }
    }

	
	private int CheckNetState ()
	{
    	// Confirming opens the wireless settings and then kills this process, so the app has to be
    	// launched again after the settings change.
    	if (!GTNativeInterface.isNetworkAvailable(this)) 
    	{
    		
    		new AlertDialog.Builder(this).setTitle("神战").setIcon(R.drawable.icon).
				setMessage("网络状态不可用，请设置网络连接").
				setPositiveButton("确定", 
						new OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								Process.killProcess(Process.myPid());
							}
						}).show();
    		return -1;
    	}
    	return 0;
		
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	TCAgent.onResume(this);
    	
    	
    	
        TCAgent.onEvent(this, "BigStartGame");
    }
    
    /**
     * Every key, Back included, is swallowed while this screen is showing.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
           return true;
    }
    
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
           return true;
   }
    
     
    @Override
    protected void onPause() {
    	super.onPause();
    	TCAgent.onPause(this);
    	
    	// Unfinished unpacking is abandoned by killing the process. The version file is written
    	// only after a successful copy, so the next launch unpacks again.
    	if(mResDownloaderView != null && mResDownloaderView.isCompleted() == false)
    	{
    		Process.killProcess(Process.myPid());
    	}
    }

}

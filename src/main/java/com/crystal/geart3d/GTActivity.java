/*
 * Hosts the game screen. onCreate builds a GL surface view tied to a GTNativeInterface and wraps
 * it in a RelativeLayout. It passes the view, the interface and the layout to a GTActivityHandler,
 * which the interface keeps, and it starts the TpClientProxy service. Pause and resume go to both
 * the view and TCAgent. Touches are copied and queued onto the GL thread, volume keys change the
 * music stream, and Back asks for confirmation before killing the process.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.IxvaNor.R;
import com.syrino.ixvanor.TpClientProxy;
import com.jalvalia.zsTP.GameGlobalVar;
import com.tendcloud.tenddata.TCAgent;

public class GTActivity extends Activity {
	private GTGLSurfaceView mView;
	private GTNativeInterface mNativeInterface;
	private RelativeLayout mLayout;
	public static String strUid;
	public static String strNikeName;
	public static int state;
	
	private GTActivityHandler mHandler;
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();
        Log.v("LEO", "----onDestroy---");
    }  
    
	@Override  
    protected void onStop() { 
               
        super.onStop(); 
        Log.v("LEO", "----onDestroy---");
    }  
    
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keep the screen on while the game runs
        this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        // Create a GLSurfaceView instance and put it
        // into the layout used as the ContentView for this Activity
        mNativeInterface = new GTNativeInterface(this);
        
        mView = new GTGLSurfaceView(this);
        
        mView.setNativeInterface(mNativeInterface);

        mLayout = new RelativeLayout(this);
        
        mLayout.addView(mView);
        
        // The handler is built after the other three because it takes the view, the interface and
        // the layout; setHandler then hands it to the interface.
        mHandler = new GTActivityHandler(this, mView, mNativeInterface, mLayout);
        
        mNativeInterface.setHandler(mHandler);
        
		TpClientProxy proxy = TpClientProxy.GetInstance();
		proxy.StartTpService(this);
        
        setContentView(mLayout);
        TCAgent.setReportUncaughtExceptions(true);
        Log.v("LEO", "AAA="+GameGlobalVar.apkUpdateURL);
    }

    @Override
    protected void onPause() {
        super.onPause();
      	mView.onPause();
      	TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
     	mView.onResume();
     	TCAgent.onResume(this);
    }
    
	/**
	 * Static, so any Context can show the dialog. It returns 0 at once because the dialog runs
	 * asynchronously. Confirming kills the whole process instead of finishing the activity, while
	 * the negative button has no listener and only dismisses the dialog.
	 */
	public static int ShowExitCommitDialog(Context cnt) {
		new AlertDialog.Builder(cnt)
				.setTitle("神战")
				.setIcon(R.drawable.icon)
				.setMessage("您确定退出游戏？")
				.setPositiveButton("是的",
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Process.killProcess(Process.myPid());
							}

						}).setNegativeButton("继续玩", null).show();
		return 0;
	}

	/**
	 * Every key returns true and so is consumed. The default Back behaviour never finishes the
	 * activity; Back only shows the exit dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			// Volume keys are handled here against STREAM_MUSIC, so they change the game's audio
			// stream and show the system volume UI.
			int directionAdjust = 0;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				directionAdjust = AudioManager.ADJUST_LOWER;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				directionAdjust = AudioManager.ADJUST_RAISE;
			}
			AudioManager mAudioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					directionAdjust, AudioManager.FLAG_SHOW_UI);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowExitCommitDialog(GTActivity.this);
		}
		return true;
	}

	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return true;
	}
	
    public boolean onTouchEvent(final MotionEvent event) {
        // A copy is needed because the framework may recycle the original event once this method
        // returns, while the runnable reads it later on the GL thread.
        final MotionEvent me = MotionEvent.obtain(event);
        mView.queueEvent(new Runnable() {
            public void run() {
            	mView.onViewTouchEvent(me);
            }
        });
        return true;
    }
}

/*
 * A GLES 2.0 surface whose renderer drives a native engine. Size changes are stored in the
 * renderer. Surface creation initializes the native side with that size and a resource path on
 * external storage. Each frame runs a native update and then a draw, throttled to about 30 frames
 * per second. Pause and resume are queued onto the GL thread before the base class pauses or
 * resumes it. Touch events, delivered on the GL thread, are flattened into a byte array of ints
 * and floats for nativeOnEvent.
 */
package com.crystal.geart3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.crystal.geart3d.GTEvent.EVENT_CODE;
import com.crystal.geart3d.GTEvent.EVENT_TYPE;
import com.crystal.geart3d.GTEvent.Pointf;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GTGLSurfaceView extends GLSurfaceView{
	private GTNativeInterface mNativeInterface;
	private final Renderer mRenderer;
	private final Context mContext;
	
    public GTGLSurfaceView(Context context) {
        super(context);

       	// This must come before setRenderer, which starts the GL thread and may only be called
       	// once.
       	setEGLContextClientVersion(2);
       	
        mRenderer = new Renderer();
        
        setRenderer(mRenderer);
        mContext = context;
        // await surfaceCreated called
        // then we call Renderer.onSurfaceCreated
    }
    
    public void onPause(){
    	// Queued so that nativePause runs on the GL thread, where the GL context is current,
    	// rather than on the UI thread.
    	queueEvent(new Runnable() {
            public void run() {
            	mNativeInterface.nativePause();
            }
        });
    	super.onPause();
    }
    
    public void onResume() {
    	queueEvent(new Runnable() {
            public void run() {
            	mNativeInterface.nativeResume();
            }
        });
    	super.onResume();
    }
    
    /**
     * Only records the size. nativeInit in onSurfaceCreated reads these fields, so if no size has
     * been stored yet it receives 0 by 0.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
    	mRenderer.setScreenWidthAndHeight(w, h);
    }
    
    public void setNativeInterface(GTNativeInterface nativeInterface){
    	mNativeInterface = nativeInterface;
    }
    
    private class Renderer implements GLSurfaceView.Renderer {
    	private int mWidth;
    	private int mHeight;
        public void onDrawFrame(GL10 gl) {
           // limit the frame rate to about one frame per 33 ms
           end = System.currentTimeMillis();
           // Sleeps for whatever is left of a 33 ms budget: if 20 ms have passed since the
           // previous frame began, it sleeps 13 ms. On the first frame begin is 0, so there is no
           // sleep.
           if(end - begin < 33)
           {
               try {
            	   Thread.sleep(33 - (end-begin));
               } catch (InterruptedException e) {
    	           e.printStackTrace();
               }
           }
           // begin is taken after the sleep, so the next measured interval covers the native
           // update, the draw and the buffer swap.
           begin = System.currentTimeMillis();
           
           mNativeInterface.nativeUpdate();
           mNativeInterface.nativeDraw();
        }
        

        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        
            // Resolves to <external storage>/com.jalvalia.zs/res, the directory that
            // GTResDownloaderView fills when it unpacks the assets.
            String mSdcard = Environment.getExternalStorageDirectory().getPath();
            String savepath = mSdcard + File.separator + "com.jalvalia.zs" + File.separator + "res";
         		Log.e("LEO", "Game savepath="+savepath);
            mNativeInterface.nativeInit(mWidth, mHeight,savepath);
        }
        long begin=0,end=0;
        public void setScreenWidthAndHeight(int w, int h)
        {
        	mWidth = w;
        	mHeight = h;
        }
    }// end inner class Renderer
    
    public void onViewTouchEvent(final MotionEvent event) {
    	int action = event.getAction();
    	int count = event.getPointerCount();
    	int index = 0;
    	int pointCount=0;
    	{
    		// Example: action 0x0105 gives pointer index 1, and masking the low byte leaves
    		// ACTION_POINTER_DOWN (5).
    		index = ( action & MotionEvent.ACTION_POINTER_ID_MASK ) >> MotionEvent.ACTION_POINTER_ID_SHIFT; //两个组合就是FF00 也就是取高8位   
    		action = action & MotionEvent.ACTION_MASK;//&0000 0000 1111 1111
    	}
    	GTEvent eve = new GTEvent();
    	eve.setType(EVENT_TYPE.EVENT_TYPE_TOUCH);
    	
    	Vector<Pointf> points = new Vector<Pointf>();
    	Vector<Pointf> pointsPrevious = new Vector<Pointf>();
        switch(action)
        {
	        // DOWN, CANCEL, UP and both POINTER cases each send a single point, the one at index.
	        // The secondary-pointer cases reuse the TOUCH_DOWN and TOUCH_UP codes used for the
	        // first finger.
	        case MotionEvent.ACTION_DOWN:
	        {
	        	pointCount = 1;
	    		Log.e("onTouchEvent", "ACTION_DOWN:"+index+" count:"+count);
		    	Pointf p = new Pointf();
		    	p.x = event.getX(index);
		    	p.y = event.getY(index);
		    	
		    	eve.setCode(EVENT_CODE.EVENT_CODE_TOUCH_DOWN);
		    	points.add(p);
		    	// The previous list holds the same Pointf objects as the current list, so both
		    	// halves of the payload carry equal coordinates.
		    	pointsPrevious.add(p);
		    	
	        	break;
	        }
	        case MotionEvent.ACTION_CANCEL:
	        {
	        	pointCount = 1;
	        	
	    		Log.e("onTouchEvent", "ACTION_CANCEL:" + index+" count:"+count);
		    	Pointf p = new Pointf();
		    	p.x = event.getX(index);
		    	p.y = event.getY( index);
		    	
		    	points.add(p);
		    	pointsPrevious.add(p);
		    	
		    	eve.setCode(EVENT_CODE.EVENT_CODE_TOUCH_CANCEL);
	        	break;
	        }
	        case MotionEvent.ACTION_UP:
	        {
	        	pointCount = 1;
	    		Log.e("onTouchEvent", "ACTION_UP:" + index+" count:"+count);
		    	Pointf p = new Pointf();
		    	p.x = event.getX(index);
		    	p.y = event.getY( index);
		    	
		    	points.add(p);
		    	pointsPrevious.add(p);
		    	
		    	eve.setCode(EVENT_CODE.EVENT_CODE_TOUCH_UP);
	        	break;
	        }
	        case MotionEvent.ACTION_POINTER_DOWN:
	        {
	        	pointCount = 1;
	    		Log.e("onTouchEvent", "ACTION_POINTER_DOWN:"+index+" count:"+count);
		    	Pointf p = new Pointf();
		    	p.x = event.getX(index);
		    	p.y = event.getY(index);
		    	
		    	eve.setCode(EVENT_CODE.EVENT_CODE_TOUCH_DOWN);
		    	points.add(p);
		    	pointsPrevious.add(p);
		    	
		    	break;
	        }
	        case MotionEvent.ACTION_MOVE:
	        {
	        	// MOVE sends every active pointer, reading indices 0 through count-1.
	        	pointCount = count;
	        	
		    	eve.setCode(EVENT_CODE.EVENT_CODE_TOUCH_MOVE);
		    	for(int i=0;i<pointCount;i++)
		    	{
			    	Pointf p = new Pointf();
			    	p.x = event.getX(i);
			    	p.y = event.getY( i);
			    	
			    	points.add(p);
			    	pointsPrevious.add(p);
		    	}
	        	break;
	        }
	        case MotionEvent.ACTION_POINTER_UP:
	        {
	        	pointCount = 1;
	    		Log.e("onTouchEvent", "ACTION_POINTER_UP:" + index+" count:"+count);
		    	
		    	Pointf p = new Pointf();
		    	p.x = event.getX(index);
		    	p.y = event.getY( index);
		    	
		    	points.add(p);
		    	pointsPrevious.add(p);
		    	
		    	eve.setCode(EVENT_CODE.EVENT_CODE_TOUCH_UP);
		    	break;
	        }
	        // Any other action leaves pointCount at 0, so no event is sent.
	        default:
	    		Log.e("onTouchEvent", "ACTION_UNKNOWN:"+index+" count:"+count);
	        	break;
        }
        
        if(pointCount > 0)
        {
	    	eve.setPoints(pointCount, points, pointsPrevious);
	    	
	    	// type, code, point count, then x/y of current and previous points
	    	byte[] bytes = new byte[4*(3 + 2*2*pointCount)];
	    	
	    	// The size is 4 bytes times 3 header ints plus 4 floats per point: 28 bytes for one
	    	// point, 44 for two. ByteBuffer writes these values big-endian by default.
	    	ByteBuffer bb = ByteBuffer.allocate(bytes.length);
	    	bb.putInt(eve.getType());
	    	bb.putInt(eve.getCode());
	    	bb.putInt(eve.getPointCount());
	    	
	        for(int i=0;i<pointCount;i++)
	        {
	        	Pointf p = eve.getPoints().get(i);
	        	bb.putFloat(p.x);
	        	bb.putFloat(p.y);
	        }
	        for(int i=0;i<pointCount;i++)
	        {
	        	Pointf p = eve.getPointsPrevious().get(i);
	        	bb.putFloat(p.x);
	        	bb.putFloat(p.y);
	        }
	    	
	        mNativeInterface.nativeOnEvent(bb.array());
        }
    }
}

/*
 * Full-screen progress view. Once setHandler is called, a worker thread copies every APK entry
 * under assets/com.jalvalia.zs to the same relative path on external storage, unless
 * res_version.txt there already holds GameGlobalVar.RES_VERSION_CODE. The worker keeps a byte
 * count scaled to FULL_SIZE and calls postInvalidate, and onDraw turns that count into a bar width
 * and a percentage drawn over a background image. When the worker ends, whether it succeeded or
 * not, it marks the view complete and sends message 0 to the handler.
 */
package com.crystal.geart3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.jalvalia.zsTP.GameGlobalVar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GTResDownloaderView extends ImageView
{
	private final Context mContext;
	private Handler mHandler;
	private Thread mThread;
	private Bitmap mBitmap;
	/**
	 * Progress in units where FULL_SIZE means done. It is written by the worker and read by onDraw
	 * on the UI thread, hence volatile.
	 */
	private volatile long mDownloadedSize;
	
	private Bitmap mBG;
	private Bitmap mBar;
	
	/**
	 * 2^30, a power of two, so onDraw can turn progress into a percentage with a shift by 30.
	 */
	private final long FULL_SIZE = 1073741824; //1GB
	
	private volatile boolean mCompleted;
	public static class FileInfo
	{
		public String name;
		public int size;
		public byte[] md5;
		
		FileInfo(String fileName)
		{
			name = fileName;
			size = 0;
		}
	};
	
	private String mCurrFile="";
	
	private final int mWidth;
	private final int mHeight;
	
	public GTResDownloaderView(Context context)
	{
		super(context);
		mContext = context;
		
		Log.e("LEO", "AAAAA="+mContext.getPackageName());
		
		mDownloadedSize = 0;
		mCompleted = false;
		    	
		// The context must be an Activity, or this cast fails.
		mWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		mHeight = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
		
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		
		setImageBitmap(mBitmap);
		try {
			InputStream is = mContext.getAssets().open("bg.jpg");
			mBG =  new BitmapDrawable(mContext.getResources(), is).getBitmap();
			is.close();
			is = mContext.getAssets().open("progress.png");
			mBar =  new BitmapDrawable(mContext.getResources(), is).getBitmap();
			is.close();
		} catch (IOException e) {
		}
	}
	
	public void setHandler(Handler handler)
	{
		mHandler = handler;
		// The worker starts as soon as the handler is set, so this must be called once and only
		// after construction; each call starts another worker.
		mThread = new Thread(new Runnable() {
			long mSize = 0;
			String mSdcard = Environment.getExternalStorageDirectory().getPath();
			//判断版本号
			private boolean verifyVersion()
			{
				File res_version_file = new File(mSdcard + File.separator + "com.jalvalia.zs" + File.separator + "res_version.txt");				
				if(res_version_file.exists() && res_version_file.isFile())
				{
					try {
						FileInputStream fis=new FileInputStream(res_version_file);
						Scanner s=new Scanner(fis);
						// Only the first whitespace-separated token of the file is compared with
						// RES_VERSION_CODE.
						String code = s.hasNext() ? s.next() : "";
						s.close();
						if(code.compareTo(GameGlobalVar.RES_VERSION_CODE) == 0)
							return true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}			
					return false;
			}
			
			private void createResVersionFile()
			{
				try {
					PrintStream ps=new PrintStream(new FileOutputStream(mSdcard + File.separator + "com.jalvalia.zs" + File.separator + "res_version.txt"));
					ps.print(GameGlobalVar.RES_VERSION_CODE);
					ps.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			private boolean copyFilesFromAssetsToSDCard()
			{
				ApplicationInfo appInfo = mContext.getApplicationInfo();
				ZipFile zf = null;
				try {
					// The APK itself is opened as a zip, so the entries are read directly from the
					// package file rather than through the asset manager.
					zf = new ZipFile(appInfo.sourceDir);
					Enumeration<? extends ZipEntry> zem = zf.entries();
					byte[] buffer = new byte[8192];
					while (zem.hasMoreElements()) 
					{
					    ZipEntry ze = zem.nextElement();
					    String entryName = ze.getName();
					    if(entryName.startsWith("assets" + File.separator + "com.jalvalia.zs"))
					    {
						    BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(ze));
						    // Strips the leading "assets", so assets/com.jalvalia.zs/res/a.dat
						    // becomes <sdcard>/com.jalvalia.zs/res/a.dat.
						    String outName = mSdcard + entryName.substring(("assets").length());
						    mCurrFile = outName;
						    if(ze.isDirectory() == false)
						    {
						    	// Parent directories are created on demand, because a zip need not
						    	// list directory entries before their files, or at all.
						    	String dirName = outName.substring(0, outName.lastIndexOf(File.separator));
						    	File dir = new File(dirName);
							    if(dir.exists() == false)
							    {
							    	dir.mkdirs();
							    }
							    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outName));
							    while(true)
							    {
							    	int len = bis.read(buffer);
							    	if(len == -1)
							    		break;
							    	
							    	mSize += len;
							    	// mSize is a running total across all files. For example, with
							    	// mTotalSize at 200 MB and 50 MB copied, progress is 2^30/4,
							    	// which is drawn as 25%.
							    	mDownloadedSize = FULL_SIZE * mSize / GameGlobalVar.mTotalSize;
							    	
							    	postInvalidate();
							    	
							        bos.write(buffer, 0, len);
							    }
							    bis.close();
								bos.close();
						    }
						}
					}
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if(zf != null)
							zf.close();
					} catch (IOException e) {
					}
				}
				// Any IOException aborts the whole copy and returns false; files already written
				// are left in place.
				return false;
			}
			
			@Override
			public void run() {
				mCurrFile = "com.jalvalia.zs";
				
				if(verifyVersion() == false)
				{
					//解压失败不写版本号,下次启动重新解压
					if(copyFilesFromAssetsToSDCard())
						createResVersionFile();
				}
				// Set to full even after a failed copy, so the bar completes and the game starts
				// either way.
				mDownloadedSize = FULL_SIZE;
				mCompleted = true;
				//Download end
				mHandler.sendEmptyMessage(0);
			}
			
		});
		mThread.start();
	}
	
	public boolean isCompleted()
	{
		return mCompleted;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bar and text positions below are in background-image pixels; zoomX and zoomY map
		// them onto the screen size.
		float zoomX = mWidth / (float)mBG.getWidth();
		float zoomY = mHeight / (float)mBG.getHeight();
		
		canvas.drawBitmap(mBG, 0, 0, null);
		canvas.drawBitmap(mBG, new Rect(0, 0, mBG.getWidth(), mBG.getHeight())
				, new RectF(0, 0, mWidth, mHeight), null);
		
		float x = 209;
		float y = 650;
		// Scales the progress image width by progress/FULL_SIZE, and only that left part of the
		// image is drawn. The width is clamped to the full image width.
		float w = mBar.getWidth() * mDownloadedSize / (float)FULL_SIZE;
		float h = mBar.getHeight();
		
		if(w > mBar.getWidth())
		{
			w = mBar.getWidth();
		}
		
		canvas.drawBitmap(mBar, new Rect(0, 0, (int)w, (int)h)
				, new RectF(x * zoomX, y * zoomY, (x + w) * zoomX, (y + h) * zoomY), null);
		
		Paint p = new Paint();
		p.setTextSize(30 * zoomY);
		p.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		p.setAntiAlias(true);
		p.setTypeface(Typeface.DEFAULT);
		
		
		float text_x = 410;
		float text_y = 590;
		// Multiplying by 100 and shifting right by 30 divides by FULL_SIZE: progress 2^29 shows
		// 50.
		String txt = "正在解压资源:" + (mDownloadedSize * 100l>>30) +"%...";
		
		canvas.drawText(txt, text_x * zoomX, text_y * zoomY, p);
	}
}

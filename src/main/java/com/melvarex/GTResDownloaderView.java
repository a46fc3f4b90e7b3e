/*
 * A full-screen ImageView that draws a loading screen for a resource download and update process:
 * rotating background pictures, a spinner, a progress bar and hint text, chosen by a phase id.
 * Callers pick the phase with setProcessId and feed progress through setDownloadSize,
 * setTotalSize, setResCount and setCurNum. These values sit in static fields, so every instance
 * shares them. The constructor loads the bitmaps and starts looping background music, and
 * onDetachedFromWindow recycles the bitmaps, releases the player and resets the phase to -1.
 * Frames advance only when the view is redrawn; setDownloadSize is the only setter that requests a
 * redraw.
 */
package com.melvarex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.jalvalia.zsTP.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class GTResDownloaderView extends ImageView {
	private static final String TAG = "GTResDownloaderView";

	/**
	 * Phase ids passed to setProcessId and matched by the switch in onDraw; any other id, such as
	 * the initial -1, draws only the background.
	 */
	public static final int HINT_VERSION_CHECK = 0;
	public static final int HINT_DOWNLOADING = 1;
	public static final int HINT_UPDATE_RES = 2;
	public static final int HINT_UPDATE_DONE = 3;

	private final Bitmap mBitmap;
	private Bitmap mBG;
	private Bitmap mBar;
	private Bitmap mBarBG;
	public static long mDownloadedSize;
	/**
	 * Starts at 1 so the percentage in onDraw divides by a non-zero value before setTotalSize is
	 * called.
	 */
	private static long mTotalSize = 1;
	private static int mResCount = 0;
	private static int mCurNum;
	private final Context mContext;
	private final int mWidth;
	private final int mHeight;
	private static int mProcessId = -1;
  
	private SoftReference<BitmapDrawable> mLoadingDrawable[]; 
	private BitmapDrawable mDrawable[];
	private Bitmap mLoadingBmp[];
	double counter = 0.01;
	double checkCounter = 0.01;
	int spinnerIndex = 0;
	/**
	 * Number of draws each loading background stays on screen before the next one is shown.
	 */
	private final int m_nSwitchLength = 200;
	

	int m_nCurLoadIndex = 0;
	
	/**
	 * Layout coordinates are in the pixel space of bg1.jpg and are multiplied by XScale/YScale
	 * when drawn.
	 */
	private static final int Y_LOCATION = 600;
	private static final int X_LOCATION = 248;
	private static final int CIRCLE_X_LOCATION = 550;
	private static final int CIRCLE_Y_LOCATION = 350;
	private static final int TEXT_X_LOCATION = 380;
	private static final int TEXT_Y_LOCATION = 585;
	private static final int TEXT_SIZE = 30;
	private static final HashMap<Integer, String> mHintInfoMap = new HashMap<Integer, String>();
	
	/**
	 * Alternating question and answer entries: an even index holds a question and the index after
	 * it holds its answer. onDraw walks them in pairs.
	 */
	public static final String[] arrayProblem = new String []{
		"神战客服电话是？", "400-000-0000",
		"神战客服解答群是？", "100000000",
		"神战2.3版本增加哪些功能？", "跨服大战 、离婚系统、邮件系统等。",
		"神战手机配置要求？", "andoid2.3 CPU800MHZ  RAM空间512M SDK容量300M 分辨率480X800",
		"游戏一共可以创建几个角色？", "每个帐号每个服可以创建4个角色，包括幻影、射手和骑士。",
		"神战的官方论坛是什么？", "forum.example",
		"如何添加好友？", "点击你需要添加的好友，这时会弹出选择页面PK，查询装备，私聊及添加好友按钮。",
		"神灵有什么用处？", "可以通过神灵系统结丹来提升主角的属性。",
		"悬赏能获得什么？ ", "悬赏主要能获取伙伴的经验和铜币。",
		"如何在游戏中获得钻石？", "打通副本后一定概率获取10钻石，最多可获取25钻石。",
		"伙伴们都拥有什么特技？ ", "各个伙伴不同，比如：眩晕，沉睡，降低气势，增加暴击率，格挡率等。 ",
		"阵营战什么时候进行？", "下午14:00-14:30 晚上20:00-20:30",
		"BOSS战什么时候开始？", "早上11:00-12:00 晚上22:00-23:00",
		"做完一系列主线任务后，确无法升级怎么办？", "做完所有支线任务后，可以挂机副本，来提升经验值，升级。",
		"神战如何获得VIP，VIP有什么好处?", "充值可以得到VIP，随着等级的提高可以获得很多VIP特权。",
		"神战如何才能招到好伙伴？", "声望越高，越能招到好伙伴，努力积攒声望吧。",
		"如果我充值不到账怎么办？", "建议大额充值使用支付宝或银联，充值卡容易输入号码错误。",
		"如何避免使用充值卡充值不到账？", "充值成功一次后，最好退出充值界面，再进行下一次的充值。",
		"登陆提示“请使用正确的版本登陆”是什么情况？", "版本过期了哦，请记住登陆账号和密码，卸载游戏，重新安装最新的安装包。",
		"提示“网络超时”如何处理？", "检查手机能否正常上网，如wifi、3G信号和手机存储卡是否已满。",
		"示例社区下载的游戏账号密码丢失怎么办？", "提供角色名和相关信息给到客服，客服会帮您找回账号或修改密码？",
		"不是示例社区下载的游戏账号密码丢失怎么办？", "其他合作的平台账号，请联系我们客服提供给您的其他平台的站点合作客服。",
		"安装完成后，出现黑屏怎么办？", "安装完成后，第一次进入之前，有一小段的黑暗，不是游戏出现问题了，等下就好。",
		"如果下载完后，屏幕全黑了，这是什么情况？", "稍微等一下哦，黑暗即将过去，光明即将来临，黎明前的黑暗。",
		"1元钱一瓶汽水，喝完后两个空瓶换一瓶汽水，问：你有20元钱，最多可以喝到几瓶汽水？", "欢迎灌水论坛:http://forum.example",
		
	};
	public GTResDownloaderView(Context context) {
		super(context);
		
		mContext = context;
		Log.e(TAG, "AAAAA="+(mContext.getPackageName()));
		
		// The field is static, so a new view clears progress left over from an earlier one.
		mDownloadedSize = 0;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;

		// A blank screen-sized bitmap set as the image makes the ImageView measure to the full
		// display, while onDraw paints over it.
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		setImageBitmap(mBitmap);
		
		try {
			// If any asset fails to open, the exception is only printed and the remaining bitmaps
			// stay null.
			BitmapDrawable   drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("bg1.jpg"));
			mBG = drawablebg.getBitmap();
			 drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("progress1.png"));
			mBar = drawablebg.getBitmap();
			 drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("progress2.png"));
			mBarBG = drawablebg.getBitmap();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		initDrawable();
		// The map is static and refilled on every construction; put overwrites the same four keys.
		mHintInfoMap.put(HINT_VERSION_CHECK, "让我看看'亲'的版本是不是最新的吧!");
		mHintInfoMap.put(HINT_DOWNLOADING, "正在下载啦,亲可以先去上个厕所哦!");
		mHintInfoMap.put(HINT_UPDATE_RES, "亲，资源下载完啦，正在解压哦，虽然时间久了点，但音乐很好听！");
		mHintInfoMap.put(HINT_UPDATE_DONE, "马上会有点小黑屏,那是开启<神战>前的黑暗...请不要离开哦!");
		
	    mCurNum = 1;
		
		 PlayBgMusicByMediaPlayer();
	}
	    /**
	     * Loads the track into a SoundPool with up to 10 streams and starts a thread that plays it
	     * one second later. The method returns 0 at once, before the sound plays.
	     */
	    private int PlayBgMusicBySoundPool()
	    {
		 SoundPool sp = new SoundPool(10,AudioManager.STREAM_MUSIC , 100); 
		 final int hit = sp.load(mContext, R.raw.feng_hua_men, 1); 
		
			new Thread(new Runnable()
			{
		@Override
		public void run() 
		{
			try
			{
				// give the sample time to load before playing it
				Thread.sleep(1000);
				sp.play(hit, 1, 1, 0, 0, 1);
			}
			catch(InterruptedException ex)
			{
				
			}
			
		}
		}).start();
			 
			 return 0;
	    }

	    MediaPlayer m_mediaPlayer01;
		 
	    /**
	     * The player is kept in a field so that onDetachedFromWindow can release it. Looping keeps
	     * the music going until then.
	     */
	    private int PlayBgMusicByMediaPlayer()
	    {
	    	 m_mediaPlayer01= MediaPlayer.create(mContext,R.raw.feng_hua_men);
		     m_mediaPlayer01.setLooping(true);
		     m_mediaPlayer01.start();
		     
		     return 0;
	    }
		@SuppressLint("DrawAllocation")
		@Override
		
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Maps background-image coordinates to screen coordinates. For example, a
			// 960-pixel-wide bg1.jpg on a 1920-pixel screen gives XScale 2.0.
			float XScale = (float)mWidth / (float)mBG.getWidth();
			float YScale = (float)mHeight / (float)mBG.getHeight();
			
			// cycle through the 6 loading backgrounds, switching every m_nSwitchLength frames
			Bitmap loadingBmp = mLoadingBmp[(m_nCurLoadIndex / m_nSwitchLength)%6];
			canvas.drawBitmap(loadingBmp, new Rect(0, 0, loadingBmp.getWidth(), loadingBmp.getHeight()),	new RectF(0, 0, mWidth , mHeight ), null);
			// The counter wraps at 1200 (200 × 6), so the background sequence repeats. For
			// example, index 450 / 200 = 2 selects the third background.
			m_nCurLoadIndex++;
			
			if(m_nCurLoadIndex >= m_nSwitchLength * 6)
				m_nCurLoadIndex = 0;
			
			
			float w = 0;

			if (mProcessId == HINT_UPDATE_DONE) {
				w = mBar.getWidth();
			} else if (mProcessId == HINT_DOWNLOADING) {
				// Bar width is proportional to bytes received. For example, a 400-pixel bar with
				// 250 of 1000 bytes gives 100 pixels. The clamp below caps it when the downloaded
				// size exceeds the total.
				w = (float) (mBar.getWidth() * mDownloadedSize) / mTotalSize;
			}
			float h = mBar.getHeight();

			if (w > mBar.getWidth()) {
				w = mBar.getWidth();
			}
			
			// Opaque yellow bold text whose size follows the vertical scale, so it keeps its
			// proportion to the background.
			Paint paint = new Paint();
			Typeface typeFace = Typeface.create("宋体",Typeface.BOLD);//粗体
			paint.setTypeface(typeFace);
			paint.setTextSize(TEXT_SIZE * YScale);
			paint.setARGB(255, 255, 255, 0);
			paint.setFakeBoldText(true);
			paint.setAntiAlias(true);
			
			BitmapDrawable spinnerDrawable;
			Bitmap spinnerBmp;
           
			switch(mProcessId){
			
			case HINT_VERSION_CHECK:
				// Steps through the six spinner frames, one per draw. spinnerIndex wraps at 6 below.
				spinnerDrawable = mDrawable[spinnerIndex % 6];
				 spinnerBmp = spinnerDrawable.getBitmap();
				// Centres the spinner inside the background's dimensions, then scales. The halving
				// is integer division, done before the scale factor is applied.
				canvas.drawBitmap(spinnerBmp, new Rect(0, 0, spinnerBmp.getWidth(), spinnerBmp.getHeight()),	new RectF((mBG.getWidth() - spinnerBmp.getWidth()) / 2 * XScale ,  
																							(mBG.getHeight() - spinnerBmp.getHeight()) / 2 * YScale , 
																							(mBG.getWidth() + spinnerBmp.getWidth()) / 2 * XScale, 
																							(mBG.getHeight() + spinnerBmp.getHeight()) / 2  * YScale), null);
				
				// Centres the hint horizontally by subtracting its measured width from the screen
				// width and halving.
				canvas.drawText(mHintInfoMap.get(mProcessId),(mWidth - paint.measureText(mHintInfoMap.get(mProcessId)))/ 2,TEXT_Y_LOCATION * YScale, paint);
				spinnerIndex++;
				
				if(spinnerIndex >= 6){
					spinnerIndex = 0;
				}
				
				break;
			case HINT_DOWNLOADING:
				Log.e(TAG, "HINT_DOWNLOADING");
				// The bar frame is centred horizontally at Y_LOCATION. The fill is drawn inside
				// it, 41 units in from the frame's left edge and at y 614.
				canvas.drawBitmap(mBarBG, new Rect(0, 0, mBarBG.getWidth(), mBarBG.getHeight()),	new RectF((mBG.getWidth() - mBarBG.getWidth()) / 2 * XScale,  Y_LOCATION * YScale,(mBG.getWidth() + mBarBG.getWidth()) / 2 * XScale,(mBarBG.getHeight() + Y_LOCATION)  * YScale), null);
				int barInset = 41;
				// The source rectangle crops the fill image to its leftmost w pixels, so the bar
				// is revealed rather than stretched as progress grows.
				canvas.drawBitmap(mBar, new Rect(0, 0, (int)w, (int)h),
						new RectF(((mBG.getWidth() - mBarBG.getWidth()) / 2 + barInset) * XScale, 
								614 * YScale, 
								((mBG.getWidth() - mBarBG.getWidth()) / 2 + barInset + w) * XScale, 
								(614 + h) * YScale), null);
				// Integer percentage. For example, 250 × 100 / 1000 = 25.
				String bar = "正在下载第"+mCurNum+"个资源:" + (mDownloadedSize * 100 / mTotalSize) + "%..." + FormetFileSize(mDownloadedSize) +"  共 " + mResCount + " 个资源";
				bar = bar.toString().trim();
				canvas.drawText(bar,(mWidth - paint.measureText(bar))/ 2,(TEXT_Y_LOCATION+10) * YScale, paint);
				
				break;
			case HINT_UPDATE_DONE:
				canvas.drawText(mHintInfoMap.get(mProcessId), (mWidth - paint.measureText(mHintInfoMap.get(mProcessId)))/ 2,TEXT_Y_LOCATION * YScale, paint);
				
				break;
			case HINT_UPDATE_RES:
				
				spinnerDrawable = mDrawable[spinnerIndex % 6];
				spinnerBmp = spinnerDrawable.getBitmap();
				canvas.drawBitmap(spinnerBmp, new Rect(0, 0, spinnerBmp.getWidth(), spinnerBmp.getHeight()),	new RectF((mBG.getWidth() - spinnerBmp.getWidth()) / 2 * XScale ,  
																							(mBG.getHeight() - spinnerBmp.getHeight()) / 2 * YScale , 
																							(mBG.getWidth() + spinnerBmp.getWidth()) / 2 * XScale, 
																							(mBG.getHeight() + spinnerBmp.getHeight()) / 2  * YScale), null);
				// Counts draws in this phase. The first 70 draws show the hint, and the question
				// pairs follow after that.
				m_probIndex++;
				if (m_probIndex <= 70) {
					canvas.drawText(mHintInfoMap.get(mProcessId),
							(mWidth - paint
									.measureText(mHintInfoMap.get(mProcessId))) / 2,
							TEXT_Y_LOCATION * YScale, paint);
				} else {
					// after the hint, step through the question/answer pairs every 50 frames
					int arrayNum = arrayProblem.length;
					// The first advance happens at draw 100, because draw 50 still falls inside
					// the hint period. Advancing requires tkIndex below length − 2, so the last
					// pair is never skipped past.
					if(m_probIndex % 50 == 0){
						if(tkIndex < arrayNum - 2){
							tkIndex = tkIndex + 2;
						}
					}
					
					// tkIndex starts at 0, so the clamp makes the first pair entries 0 and 1.
					// Steps of 2 then keep tkIndex on answer indexes, with the question one before
					// it.
					if(tkIndex < 1){
						tkIndex = 1;
					}
					
					if(tkIndex >= arrayNum - 1){
						tkIndex = arrayNum-1;
					}
					// Questions and answers start at a left margin of one twentieth of the
					// background width, with the answer one line (55 units) below.
					canvas.drawText(arrayProblem[tkIndex - 1], (int)(mBG.getWidth()/20*XScale), TEXT_Y_LOCATION * YScale, paint);
					
					canvas.drawText(arrayProblem[tkIndex], (int)(mBG.getWidth()/20*XScale), (TEXT_Y_LOCATION+55) * YScale, paint);
					
				}

				spinnerIndex++;
				
				if(spinnerIndex >= 6){
					spinnerIndex = 0;
				}

				break;
			}
		}
		
		int m_probIndex = 0;
		int tkIndex = 0;

		/**
		 * Recycles each bitmap only if it is not already recycled. It then releases the player and
		 * resets the shared phase, so a later view starts with no phase shown.
		 */
		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			
			if(!mBitmap.isRecycled()){
				mBitmap.recycle();
			}
			
			if(!mBG.isRecycled()){
				mBG.recycle();
			}
			
			if(!mBar.isRecycled()){
				mBar.recycle();
			}
			
			if(!mBarBG.isRecycled()){
				mBarBG.recycle();
			}
			
			for(int i = 0;i < 6;i++){
				if(!mLoadingBmp[i].isRecycled()){
					mLoadingBmp[i].recycle();
				}
			}
			
			m_mediaPlayer01.release();
			
			GTResDownloaderView.mProcessId = -1;
		}
		
		/**
		 * Uses postInvalidate, so it can be called from a background thread; the other setters
		 * take effect on the next redraw.
		 */
		public void setDownloadSize(long size) {
			GTResDownloaderView.mDownloadedSize = size;
			postInvalidate();
		}

		/**
		 * Static, so the total can be set before any view exists. onDraw divides by this value for
		 * the bar width and the percentage.
		 */
		public static void setTotalSize(long size) {  //总大小
			GTResDownloaderView.mTotalSize = size;
			Log.i(TAG, "setTotalSize() = " + mTotalSize);
		}
		public void setResCount(int count) {
			GTResDownloaderView.mResCount = count;
		}
		
		public void setCurNum(int num) {
			GTResDownloaderView.mCurNum = num;
		}
		
		public void setProcessId(int id) {
			GTResDownloaderView.mProcessId = id;
		}
		
        public void setUnzippedSize(int n){
		 
		}
		/**
		 * Holds a file's name, an MD5 byte array and a size that starts at 0.
		 */
		public static class FileInfo {
			public String name;
			public byte md5[]; 
			public int size;
			
			FileInfo(String n){
				name = n;
				size = 0;						
			}
		};

		
		
		/**
		 * Picks the unit by thresholds of 1024, 1024² and 1024³ and formats with two decimals. For
		 * example, 1536 gives "1.50K" and 5242880 gives "5.00M".
		 */
		public String FormetFileSize(long fileS){
			DecimalFormat df = new DecimalFormat("#.00");
			String fileSizeString = "";

			if (fileS < 1024) 
				fileSizeString = df.format((double) fileS) + "B";
			else if (fileS < 1048576) 
				fileSizeString = df.format((double) fileS / 1024) + "K";
			else if (fileS < 1073741824) 
				fileSizeString = df.format((double) fileS / 1048576) + "M";
			else 
				fileSizeString = df.format((double) fileS / 1073741824) + "G";

			return fileSizeString;
		}
		
		/**
		 * Spinner frames come from drawable resources and the six backgrounds come from assets.
		 * onDraw and onDetachedFromWindow index both arrays from 0 to 5.
		 */
		private void initDrawable(){
			
			mDrawable = new BitmapDrawable[6];
			mDrawable[0] = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.progressbar_1);
			mDrawable[1] = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.progressbar_2);
			mDrawable[2] = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.progressbar_3);
			mDrawable[3] = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.progressbar_4);
			mDrawable[4] = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.progressbar_5);
			mDrawable[5] = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.progressbar_6);
			
		     
			mLoadingBmp = new Bitmap[6]; 
	        try {
	        	BitmapDrawable   drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("loading_bg1.jpg"));
		        mLoadingBmp[0] = drawablebg.getBitmap();
		        drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("loading_bg2.jpg"));
			    mLoadingBmp[1] = drawablebg.getBitmap();
			    drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("loading_bg3.jpg"));
			    mLoadingBmp[2] = drawablebg.getBitmap();
			    drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("loading_bg4.jpg"));
			    mLoadingBmp[3] = drawablebg.getBitmap();
			    drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("loading_bg5.jpg"));
			    mLoadingBmp[4] = drawablebg.getBitmap();
			    drawablebg = new BitmapDrawable(mContext.getResources(),mContext.getAssets().open("loading_bg6.jpg"));
			    mLoadingBmp[5] = drawablebg.getBitmap();
			    
			    
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
		}
}

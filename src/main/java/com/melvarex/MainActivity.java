/*
 * Runs the update screen shown before the game starts. onCreate checks the network and hands
 * mHandler to DownloadUtils.checkUpdate. From then on, progress arrives as Message codes on
 * mHandler, which switch the GTResDownloaderView hint and start worker threads for downloading and
 * unzipping. FileDownloader reports back through the HttpCallBack methods here, which post more
 * messages. Shared flags (checkingupdate, downloadedFlag, unzippingFlags) and unZipResCounter
 * decide when UPDATE_DONE_MSG is sent. That message launches GameActivity three seconds later, and
 * numbered dialogs cover no network, no space, failure and exit.
 */
package com.melvarex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.IxvaNor.R;
import com.crystal.geart3d.GTShortCut;
import com.jalvalia.zsTP.GameActivity;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as FileDownloader's callback target: worker threads cast the static mContext back to
 * HttpCallBack, so every download and unzip event lands in the methods of this instance.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements
		FileDownloader.HttpCallBack {
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	final static int DIALOG_NO_NETWORK_ID = 1;
	final static int DIALOG_EXIT_ID = 2;
	final static int DIALOG_DOWNLOAD_FAILED_ID = 3;
	final static int DIALOG_UPDATE_ERR_ID = 4;
	final static int DIALOG_NO_AVAILABLE_SDCARD_ID = 5;
	final static int DIALOG_RES_DOWNLOAD_ID = 6;
	final static int DIALOG_RES_PC_DOWNLOAD_ID = 7;
	final static int DIALOG_RES_UPDATING_EXIT_ID = 8;

	/**
	 * Values of Message.what dispatched by mHandler.handleMessage; a code with no case there falls
	 * through to default and does nothing.
	 */
	final static int UPDATE_CHECK_MSG = 0;
	final static int UPDATE_PACKAPE_MSG = 1;
	final static int UPDATE_RES_DOWNLOAD_MSG = 2;
	final static int UPDATE_RES_UNZIP_MSG = 3;
	final static int UPDATE_RES_UPDATEING_MSG = 4;
	final static int UPDATE_LIBRARY_MSG = 5;
	final static int UPDATE_DOWNLOADING_MSG = 6;
	final static int UPDATE_DOWNLOADED_MSG = 7;
	final static int UPDATE_DONE_MSG = 8;
	final static int UPDATE_DOWNLOAD_FAILED_MSG = 9;
	final static int UPDATE_START_ACTIVITY_MSG = 10;
	final static int UPDATE_ERROR_MSG = 11;
	final static int UPDATE_NO_AVAILABLE_SDCARD_MSG = 12;
	final static String TAG = "Updater.MainActivity";

	/**
	 * Set in onCreate before any thread starts; cast to Activity and to HttpCallBack by worker
	 * code.
	 */
	static Context mContext;
	/**
	 * Filled from UPDATE_RES_DOWNLOAD_MSG and downloaded by gotoDownloadResThread; the unzip list
	 * below comes from UPDATE_RES_UNZIP_MSG and holds archives to unpack without downloading.
	 */
	static ArrayList<ResourceData> mResourceDatas = new ArrayList<ResourceData>();
	static ArrayList<ResourceData> mUnzipResourceDatas = new ArrayList<ResourceData>();
	private static String RES_DEST_DIR = UpdaterGlobalVar.DIR_PATH;
	static GTResDownloaderView mDownloaderView = null;
	/**
	 * Read and written only through the synchronized getUnzipFlags and setUnzipFlags.
	 */
	private static boolean unzippingFlags = false;
	/**
	 * Number of zip files in the current batch still waiting to be unpacked: set by getZipNum,
	 * decremented once per finished unzip in onSuccess, and completion is reported only when it
	 * reaches 0.
	 */
	private static int unZipResCounter = 0;
	/**
	 * True from UPDATE_RES_UPDATEING_MSG until UPDATE_DONE_MSG; selects which dialog the back key
	 * shows.
	 */
	private static boolean updatingRes = false;
	/**
	 * Several paths can post UPDATE_DONE_MSG, each scheduling a start message, so this guard lets
	 * startGame launch the game only once.
	 */
	private static boolean gameStart = false;
	/**
	 * Set in onDestroy and cleared in onResume; blocks the failure dialog and the game launch once
	 * the activity is gone.
	 */
	private static boolean exit = false;
	public String SAVE_DIR_PATH;
	Button updater;

	/**
	 * False only while the resource download loop runs, so completion checks elsewhere wait for
	 * the whole batch; starting true lets an unzip-only update finish.
	 */
	private boolean downloadedFlag = true;
	/**
	 * Counts version-check ticks and is never reset, so the check animation runs at most 99 ticks
	 * per instance.
	 */
	private int checkCounter = 0;
	private boolean checkingupdate = false;

	/**
	 * Animates the version check: each tick sleeps 50 ms on the handler's thread and reposts
	 * itself, so 99 ticks take roughly 99 × 50 ms ≈ 5 s. After that it reports done unless a
	 * package, download or unzip message removed it first.
	 */
	private final Runnable checkUpdateRunnable = new Runnable() {
		public void run() {

			if (checkCounter < 99) {
				try {
					Thread.sleep(50);
					update();
					mHandler.postDelayed(this, 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				checkingupdate = false;
				Log.i(TAG, "From checkUpdateRunnable()");
				postupdateDoneMsg();
				return;
			}
		}

		void update() {
			checkCounter += 1;
			checkingupdate = true;
			Log.i(TAG, "checkUpdateRunnable");
			mDownloaderView.setProcessId(GTResDownloaderView.HINT_VERSION_CHECK);
			mDownloaderView.postInvalidate();
		}

	};

	/**
	 * Keeps redrawing the update hint about every 50 ms while downloads are finished and an unzip
	 * is running, and stops itself once unzipping ends.
	 */
	private final Runnable updateRunnable = new Runnable() {

		public void run() {
			try {
				Thread.sleep(50);
				// Reposts before calling update() so the removeCallbacks inside update() cancels
				// the copy just queued and ends the loop.
				mHandler.postDelayed(this, 1);
				update();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		void update() {
			if (downloadedFlag && getUnzipFlags()) {
				mDownloaderView.setProcessId(GTResDownloaderView.HINT_UPDATE_RES);
				mDownloaderView.postInvalidate();
			} else if (downloadedFlag && !getUnzipFlags()) {
				Log.i(TAG, "From updateRunnable");
				// 设置在下载完后，安装线程已经结束，则移除updateRunnable
				mHandler.removeCallbacks(this);
			}
		}

	};

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper;
	 * worker threads use it to reach the view and to show dialogs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.getWhen() < 0) {
				removeMessages(UPDATE_DONE_MSG);
			}
			switch (msg.what) {

			case UPDATE_CHECK_MSG:
				TCAgent.onEvent(MainActivity.this, "VersionXMLCheck");
				Log.i(TAG, "MainActivity.UPDATE_CHECK_MSG");
				post(checkUpdateRunnable);
				break;
			// Downloads one package on a new thread. The size arrives as text, so a non-numeric
			// value throws and is only logged. The file name is the tail of the URL, e.g.
			// "a/b/game.apk" gives "game.apk".
			case UPDATE_PACKAPE_MSG: {
				removeCallbacks(checkUpdateRunnable);
				checkingupdate = false;
				final PackageData packageData = (PackageData) msg.obj;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							mDownloaderView.setResCount(1);
							String urlString = packageData.getUrl().toString()
									.trim();
							int size = Integer.valueOf(packageData
									.getDataSize().toString().trim());
							String fileName = getFileNameFromUrl(urlString);
							new FileDownloader(urlString, size, fileName,
									RES_DEST_DIR)
									.start_download((FileDownloader.HttpCallBack) mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			}
			// Clears any leftover counter from an earlier batch and asks the user first; the
			// dialog buttons start gotoDownloadResThread.
			case UPDATE_RES_DOWNLOAD_MSG:
				TCAgent.onEvent(MainActivity.this, "DownloadingRes");
				if (unZipResCounter != 0) {
					unZipResCounter = 0;
				}
				removeCallbacks(checkUpdateRunnable);
				checkingupdate = false;
				mResourceDatas = (ArrayList<ResourceData>) msg.obj;
				showDialog(DIALOG_RES_DOWNLOAD_ID);
				break;
			// Unpacks resources already on the device, one after another on a worker thread.
			case UPDATE_RES_UNZIP_MSG:
				TCAgent.onEvent(MainActivity.this, "UnzipRes");
				removeCallbacks(checkUpdateRunnable);
				checkingupdate = false;
				mUnzipResourceDatas = (ArrayList<ResourceData>) msg.obj;
				// Set before the thread starts so sendUpdatingMsg and updateRunnable already see
				// an unzip in progress.
				setUnzipFlags(true);
				new Thread(new Runnable() {

					@Override
					public void run() {
						int num = mUnzipResourceDatas.size();
						for (int i = 0; i < num; i++) {
							// Free space is checked against the sum of the entry's sub-resource
							// sizes; when it is short, the no-space dialog is posted and the loop
							// moves on to the next entry.
							if (!SDCardSizeUtil
									.isAvaiableSpace(getZipSize(mUnzipResourceDatas
											.get(i)))) {
								onNoAvailableSpace();
							} else {
								String resName = RES_DEST_DIR
										+ mUnzipResourceDatas.get(i).getName()
												.toString().trim();
								if (!checkingupdate) {
									sendUpdatingMsg();
								}
								FileDownloader.unZip(resName, RES_DEST_DIR,
										(FileDownloader.HttpCallBack) mContext);
							}
						}

						// Reports done here only if the unzip flag has already been cleared,
						// through onUnzip, by the time the loop ends.
						if (downloadedFlag && !getUnzipFlags()) {
							Log.d(TAG, "From UPDATE_RES_UNZIP_MSG()");
							Log.i(TAG, "done decompress zip!!!");
							postupdateDoneMsg();
						}
					}
				}).start();

				break;
			// Starts the repeating update hint; posting again while it runs queues another copy of
			// the runnable.
			case UPDATE_RES_UPDATEING_MSG:
				Log.i(TAG, "UPDATE_RES_UPDATEING_MSG");
				post(updateRunnable);
				updatingRes = true;
				break;
			// arg1 carries the byte count from onSocketFileRW. updateRunnable is removed so its
			// hint does not overwrite the downloading hint.
			case UPDATE_DOWNLOADING_MSG:
				removeCallbacks(updateRunnable);
				mDownloaderView.setDownloadSize(msg.arg1);
				mDownloaderView.setProcessId(GTResDownloaderView.HINT_DOWNLOADING);
				mDownloaderView.postInvalidate();
				break;
			// Stops both animations, shows the done hint and schedules the game launch 3000 ms
			// later.
			case UPDATE_DONE_MSG:
				removeCallbacks(checkUpdateRunnable);
				removeCallbacks(updateRunnable);
				updatingRes = false;
				mDownloaderView.setProcessId(GTResDownloaderView.HINT_UPDATE_DONE);
				mDownloaderView.postInvalidate();
				sendEmptyMessageDelayed(UPDATE_START_ACTIVITY_MSG, 3000);
				break;

			case UPDATE_ERROR_MSG:
				removeCallbacks(checkUpdateRunnable);
				removeCallbacks(updateRunnable);
				showDialog(DIALOG_UPDATE_ERR_ID);
				break;
			case UPDATE_DOWNLOAD_FAILED_MSG:
				// After onDestroy the failure dialog is skipped.
				if (!exit) {
					showDialog(DIALOG_DOWNLOAD_FAILED_ID);
				}
				break;
			case UPDATE_START_ACTIVITY_MSG:
				startGame();
				break;
			case UPDATE_NO_AVAILABLE_SDCARD_MSG:
				showDialog(DIALOG_NO_AVAILABLE_SDCARD_ID);
			default:
				break;
			}
		}
	};

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a GameActivity already on the stack instead of stacking a
	 * new one. finish() takes this screen out of the back stack.
	 */
	private void startGame() {
		if (!gameStart && !exit) {
			gameStart = true;
			Intent mainIntent = new Intent(mContext, GameActivity.class);
			mainIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mainIntent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
		}
	}

	/**
	 * mContext must be set before anything else, because the update check and all callbacks cast
	 * it back to this instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		mContext = this;
		gameStart = false;

		// Window features have to be requested before setContentView, which the Android framework
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mDownloaderView = new GTResDownloaderView(mContext);
		setContentView(mDownloaderView);
		new Thread(new Runnable() {
			public void run() {
				if (canceldownload) {
				}
				// The update check runs only when the network is available; otherwise
				// CheckNetState has already shown the no-network dialog.
				if (CheckNetState() == 0) {
					DownloadUtils.checkUpdate((Activity) mContext, mHandler);
				}
			}
		}).run();

		// 添加快捷方式
		SharedPreferences sp = getSharedPreferences("GTSZ2ShortCut", Context.MODE_PRIVATE);
		// The preference defaults to true and is written false right after, so the home-screen
		// shortcut is created only on the first launch.
		boolean isGTShortCut = sp.getBoolean("isGTSZ2ShortCut", true);
		if (isGTShortCut) {
			GTShortCut.createShortCut(this, R.drawable.icon,
					com.jalvalia.zsTP.R.string.gl2jni_activity);
		}
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("isGTSZ2ShortCut", false);
		ed.commit();

	}

	/**
	 * Downloads every entry of mResourceDatas in order on one background thread, and updates the
	 * view's count and current index for each file.
	 */
	private void gotoDownloadResThread() {
		Thread downloadMgr = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Counted before any download starts so onSuccess can tell when the last zip
					// is unpacked, e.g. names a.zip, b.dat, c.ZIP give 2.
					unZipResCounter = getZipNum(mResourceDatas);
					Log.d(TAG, "unZipResCounter ==== " + unZipResCounter);
					int num = mResourceDatas.size();
					mDownloaderView.setResCount(num);

					for (int i = 0; i < num; i++) {
						mDownloaderView.setCurNum(i + 1);
						downloadedFlag = false;// 下载
						// Cancelling takes effect between files; the loop breaks and the updating
						// message is not sent.
						if (canceldownload) {
							break;
						} else {
							String resUrlString = mResourceDatas.get(i)
									.getUrl().toString().trim();
							int resSize = Integer.valueOf(mResourceDatas.get(i)
									.getDataSize().toString().trim());
							String resFileName = mResourceDatas.get(i)
									.getName().toString().trim();

							FileDownloader downlaoder = new FileDownloader(
									resUrlString, resSize, resFileName,
									RES_DEST_DIR);
							downlaoder
									.start_download((FileDownloader.HttpCallBack) mContext);
						}

					}
					downloadedFlag = true;
					// Starts the update animation once the whole batch has been requested.
					if (!canceldownload) {
						Log.d(TAG,
								"-----------下载完毕显示更新画面--------------");
						mHandler.sendEmptyMessage(UPDATE_RES_UPDATEING_MSG);
					}
					// 最后一个包可能在这之前就解压完了
					if (!getUnzipFlags() && unZipResCounter == 0) {
						// If the last zip finished unpacking while downloadedFlag was still false,
						// the unzip thread's own check failed, so completion is reported here
						// instead.
						postupdateDoneMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		downloadMgr.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Clears the cancel and exit flags so an activity that returns to the foreground can download
	 * and start the game again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		setCancelDownload(false);
		exit = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked by the failure handler and by startGame so that nothing is shown or launched
		// after the activity is destroyed.
		exit = true;
		mDownloaderView.onDetachedFromWindow();
	}

	/**
	 * Returns 0 when the network is available, or -1 after showing the no-network dialog.
	 */
	private int CheckNetState() {
		int result = 0;
		if (!UpdateUtils.isNetworkAvailable(this)) {
			showDialog(DIALOG_NO_NETWORK_ID);
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Set by the exit and error dialogs; read by isCancel and by the download loop between files.
	 */
	private boolean canceldownload = false;

	public void setCancelDownload(boolean cancel) {
		Log.d(TAG, "----------setCancelDownload--------------" + cancel);
		canceldownload = cancel;
	}

	@Override
	public void onSetTotalSize(int size) {
		if (size > 0) {
			GTResDownloaderView.setTotalSize(size);
		}

	}

	/**
	 * Called from download threads, so the byte count is handed to the main thread as arg1.
	 */
	public void onSocketFileRW(int bytesWritten) {
		Message msg = new Message();
		msg.what = UPDATE_DOWNLOADING_MSG;
		msg.arg1 = bytesWritten;
		mHandler.sendMessage(msg);
	}

	/**
	 * The failure reason is not inspected; every failure leads to the same dialog.
	 */
	public void onFailed(FileDownloader.FailedReason failedReason) {
		mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_FAILED_MSG);
	}

	public boolean isCancel() {
		return canceldownload;
	}

	/**
	 * Chooses an action by the MIME type from DownloadUtils.getMIMEType: a package archive is
	 * handed to DownloadUtils.installFile, and a zip is unpacked on its own thread. Other types
	 * are ignored. For example, ".../res1.zip" gives tempname "res1.zip".
	 */
	public void onSuccess(final String filepath) {
		if (!checkingupdate) {
			sendUpdatingMsg();
		}
		File file = new File(filepath);
		String type = DownloadUtils.getMIMEType(file);
		Log.d(TAG, "= type = " + type + "         filepath = " + filepath);
		if (type.equals("application/vnd.android.package-archive")) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type);
			PendingIntent.getActivity(mContext, 0, intent, 0);

			if (file.exists()) {

				DownloadUtils.installFile(file, (Activity) mContext);
			}
		} else if (type.equals("application/zip")) {
			String tempname = filepath.substring(
					filepath.lastIndexOf("/") + 1, filepath.length());
			Log.d(TAG, "temp name is " + tempname);
			Log.d(TAG, "onSuccess");
			setUnzipFlags(true);
			sendUpdatingMsg();
			final Runnable unzipTask = new Runnable() {
				@Override
				public void run() {
					// The space check uses the downloaded file's length. On shortage it returns
					// before the counter is decremented, so this file never triggers completion.
					if (!SDCardSizeUtil.isAvaiableSpace(getZipSize(filepath))) {
						onNoAvailableSpace();
						Thread.currentThread().interrupt();
						return;
					}
					setUnzipFlags(true);
					FileDownloader.unZip(filepath, RES_DEST_DIR,
							(FileDownloader.HttpCallBack) mContext);
					// Several unzip threads can finish at the same time, so the decrement is done
					// under the class lock.
					synchronized (MainActivity.class) {
						unZipResCounter = unZipResCounter - 1;
					}
					Log.d(TAG, "onSuccess() unZipResCounter ==== "
							+ unZipResCounter);
					// Only the thread that unpacks the last zip, after the download loop has ended
					// and the unzip flag is cleared, posts done.
					if (downloadedFlag && !getUnzipFlags()
							&& unZipResCounter == 0) {
						Log.d(TAG, "From onSuccess()");
						postupdateDoneMsg();
					}
				}
			};
			Thread unzipThread = new Thread(unzipTask);
			unzipThread.start();
		}
	}

	@Override
	public void onUnzip(boolean unzipping) {
		Log.d(TAG, "onUnzip()");
		setUnzipFlags(unzipping);

		sendUpdatingMsg();
	}

	@Override
	public void onNoAvailableSpace() {
		mHandler.sendEmptyMessage(UPDATE_NO_AVAILABLE_SDCARD_MSG);
	}

	// 为了确保unzipFlag 线程安全
	private synchronized void setUnzipFlags(boolean flags) {
		unzippingFlags = flags;
	}

	private synchronized boolean getUnzipFlags() {
		return unzippingFlags;
	}

	/**
	 * Can be reached from the check timeout, the unzip paths and the download loop; repeats are
	 * absorbed by the gameStart guard in startGame.
	 */
	private void postupdateDoneMsg() {
		Log.d(TAG, "post update done message");
		mHandler.sendEmptyMessage(UPDATE_DONE_MSG);
	}

	/**
	 * Starts the updating animation only when no version check is running, the batch is downloaded
	 * and an unzip is active; in every other state it stops the animation.
	 */
	public void sendUpdatingMsg() {
		if (!checkingupdate && downloadedFlag && getUnzipFlags()) {
			mHandler.sendEmptyMessage(UPDATE_RES_UPDATEING_MSG);
		} else {
			mHandler.removeCallbacks(updateRunnable);
		}
	}

	/**
	 * File.separator is "/" on Android; when the string has none, lastIndexOf gives -1 and the
	 * whole string is returned.
	 */
	public String getFileNameFromUrl(String url) {
		return url.substring(url.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Back is always consumed: during resource updating it shows a wait notice, otherwise an exit
	 * confirmation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (updatingRes) {
				showDialog(DIALOG_RES_UPDATING_EXIT_ID);
			} else {
				showDialog(DIALOG_EXIT_ID);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The framework calls this once per id and caches the dialog, so the setCancelDownload calls
	 * in some cases run only on the first showing; unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog mAlertDialog = null;
		switch (id) {
		// Confirming stops the check animation, cancels downloads, opens the Wi-Fi settings and
		// closes this screen.
		case DIALOG_NO_NETWORK_ID: {
			mAlertDialog = (new AlertDialog.Builder(this))
					.setTitle("神战")
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setMessage("网络状态不可用，请设置网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									mHandler.removeCallbacks(checkUpdateRunnable);
									setCancelDownload(true);
									startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));
									finish();
								}
							}).create();
		}
			break;

		case DIALOG_NO_AVAILABLE_SDCARD_ID: {
			// Cancels downloads as soon as the dialog is built, before the user answers.
			setCancelDownload(true);
			mAlertDialog = (new AlertDialog.Builder(this))
					.setTitle("神战")
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setMessage("手机空间不足，请清除手机上多余的应用，再重新安装游戏")
					.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 直接退出
									finish();
								}
							}).create();
		}
			break;
		// The negative button has no listener, so choosing it only dismisses the dialog and the
		// update continues.
		case DIALOG_EXIT_ID: {
			mAlertDialog = (new AlertDialog.Builder(mContext))
					.setTitle("神战")
					.setIcon(R.drawable.icon)
					.setMessage("您真的舍得退出吗？")
					.setPositiveButton("暂时离开而已",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 直接退出
									setCancelDownload(true);
									finish();
								}
							}).setNegativeButton("不小心点错了", null).create();
		}
			break;

		case DIALOG_DOWNLOAD_FAILED_ID: {
			// Cancels remaining downloads as the dialog is built; the only button closes the
			// screen.
			setCancelDownload(true);
			mAlertDialog = (new AlertDialog.Builder(this))
					.setTitle("神战")
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setMessage("网络异常,请进入设置,检查Wifi或3G信号是否正常！")
					.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									mHandler.removeCallbacks(updateRunnable);
									finish();
								}
							}).create();
			break;
		}
		case DIALOG_UPDATE_ERR_ID: {

			mAlertDialog = (new AlertDialog.Builder(mContext))
					.setTitle("神战")
					.setIcon(R.drawable.icon)
					.setMessage("网络异常,请检查手机是否能正常上网或拔掉USB数据线再进入游戏")
					.setCancelable(false)
					.setPositiveButton("退出游戏",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// 直接退出
									setCancelDownload(true);
									finish();
								}
							}).create();
			break;
		}

		// First-run choice: continue starts gotoDownloadResThread, and the neutral button switches
		// to the manual-download instructions.
		case DIALOG_RES_DOWNLOAD_ID: {
			mAlertDialog = (new AlertDialog.Builder(this))
					.setTitle("资源包下载")
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setMessage(
							"您是第一次开启神战，需要下载资源包，建议您在WIFI环境下下载，支持断点续传,您也可以通过电脑下载数据包,请耐心等待,精彩即将呈现...")
					.setPositiveButton("继续下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoDownloadResThread();
								}
							})
					.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNeutralButton("电脑下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showDialog(DIALOG_RES_PC_DOWNLOAD_ID);
								}
							}).create();
			break;
		}
		// Lists four archives to fetch on a computer and place at the storage root; the positive
		// button still allows downloading on the phone.
		case DIALOG_RES_PC_DOWNLOAD_ID: {
			mAlertDialog = (new AlertDialog.Builder(this))
					.setTitle("电脑安装方法")
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setMessage(
							"为了提升解压速度，对资源包进行了分解，请通过浏览器下载下面4个压缩包:\n"
									+ "第1个包下载地址： "
									+ "http://res.gamehost.example/szv23/com.jalvalia.zs1.zip"
									+ "，\n"
									+ "第2个包下载地址： "
									+ "http://res.gamehost.example/szv23/com.jalvalia.zs2.zip"
									+ "，\n"
									+ "第3个包下载地址： "
									+ "http://res.gamehost.example/szv23/com.jalvalia.zs3.zip"
									+ "，\n"
									+ "第4个包下载地址： "
									+ "http://res.gamehost.example/szv23/com.jalvalia.zs4.zip"
									+ "，\n下载完后将4个压缩包存放到手机SD卡的根目录下（无需解压），再运行游戏就会自动找到资源包了。如果找不到资源包请检查资源包的位置是否正确。")
					.setPositiveButton("手机下载",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									gotoDownloadResThread();
								}
							})
					.setNegativeButton("退出游戏",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			break;
		}
		// Shown by the back key while unpacking; it only dismisses, so the update keeps running.
		case DIALOG_RES_UPDATING_EXIT_ID: {
			mAlertDialog = (new AlertDialog.Builder(this))
					.setTitle("神战")
					.setIcon(R.drawable.icon)
					.setCancelable(false)
					.setMessage("已下载完，正在解压中，请耐心等待，精彩马上开始...")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							}).create();
			break;
		}
		default:
			break;
		}
		return mAlertDialog;
	}

	/**
	 * Adds up the sub-resource sizes, which are parsed from text; for example "100" and "250" give
	 * 350, and an empty list gives 0.
	 */
	public int getZipSize(ResourceData unzipResourceDatas) {
		ArrayList<SubResourceData> mSubResourceDatas = unzipResourceDatas
				.getSubResDatas();
		int size = 0;
		int len = mSubResourceDatas.size();
		for (int i = 0; i < len; i++) {
			size += Integer.valueOf(mSubResourceDatas.get(i).getDataSize()
					.toString().trim());
		}
		return size;
	}

	/**
	 * Returns 0 for a missing file; the long length is cast to int.
	 */
	public int getZipSize(String filepath) {
		File f = new File(filepath);
		int filelength = 0;
		if (f.exists()) {
			filelength = (int) f.length();
		}
		return filelength;

	}

	/**
	 * Counts entries whose names have a zip extension, ignoring case.
	 */
	private int getZipNum(ArrayList<ResourceData> mResourceDatas) {
		int zipNum = 0;
		int resNum = mResourceDatas.size();
		for (int i = 0; i < resNum; i++) {
			String filename = mResourceDatas.get(i).getName().toString().trim();
			Log.d(TAG, "file name  === " + filename);
			if (isFileZipType(filename)) {
				zipNum++;
			}
		}
		return zipNum;
	}

	/**
	 * Takes the text after the last dot: "pack.ZIP" gives true, and a name with no dot is compared
	 * whole, so "zip" also gives true.
	 */
	private boolean isFileZipType(String filename) {
		String ext = filename.substring(filename.lastIndexOf(".") + 1,
				filename.length()).toLowerCase();
		if (ext.equals("zip")) {
			return true;
		}
		return false;
	}
}

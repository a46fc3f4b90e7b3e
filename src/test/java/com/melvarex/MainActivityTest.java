/*
 * Covers the update launcher against a local HTTP server whose web root is a temporary folder. The
 * tests cover the version check, APK download and install, resumable pack download, unpacking into
 * UpdaterGlobalVar.DIR_PATH, the dialogs for no network, no space, a cut-off download and an
 * unreachable server, Back handling, and the one-time shortcut. setUp resets MainActivity's static
 * flags and empties the resource folder, because both outlive a launch, and registers ample free
 * space. pack seeds each zip's content with the pack name, so assertUnzipped can rebuild the
 * expected bytes. Lower-level tests call FileDownloader, DownloadUtils and SDCardSizeUtil
 * directly, with Recorder logging their callbacks.
 */
package com.melvarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.jalvalia.zsTP.GameActivity;
import com.jalvalia.zsTP.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	private File www;
	private final File dir = new File(UpdaterGlobalVar.DIR_PATH);

	@Before
	public void setUp() throws Exception {
		// Served files live in a subfolder named after the host that the update URLs use, under
		// the server's root.
		www = tmp.newFolder("updates.example");
		server = TestHost.startServer(tmp.getRoot());
		// Large block counts on the root path let space checks pass unless a test lowers them.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		// Gives the launcher's raw music a 1000 ms duration so the shadow media player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.jalvalia.zsTP/" + R.raw.feng_hua_men),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the launcher's statics outlive an activity, as in one process
		for (String name : new String[] { "gameStart", "exit", "updatingRes", "unzippingFlags" }) {
			Field f = MainActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, false);
		}
		// Each test starts with an empty resource folder: no version file and no leftover packs.
		delete(dir);
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void noNetworkShowsLoadingScreenAndNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the offline case is produced.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity a = launch();
		assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof GTResDownloaderView);
		AlertDialog d = dialogSaying("网络状态不可用，请设置网络连接");
		click(d, AlertDialog.BUTTON_POSITIVE);
		// The positive button opens Wi-Fi settings and finishes the launcher.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void upToDateStartsTheGame() throws Exception {
		// The pack's version equals the local one and only a 2.3 APK is served, so the game starts
		// with nothing to update.
		pack("com.jalvalia.zs1.zip", "00000006");
		Files.write(new File(www, "com.jalvalia.zs_2.3.apk").toPath(), random(1000, 1));
		Files.write(new File(dir, "res_version.txt").toPath(), "00000006".getBytes());
		MainActivity a = launch();
		assertEquals(GameActivity.class.getName(), started(a).getComponent().getClassName());
		// the answer, not the check's give-up after 99 turns, ended the check
		assertTrue(intField(a, "checkCounter") < 99);
		// mProcessId is static, so it is read through intField with null.
		assertEquals(GTResDownloaderView.HINT_UPDATE_DONE, intField(null, "mProcessId"));
		// started again in the same process
		assertEquals(GameActivity.class.getName(), started(launch()).getComponent().getClassName());
	}

	@Test
	public void newerApkIsDownloadedAndInstalled() throws Exception {
		byte[] apk = random(50000, 2);
		Files.write(new File(www, "com.jalvalia.zs_2.4.apk").toPath(), apk);
		pack("com.jalvalia.zs1.zip", "00000007");
		MainActivity a = launch();
		// With a 2.4 APK served, the first start is the install view, not the game.
		Intent install = started(a);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's file path must hold exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The counter is static and set from the download thread, so this polls until it reaches
		// the full size.
		TestHost.waitFor(() -> GTResDownloaderView.mDownloadedSize == apk.length, 20000);
	}

	@Test
	public void packsAreDownloadedThenUnzipped() throws Exception {
		byte[] first = pack("com.jalvalia.zs1.zip", null);
		pack("com.jalvalia.zs2.zip", "00000007");
		// Half of the first pack is already local, so its download resumes from the middle.
		Files.write(new File(dir, "com.jalvalia.zs1.zip").toPath(), Arrays.copyOf(first, first.length / 2));
		MainActivity a = launch();
		AlertDialog d = dialogSaying("支持断点续传");
		assertEquals("资源包下载", shadowOf(d).getTitle());
		// Neutral leads to a second dialog; accepting that one still ends with both packs fetched
		// and unpacked and the game started.
		click(d, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog pc = dialogSaying("存放到手机SD卡的根目录下");
		click(pc, AlertDialog.BUTTON_POSITIVE);
		assertEquals(GameActivity.class.getName(), started(a).getComponent().getClassName());
		assertUnzipped("com.jalvalia.zs1.zip", "com.jalvalia.zs2.zip");
		// The counter ends at the size of the last pack fetched, not at the total.
		assertEquals(new File(www, "com.jalvalia.zs2.zip").length(), GTResDownloaderView.mDownloadedSize);
	}

	@Test
	public void packsOnTheCardAreOnlyUnzipped() throws Exception {
		byte[] first = pack("com.jalvalia.zs1.zip", null);
		byte[] second = pack("com.jalvalia.zs2.zip", "00000007");
		// The first pack is complete locally; the second exists only at the card's root.
		Files.write(new File(dir, "com.jalvalia.zs1.zip").toPath(), first);
		// copied by PC to the card's root
		Files.write(new File(Environment.getExternalStorageDirectory(), "com.jalvalia.zs2.zip").toPath(), second);
		MainActivity a = launch();
		assertEquals(GameActivity.class.getName(), started(a).getComponent().getClassName());
		// No dialog at all means no download was offered.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertUnzipped("com.jalvalia.zs1.zip", "com.jalvalia.zs2.zip");
		// The card-root copy is removed once it has been unpacked.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "com.jalvalia.zs2.zip").exists());
	}

	@Test
	public void noSpaceCutOffAndUnreachableServerShowTheirDialogs() throws Exception {
		pack("com.jalvalia.zs1.zip", "00000007");
		// Ten available 4096-byte blocks give 40960 bytes, less than a pack holding 300000 random
		// bytes.
		ShadowStatFs.registerStats("/", 100, 10, 10);
		launch();
		click(dialogSaying("支持断点续传"), AlertDialog.BUTTON_POSITIVE);
		dialogSaying("手机空间不足");

		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		launch();
		AlertDialog d = dialogSaying("支持断点续传");
		// the served pack is cut short after the answer gave its size
		File served = new File(www, "com.jalvalia.zs1.zip");
		// The size was already answered, so truncating to 20000 bytes makes the download end
		// short, which is reported as a network failure.
		Files.write(served.toPath(), Arrays.copyOf(Files.readAllBytes(served.toPath()), 20000));
		click(d, AlertDialog.BUTTON_POSITIVE);
		dialogSaying("网络异常,请进入设置,检查Wifi或3G信号是否正常！");

		// With the server down, the check itself fails and gives the third dialog.
		server.stop();
		launch();
		dialogSaying("网络异常,请检查手机是否能正常上网或拔掉USB数据线再进入游戏");
	}

	@Test
	public void backAsksToWaitWhileUnzippingOrToExit() throws Exception {
		// The pack is already local, so the launch goes straight to unpacking.
		Files.write(new File(dir, "com.jalvalia.zs1.zip").toPath(), pack("com.jalvalia.zs1.zip", "00000007"));
		// not setup(): its idle may run a small pack's whole unzip before Back
		MainActivity b = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		Field updating = MainActivity.class.getDeclaredField("updatingRes");
		updating.setAccessible(true);
		// The 20-second cap ends the loop if the flag is never set; the dialog wait then fails
		// instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		// one main-looper task at a time, so that Back comes before the unzip's done message
		while (!updating.getBoolean(null) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			// Gives the background work time between main-looper tasks.
			Thread.sleep(5);
		}
		back(b);
		dialogSaying("已下载完，正在解压中");
		// While unpacking, Back only warns and the activity stays.
		assertFalse(b.isFinishing());
		// unzipped, then the game: nothing of this launch is left to race the next
		started(b);

		// The pack is now unpacked with the served version, so Back on this launch offers exit
		// instead.
		MainActivity a = launch();
		back(a);
		assertFalse(a.isFinishing());
		click(dialogSaying("您真的舍得退出吗？"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// an updating message after the unzip ended stops its own progress loop
		Field loop = MainActivity.class.getDeclaredField("updateRunnable");
		loop.setAccessible(true);
		a.mHandler.sendEmptyMessage(MainActivity.UPDATE_RES_UPDATEING_MSG);
		shadowOf(Looper.getMainLooper()).idle();
		// hasCallbacks checks for the exact Runnable instance read from the field.
		assertFalse(a.mHandler.hasCallbacks((Runnable) loop.get(a)));
	}

	@Test
	public void shortcutIsMadeOnce() {
		launch();
		// Both launches run in one process; the shortcut broadcasts are counted across both.
		launch();
		List<Intent> made = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				made.add(i);
			}
		}
		assertEquals(1, made.size());
		assertEquals("神战", made.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent start = made.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut reopens the launcher, not the game.
		assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void downloaderResumesUnzipsAndReportsFailures() throws Exception {
		byte[] data = random(100000, 3);
		Files.write(new File(www, "f.bin").toPath(), data);
		File local = new File(dir, "f.bin");
		// 60000 of the 100000 bytes are already local, so only the rest is requested.
		Files.write(local.toPath(), Arrays.copyOf(data, 60000));
		Recorder r = new Recorder();
		new FileDownloader("http://updates.example/f.bin", data.length, "f.bin", dir.getPath()).start_download(r);
		// The second event must report a count from 60000 to 69999, which shows the download
		// started from the local length.
		assertTrue(r.events.get(1), r.events.get(1).matches("rw 6\\d{4}"));
		assertEquals("success " + local.getPath(), r.last());
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));

		// a size the server does not have: the download stops short
		r = new Recorder();
		new FileDownloader("http://updates.example/f.bin", data.length + 10, "g.bin", dir.getPath()).start_download(r);
		assertEquals("failed NETWORK_ERROR", r.last());
		r = new Recorder();
		new FileDownloader("http://updates.example/none.bin", 10, "none.bin", dir.getPath()).start_download(r);
		assertEquals("failed HTTP_ERROR", r.last());
		ShadowStatFs.registerStats("/", 10, 2, 2);
		// Blocks are 4096 bytes, so 2 available blocks give 8192 bytes: 8192 fits and 8193 does
		// not.
		assertTrue(SDCardSizeUtil.isAvaiableSpace(8192) && !SDCardSizeUtil.isAvaiableSpace(8193));
		r = new Recorder();
		new FileDownloader("http://updates.example/f.bin", data.length, "h.bin", dir.getPath()).start_download(r);
		// With 8192 bytes free, the 100000-byte download reports no space instead of running.
		assertEquals("no space", r.last());

		File zip = new File(dir, "p.zip");
		Files.write(zip.toPath(), pack("p.zip", "00000009"));
		r = new Recorder();
		FileDownloader.unZip(zip.getPath(), dir.getPath(), r);
		// unZip signals its start with onUnzip(true) and its end with onUnzip(false).
		assertEquals(Arrays.asList("unzip true", "unzip false"), r.events);
		assertUnzipped("p.zip");
		// The pack's res_version.txt lands in dir as the local version.
		assertEquals("00000009", new String(Files.readAllBytes(new File(dir, "res_version.txt").toPath())));
		// a broken pack is dropped so that it is fetched again
		Files.write(zip.toPath(), random(100, 4));
		FileDownloader.unZip(zip.getPath(), dir.getPath(), r);
		assertFalse(zip.exists());

		assertEquals("application/zip", DownloadUtils.getMIMEType(new File("a.ZIP")));
		assertEquals("*/*", DownloadUtils.getMIMEType(new File("a.txt")));
	}

	@Test
	public void updateCheckPrefersTheApkAndFailsWithoutAnswer() throws Exception {
		Files.write(new File(www, "com.jalvalia.zs_2.10.apk").toPath(), random(3000, 5));
		pack("com.jalvalia.zs1.zip", "00000007");
		Message m = check();
		assertEquals(MainActivity.UPDATE_PACKAPE_MSG, m.what);
		// With both an APK and a newer pack served, the check answers with the APK's URL and its
		// size as a string.
		assertEquals("http://updates.example/com.jalvalia.zs_2.10.apk", ((PackageData) m.obj).getUrl());
		assertEquals("3000", ((PackageData) m.obj).getDataSize());
		// Deleting the served folder leaves nothing to answer, so the check reports
		// UPDATE_ERROR_MSG.
		delete(www);
		assertEquals(MainActivity.UPDATE_ERROR_MSG, check().what);
	}

	private static Message check() {
		final List<Message> got = new ArrayList<Message>();
		// UPDATE_CHECK_MSG progress messages are skipped, so the first message kept is the check's
		// result.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != MainActivity.UPDATE_CHECK_MSG) {
					// Message.obtain copies the message because the looper recycles the original
					// after handleMessage.
					got.add(Message.obtain(msg));
				}
			}
		};
		DownloadUtils.checkUpdate(null, h);
		TestHost.waitFor(() -> !got.isEmpty(), 20000);
		return got.get(0);
	}

	/**
	 * Logs each callback in order as a short string, so tests can assert on the sequence or the
	 * last event; isCancel returns false so downloads run to the end.
	 */
	static class Recorder implements FileDownloader.HttpCallBack {
		final List<String> events = new ArrayList<String>();

		public void onSetTotalSize(int size) {
			events.add("total " + size);
		}

		public void onSocketFileRW(int bytesWritten) {
			events.add("rw " + bytesWritten);
		}

		public void onFailed(FileDownloader.FailedReason failedReason) {
			events.add("failed " + failedReason);
		}

		public boolean isCancel() {
			return false;
		}

		public void onSuccess(String filepath) {
			events.add("success " + filepath);
		}

		public void onUnzip(boolean unzipping) {
			events.add("unzip " + unzipping);
		}

		public void onNoAvailableSpace() {
			events.add("no space");
		}

		String last() {
			return events.get(events.size() - 1);
		}
	}

	private static MainActivity launch() {
		// setup() creates, starts and resumes the activity, then idles the main looper.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling after the click runs whatever the button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static Intent started(Activity a) {
		// 30 seconds, because starts follow downloads and unzips on background threads.
		TestHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
		return shadowOf(a).getNextStartedActivity();
	}

	private static AlertDialog dialogSaying(String text) {
		TestHost.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest dialog that is showing counts, so an earlier dialog with the same
			// text is not matched.
			return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(text);
		}, 30000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int intField(Object o, String name) throws Exception {
		// A null object means a static field of GTResDownloaderView.
		Field f = (o == null ? GTResDownloaderView.class : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	private static byte[] random(int n, long seed) {
		byte[] b = new byte[n];
		// A seeded Random gives repeatable bytes, so the same seed rebuilds the expected content.
		new Random(seed).nextBytes(b);
		return b;
	}

	/** A pack served by the update server: res/<name>.dat of random bytes, and res_version.txt if version. */
	private byte[] pack(String name, String version) throws IOException {
		File f = new File(www, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
		zip.putNextEntry(new ZipEntry("res/" + name + ".dat"));
		// Seeding with name.hashCode lets assertUnzipped rebuild the bytes from the name alone;
		// random bytes barely compress, so the zip stays above 300000 bytes.
		zip.write(random(300000, name.hashCode()));
		if (version != null) {
			zip.putNextEntry(new ZipEntry("res_version.txt"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
		}
		zip.close();
		// Returns the zip's bytes so tests can place all or part of them locally.
		return Files.readAllBytes(f.toPath());
	}

	private void assertUnzipped(String... names) throws IOException {
		for (String name : names) {
			assertArrayEquals(random(300000, name.hashCode()), Files.readAllBytes(new File(dir, "res/" + name + ".dat").toPath()));
			// A pack that has been unpacked must no longer remain in dir.
			assertFalse(new File(dir, name).exists());
		}
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		// Children go first, since File.delete fails on a non-empty directory.
		f.delete();
	}
}

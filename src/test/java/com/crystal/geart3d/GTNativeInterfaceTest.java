/*
 * Robolectric tests with native graphics of GTNativeInterface's engine-facing calls, each made on
 * the GL thread through GameScreen.onGl as the engine makes it. They cover font bitmaps (wrapping,
 * line breaks, alignment, measured size), string encoding conversion, music and WAV sound with
 * volume, device and time data, and alerts. They also cover text fields and pickers over the GL
 * view, web views, the input window, the clipboard, opening URLs, login, pay, and version and
 * platform-centre calls. Engine callbacks are read back with engineCall or engineGot, and views
 * lists the GameScreen layout's direct children of one class.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.method.PasswordTransformationMethod;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.IxvaNor.TpPayPlatformActivity;
import com.IxvaNor.TpSSO;
import com.jalvalia.zsTP.GameGlobalVar;
import com.jalvalia.zsTP.R;
import com.jalvalia.zsTP.TpEditText;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine's requests, made on GTNativeInterface from the GL thread as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GTNativeInterfaceTest {
	@Test
	public void textBitmapsAreWrappedAlignedAndMeasured() throws Exception {
		GameScreen g = new GameScreen();
		GTNativeInterface e = g.engine;
		File font = File.createTempFile("font", ".ttf");
		// The font is copied from test resources to a temporary file, because the engine loads
		// fonts by path.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/DroidSansMono.ttf")) {
			Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Typeface mono = g.onGl(() -> e.GEFontManagerCreateMyFont(font.getPath()));
		// The assert shows that loading the font removes its file.
		assertFalse(font.exists());
		// A system font is looked up by family name.
		assertNotNull(g.onGl(() -> e.GEFontManagerCreateSystemFont("serif")));
		Paint p = new Paint();
		p.setTypeface(mono);
		p.setTextSize(20);
		g.onGl(() -> {
			int[] one = new int[2], two = new int[2], size = new int[2], lines = new int[2], crlf = new int[2];
			// The width is "abc" measured in this font plus 1, so exactly three monospace letters
			// fit. The second entry, 0, is overwritten with the height.
			int[] wrapped = { (int) p.measureText("abc") + 1, 0 };
			// Format 1 draws the text and writes its size, width then height, into one.
			e.GEFontManagerCreateFontItem(mono, "abc", 20, 1, one);
			// With 0x200, the returned array has a single element, yet the size written matches
			// format 1.
			assertEquals(1, e.GEFontManagerCreateFontItem(mono, "abc", 20, 0x200, size).length);
			assertArrayEquals(one, size);
			e.GEFontManagerCreateFontItem(mono, "abc\nabc", 20, 1, two);
			// A second line keeps the width and adds 20 pixels of height at size 20.
			assertArrayEquals(new int[] { one[0], one[1] + 20 }, two);
			// wrapping at three letters' width draws what three lines do; CRLF is one break
			int[] byLines = e.GEFontManagerCreateFontItem(mono, "abc\ndef\ng", 20, 1, lines);
			// 0x81 adds 0x80 to format 1, and with it the first entry passed in is read as the
			// wrap width. The wrapped text draws exactly what "abc", "def", "g" on three lines do.
			assertArrayEquals(byLines, e.GEFontManagerCreateFontItem(mono, "abcdefg", 20, 0x81, wrapped));
			// After the call, the wrapped size equals the three-line size.
			assertArrayEquals(lines, wrapped);
			// "\r\n" and a lone "\r" each break one line.
			assertArrayEquals(byLines, e.GEFontManagerCreateFontItem(mono, "abc\r\ndef\rg", 20, 1, crlf));
			// a wrap width under one letter's puts each letter on a line; no ink is 0 by 0
			int[] narrow = { 5, 0 }, blank = { 5, 0 };
			// Narrow wrapping still gives one letter per line, never an empty line.
			assertArrayEquals(e.GEFontManagerCreateFontItem(mono, "a\nb", 20, 1, two), e.GEFontManagerCreateFontItem(mono, "ab", 20, 0x81, narrow));
			assertArrayEquals(two, narrow);
			e.GEFontManagerCreateFontItem(mono, " ", 20, 1, blank);
			// A space has no ink, so its size comes back as 0 by 0.
			assertArrayEquals(new int[2], blank);
			// the one-letter first line lies left, right or centred over the three-letter one
			assertArrayEquals(new int[] { 0, 8 }, inkOfFirstRows(e, mono, 1));
			assertArrayEquals(new int[] { 24, 32 }, inkOfFirstRows(e, mono, 2));
			assertArrayEquals(new int[] { 12, 20 }, inkOfFirstRows(e, mono, 4));
			return null;
		});
	}

	/**
	 * Returns the leftmost and rightmost columns with ink in the first 8 pixel rows. It starts
	 * from width and -1, so a blank area gives [width, -1].
	 */
	private static int[] inkOfFirstRows(GTNativeInterface e, Typeface mono, int format) {
		int[] wh = new int[2];
		int[] px = e.GEFontManagerCreateFontItem(mono, "a\nabc", 20, format, wh);
		int[] ink = { wh[0], -1 };
		// The first 8 rows lie within the first line, where only the lone "a" is drawn.
		for (int i = 0; i < 8 * wh[0]; i++) {
			if (px[i] != 0) {
				ink[0] = Math.min(ink[0], i % wh[0]);
				ink[1] = Math.max(ink[1], i % wh[0]);
			}
		}
		return ink;
	}

	@Test
	public void encodingsConvert() throws Exception {
		GameScreen g = new GameScreen();
		byte[] gb = "神战".getBytes("gb2312");
		// From these three cases, 0 is GB2312, 1 is UTF-8 and 2 is UTF-16; the second argument is
		// the source encoding and the third the target.
		assertArrayEquals("神战".getBytes("utf-8"), g.onGl(() -> g.engine.GEStringStringConvert(gb, 0, 1)));
		// Java's "utf-16" bytes begin with a byte-order mark, so the engine's UTF-16 output must
		// include it too.
		assertArrayEquals("神战".getBytes("utf-16"), g.onGl(() -> g.engine.GEStringStringConvert("神战".getBytes("utf-8"), 1, 2)));
		assertArrayEquals(gb, g.onGl(() -> g.engine.GEStringStringConvert("神战".getBytes("utf-16"), 2, 0)));
	}

	@Test
	public void musicFromAFileSoundFromWavBytesAndVolume() throws Exception {
		GameScreen g = new GameScreen();
		GTNativeInterface e = g.engine;
		File music = File.createTempFile("music", ".ogg");
		try (InputStream in = g.activity.getResources().openRawResource(R.raw.feng_hua_men)) {
			Files.copy(in, music.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The shadow player only prepares sources it has media info for; this gives the file a
		// 60-second duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer mp = g.onGl(() -> e.GEAudioManagerMediaPlayerCreate(music.getPath()));
		// As with fonts, the music file is removed once the player is created.
		assertFalse(music.exists());
		// Music is created looping.
		assertTrue(mp.isLooping());
		g.onGl(() -> e.GEAudioManagerMediaPlayerPlay(mp));
		assertTrue(g.onGl(() -> e.GEAudioManagerMediaPlayerIsPlaying(mp)));
		g.onGl(() -> e.GEAudioManagerMediaPlayerPause(mp));
		assertFalse(g.onGl(() -> e.GEAudioManagerMediaPlayerIsPlaying(mp)));

		List<byte[]> written = new ArrayList<>();
		// The listener collects each block written to any AudioTrack.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));
		int[] info = new int[1];
		AudioTrack t = g.onGl(() -> e.GEAudioManagerAudioTrackCreate(wav(2, 22050, 16, 400), info));
		// 400 data bytes of 16-bit stereo are 4 bytes per frame, so 100 frames are reported.
		assertEquals(100, info[0]);
		assertEquals(22050, t.getSampleRate());
		assertEquals(2, t.getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, t.getAudioFormat());
		// The whole data chunk, without the 44-byte header, is written when the track is created.
		assertArrayEquals(new byte[400], written.get(0));
		g.onGl(() -> e.GEAudioManagerAudioTrackPlay(t));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, (int) g.onGl(() -> e.GEAudioManagerAudioTrackGetPlayState(t)));
		g.onGl(() -> e.GEAudioManagerAudioTrackStop(t));
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, (int) g.onGl(() -> e.GEAudioManagerAudioTrackGetPlayState(t)));
		AudioTrack mono = g.onGl(() -> e.GEAudioManagerAudioTrackCreate(wav(1, 8000, 8, 300), info));
		// 8-bit mono is 1 byte per frame, so 300 bytes give 300 frames.
		assertEquals(300, info[0]);
		assertEquals(1, mono.getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, mono.getAudioFormat());

		AudioManager am = (AudioManager) g.activity.getSystemService(Context.AUDIO_SERVICE);
		g.onGl(() -> e.GEAudioManagerSetVolume(0.5f));
		// 0.5 sets the music stream to half its maximum, rounded down by integer division.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** A WAV file: its 44-byte header (little-endian) and len bytes of silence. */
	private static byte[] wav(int channels, int rate, int bits, int len) {
		// Bytes per frame: channels times bytes per sample.
		int align = channels * bits / 8;
		ByteBuffer b = ByteBuffer.allocate(44 + len).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus the 8 bytes of "RIFF" and the size field: 36 +
		// len.
		b.put("RIFF".getBytes()).putInt(36 + len).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16);
		// Format 1 is PCM; the byte rate is rate times bytes per frame.
		b.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * align).putShort((short) align).putShort((short) bits);
		// The data chunk announces len bytes, and the buffer's zeros supply them as silence.
		b.put("data".getBytes()).putInt(len);
		return b.array();
	}

	@Test
	public void deviceAppAndTimeInformation() throws Exception {
		GameScreen g = new GameScreen();
		GTNativeInterface e = g.engine;
		WifiManager wifi = (WifiManager) g.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null); // Wi-Fi off
		// With no MAC address, the engine gets an empty string.
		assertEquals("", g.onGl(() -> e.PlatformAPIGetWifiMacAddress()));
		shadowOf(wifi.getConnectionInfo()).setMacAddress("0a:1b:2c:3d:4e:5f");
		// Colons are removed and the hex is upper-cased.
		assertEquals("0A1B2C3D4E5F", g.onGl(() -> e.PlatformAPIGetWifiMacAddress()));
		assertEquals("2.3", g.onGl(() -> e.PlatformAPIGetAppVersion()));
		assertEquals("com.jalvalia.zsTP", g.onGl(() -> e.PlatformAPIGetBundleID()));
		assertEquals(Build.MODEL, g.onGl(() -> e.PlatformAPIGetDeviceName()));
		assertEquals(Build.VERSION.RELEASE, g.onGl(() -> e.PlatformAPIGetSystemVersion()));
		// The shadow clock is set to real time so that the engine and the Calendar below agree.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock
		Calendar now = Calendar.getInstance();
		int[] t = g.onGl(() -> new int[] { e.GetTimeYear(), e.GetTimeMonth(), e.GetTimeDay(), e.GetTimeTotalSec() });
		// The month is compared as Calendar gives it, counting from 0.
		assertArrayEquals(new int[] { now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) },
				new int[] { t[0], t[1], t[2] });
		// Total seconds since the epoch must be within 60 seconds of now.
		assertEquals(System.currentTimeMillis() / 1000, t[3], 60);
	}

	@Test
	public void alertShowsTheEnginesStrings() throws Exception {
		GameScreen g = new GameScreen();
		// The array holds title, message and button text, in that order.
		g.onGl(() -> g.engine.PlatformAPIPopAlertView(new String[] { "提示", "背包已满", "知道了" }));
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("提示", d.getTitle());
		assertEquals("背包已满", d.getMessage());
		// Button -1 is the dialog's positive button.
		assertEquals("知道了", ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText());
	}

	@Test
	public void textFieldsOverTheGlView() throws Exception {
		GameScreen g = new GameScreen();
		GTNativeInterface e = g.engine;
		// the handshake: false until the UI thread has answered, then the GL thread may wait on it
		assertFalse(g.onGl(() -> e.GETextFieldCanCreate()));
		assertTrue(g.onGl(() -> e.GETextFieldCanCreate()));
		g.onGl(() -> {
			// The field gets id 1; the asserts below show what this call and the setters produce.
			e.GETextFieldCreate(1, 10, 20, 200, 40, 4, 0, 2);
			e.GETextFieldSetText(1, "123");
			// The colour's low byte 0x80 becomes alpha, so 0xFF000080 is shown as 0x80FF0000.
			e.GETextFieldSetTextColor(1, 0xFF000080);
			e.GETextFieldSetFontSize(1, 24);
			e.GETextFieldSetSecureTextEntry(1, true);
			// Setting the position moves the margins to 30 and 50 and keeps the size.
			e.GETextFieldSetPosition(1, 30, 50);
		});
		TpEditText f = views(g, TpEditText.class).get(0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) f.getLayoutParams();
		assertArrayEquals(new int[] { 30, 50, 200, 40 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
		assertEquals(0x80FF0000, f.getCurrentTextColor());
		assertEquals(24f, f.getTextSize(), 0);
		assertTrue(f.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(InputType.TYPE_CLASS_NUMBER, f.getInputType() & InputType.TYPE_MASK_CLASS);
		assertEquals(Gravity.RIGHT, f.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		g.onGl(() -> e.GETextFieldHide(1, true));
		assertEquals(View.INVISIBLE, f.getVisibility());
		g.onGl(() -> {
			e.GETextFieldHide(1, false);
			e.GETextFieldEdit(1, true);
		});
		assertTrue(g.onGl(() -> e.GETextFieldIsEditing(1)));
		// Text typed into the view is what GETextFieldGetText reads back.
		f.setText("4567"); // the player types
		assertEquals("4567", g.onGl(() -> e.GETextFieldGetText(1)));
		g.onGl(() -> e.GETextFieldEdit(1, false));
		assertFalse(g.onGl(() -> e.GETextFieldIsEditing(1)));
		g.onGl(() -> {
			e.GETextFieldCreate(2, true);
			// The float rectangle is truncated to whole pixels: 5.5 becomes 5.
			e.GETextFieldSetRect(2, 5.5f, 6f, 100f, 80f);
			// Releasing field 1 removes its view, so only field 2 remains.
			e.GETextFieldRelease(1);
		});
		f = views(g, TpEditText.class).get(0);
		lp = (RelativeLayout.LayoutParams) f.getLayoutParams();
		assertEquals(1, views(g, TpEditText.class).size());
		assertArrayEquals(new int[] { 5, 6, 100, 80 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
		assertTrue((f.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
	}

	@Test
	public void pickerSelectsAndAnswersItsRow() throws Exception {
		GameScreen g = new GameScreen();
		GTNativeInterface e = g.engine;
		g.onGl(() -> e.GEPickerViewCreate(3, new String[][] { { "一区", "二区", "三区" } }, "确定"));
		LinearLayout picker = views(g, LinearLayout.class).get(0);
		// Child 0 of the picker is the confirm button, and child 1 holds the row list.
		ListView rows = (ListView) ((LinearLayout) picker.getChildAt(1)).getChildAt(0);
		assertEquals("三区", rows.getAdapter().getItem(2));
		// A new picker starts at row 0.
		assertEquals(0, (int) g.onGl(() -> e.GEPickerViewSelected(3)));
		g.onGl(() -> e.GEPickerViewSelect(3, 2));
		assertEquals(2, (int) g.onGl(() -> e.GEPickerViewSelected(3)));
		// A tap by the player on row 1 overrides the row the engine selected.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1); // the player picks 二区
		assertEquals(1, (int) g.onGl(() -> e.GEPickerViewSelected(3)));
		// The confirm button hides the picker with GONE, and Hide with false shows it again.
		picker.getChildAt(0).performClick(); // 确定
		assertEquals(View.GONE, picker.getVisibility());
		g.onGl(() -> e.GEPickerViewHide(3, false));
		assertEquals(View.VISIBLE, picker.getVisibility());
		g.onGl(() -> e.GEPickerViewRelease(3));
		// Release removes the picker from the layout.
		assertEquals(0, views(g, LinearLayout.class).size());
	}

	@Test
	public void webViewsShowPagesOverTheGame() throws Exception {
		GameScreen g = new GameScreen();
		GTNativeInterface e = g.engine;
		// The page is loaded into a web view placed at the given margins and size.
		g.onGl(() -> e.CreateWebView("http://forum.example/news.html", 10, 20, 300, 200));
		WebView w = views(g, WebView.class).get(0);
		assertEquals("http://forum.example/news.html", shadowOf(w).getLastLoadedUrl());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) w.getLayoutParams();
		assertArrayEquals(new int[] { 10, 20, 300, 200 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
		g.onGl(() -> e.HideWebView());
		assertEquals(View.INVISIBLE, w.getVisibility());
		g.onGl(() -> e.ShowWebView());
		assertEquals(View.VISIBLE, w.getVisibility());
		// The notice web view replaces the earlier one and loads notice.php on SERVER_IP with the
		// type given.
		g.onGl(() -> e.CreateNotifyWebView(0, 0, 100, 100, 2));
		assertEquals(1, views(g, WebView.class).size());
		assertEquals("http://" + GameGlobalVar.SERVER_IP + "/notice.php?type=2", shadowOf(views(g, WebView.class).get(0)).getLastLoadedUrl());
		// Release removes the web view from the layout.
		g.onGl(() -> e.ReleaseWebView());
		assertEquals(0, views(g, WebView.class).size());
	}

	@Test
	public void inputWindowAnswersTheEngine() throws Exception {
		GameScreen g = new GameScreen();
		InputMethodManager imm = (InputMethodManager) g.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		g.onGl(() -> g.engine.ShowInputWindow("旧", 10, false, 76));
		// The second box replaces the first, so only id 77 is answered.
		g.onGl(() -> g.engine.ShowInputWindow("初始", 10, false, 77)); // replaces the open box
		assertTrue(shadowOf(imm).isSoftInputVisible());
		EditText input = (EditText) g.activity.findViewById(R.id.editText1);
		assertEquals("初始", input.getText().toString());
		input.setText("新名字");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The callback carries the text, true, and the id of the open box.
		assertEquals("nativeInputCallback(新名字, true, 77)", g.engineCall("nativeInputCallback"));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// Done removes the edit box and hides the keyboard.
		assertNull(g.activity.findViewById(R.id.editText1));
	}

	@Test
	public void clipboardTextGoesToTheEngine() throws Exception {
		GameScreen g = new GameScreen();
		// With nothing copied, the engine is called with an empty argument.
		g.onGl(() -> g.engine.GetCopyContent());
		assertEquals("nativeGetCopycontent()", g.engineCall("nativeGetCopycontent"));
		g.onGl(() -> g.engine.SetCopyContent("邀请码8848"));
		assertEquals("邀请码8848", ((ClipboardManager) g.activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		g.onGl(() -> g.engine.GetCopyContent());
		assertEquals("nativeGetCopycontent(邀请码8848)", g.engineCall("nativeGetCopycontent"));
	}

	@Test
	public void openUrlStartsTheBrowser() throws Exception {
		GameScreen g = new GameScreen();
		g.onGl(() -> g.engine.PlatformAPIOpenURL("http://forum.example/"));
		Intent i = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://forum.example/", i.getDataString());
		// The stock browser package is tried first.
		assertEquals("com.android.browser", i.getComponent().getPackageName());
		// no stock browser: another one opens it
		ComponentName other = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("http");
		shadowOf(g.activity.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(g.activity.getPackageManager()).addIntentFilterForActivity(other, f);
		// checkActivities(true) makes starting an unresolvable intent fail, so the stock-browser
		// intent fails and the fallback browser is used.
		shadowOf(g.activity.getApplication()).checkActivities(true);
		g.onGl(() -> g.engine.PlatformAPIOpenURL("http://forum.example/"));
		assertEquals("http://forum.example/", shadowOf(g.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void loginAnswersTheEngineWithTheUserAndTicket() throws Exception {
		GameScreen g = new GameScreen();
		// Auto login opens the platform login dialog.
		g.onGl(() -> g.engine.LoginDownJoyWindow(GameGlobalVar.DOWNJOY_AUTO_LOGIN));
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("平台登录", shadowOf(d).getTitle());
		((EditText) shadowOf(d).getView()).setText("玩家一");
		d.getButton(-1).performClick();
		// The engine gets the user name and a 32-character hex ticket.
		assertTrue(g.engineCall("nativeLoginCallback").matches("nativeLoginCallback\\(玩家一, [0-9a-f]{32}\\)"));
	}

	@Test
	public void payOpensThePayPlatformAndItsResultReachesTheEngine() throws Exception {
		GameScreen g = new GameScreen();
		// 30.9 reaches the pay platform as 30, with the fraction dropped.
		g.onGl(() -> g.engine.PayInDownJoyWindow(30.9f));
		Intent i = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(TpPayPlatformActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(30, i.getIntExtra("Money", -1));
		// a payment submitted on the pay screens, as TpYeePayActivity reports it
		TpSSO.GetInstance().setStrOrderId("20240101123");
		TpSSO.GetInstance().GetHandler().sendEmptyMessage(TpSSO.MESSAGE.MESSAGE_PAY_COMPLETE.ordinal());
		assertEquals("nativePayCallback(20240101123, 30)", g.engineCall("nativePayCallback"));
	}

	@Test
	public void newVersionVersionCheckAndPlatformCentre() throws Exception {
		GameScreen g = new GameScreen();
		// The new version opens apkUpdateURL in a browser.
		g.onGl(() -> g.engine.DownloadNewVersion());
		Intent i = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(GameGlobalVar.apkUpdateURL, i.getDataString());
		g.onGl(() -> g.engine.PlatfromCheckVersion());
		// The version check answers the engine with no update.
		g.engineGot("nativeNdNoUpdate()");
		g.onGl(() -> g.engine.EnterPlatformCenter());
		// The platform centre opens as a dialog titled 用户中心.
		assertEquals("用户中心", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Only direct children of the GameScreen layout are searched.
	 */
	private static <T extends View> List<T> views(GameScreen g, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (int i = 0; i < g.layout.getChildCount(); i++) {
			if (type.isInstance(g.layout.getChildAt(i))) {
				found.add(type.cast(g.layout.getChildAt(i)));
			}
		}
		return found;
	}
}

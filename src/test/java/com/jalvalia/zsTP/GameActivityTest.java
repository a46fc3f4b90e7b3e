/*
 * Drives GameActivity through GameScreen, which waits for the engine and reads each native call
 * the engine logged. The checks cover nativeInit with the view's size and the res folder under
 * external storage, pause and resume, touches turned into an event byte buffer, the volume keys,
 * and Back. A launch must also raise LauncherUtil's count to 1. The touch helper builds
 * multi-pointer MotionEvents whose pointer ids are 0 to n-1. The event helper decodes the logged
 * hex back into three ints and the trailing floats, so the assertions read as plain numbers.
 */
package com.jalvalia.zsTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.crystal.geart3d.GameScreen;

import java.nio.ByteBuffer;

import net.melvono.sharesdk.LauncherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@Test
	public void engineRunsThroughTheGlViewAndTheLaunchIsCounted() throws Exception {
		GameScreen g = new GameScreen(); // waits for nativeResume()
		assertEquals(1, LauncherUtil.getLauncherCount(g.activity));
		g.drawFrame();
		String res = Environment.getExternalStorageDirectory().getPath() + "/com.jalvalia.zs/res";
		// drawFrame runs onSurfaceCreated and one frame on the GL thread, after which nativeInit
		// is expected with the view's real size and the res path.
		assertEquals("nativeInit(" + g.view.getWidth() + ", " + g.view.getHeight() + ", " + res + ")", g.engineCall("nativeInit"));
		assertTrue(g.view.getWidth() > 0);
		g.controller.pause();
		// engineGot clears the log, so the later nativeResume() wait can match only the resume
		// after this pause, not the one seen at setup.
		g.engineGot("nativePause()");
		g.controller.resume();
		g.engineGot("nativeResume()");
	}

	@Test
	public void touchesReachTheEngineAsEventBytes() throws Exception {
		GameScreen g = new GameScreen();
		touch(g, MotionEvent.ACTION_DOWN, 10, 20);
		assertEquals("0 0 1 10.0 20.0 10.0 20.0", event(g));
		// Pointer index 1 is packed into the action's high bits; the expected event carries only
		// the new pointer (30, 40) with count 1.
		touch(g, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40);
		assertEquals("0 0 1 30.0 40.0 30.0 40.0", event(g));
		touch(g, MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
		// MOVE reports both pointers, so the count is 2 and all four floats appear twice, as in
		// the single-pointer events.
		assertEquals("0 2 2 11.0 21.0 31.0 41.0 11.0 21.0 31.0 41.0", event(g));
		touch(g, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 32, 42);
		assertEquals("0 1 1 32.0 42.0 32.0 42.0", event(g));
		touch(g, MotionEvent.ACTION_UP, 12, 22);
		assertEquals("0 1 1 12.0 22.0 12.0 22.0", event(g));
		touch(g, MotionEvent.ACTION_CANCEL, 13, 23);
		// Across these cases DOWN and POINTER_DOWN give code 0, UP and POINTER_UP give 1, MOVE
		// gives 2 and CANCEL gives 3.
		assertEquals("0 3 1 13.0 23.0 13.0 23.0", event(g));
	}

	@Test
	public void volumeKeysChangeTheMusicVolumeAndBackAsksToExit() throws Exception {
		GameScreen g = new GameScreen();
		AudioManager am = (AudioManager) g.activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5, one up step gives 6 and two down steps give 4, which shows one step per
		// key press.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(g, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(g, KeyEvent.KEYCODE_VOLUME_DOWN);
		key(g, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(g, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog d = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("神战", d.getTitle());
		assertEquals("您确定退出游戏？", d.getMessage());
	}

	private static void key(GameScreen g, int code) {
		// Both DOWN and UP are sent, as for a real press.
		g.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		g.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static void touch(GameScreen g, int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0; meta state, buttons, device, edge flags, source and flags
		// are 0; x and y precision are 1.
		g.activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The bytes the engine got: type, code and count as ints, then the points as floats. */
	private static String event(GameScreen g) {
		// Strips the call wrapper, leaving hex with two characters per byte.
		String hex = g.engineCall("nativeOnEvent(").replaceAll("nativeOnEvent\\((.*)\\)", "$1");
		// ByteBuffer is big-endian by default, so hex 00000001 at the start reads back as the int
		// 1.
		ByteBuffer bb = ByteBuffer.allocate(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2) {
			bb.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		// flip sets the limit to the bytes written and the position to 0 before reading.
		bb.flip();
		StringBuilder s = new StringBuilder(bb.getInt() + " " + bb.getInt() + " " + bb.getInt());
		while (bb.hasRemaining()) {
			s.append(" ").append(bb.getFloat());
		}
		return s.toString();
	}
}

/*
 * Checks the launch activity that unpacks bundled resources to external storage and then starts
 * GameActivity. One test runs three launches against the same folder. In the first, a plain file
 * sits where the res directory goes, so the unpack fails, yet the game still starts and the empty
 * version file stays empty. In the second, with that file removed, config.txt matches its bundled
 * asset and the version file holds 00000006. In the third, with that version present, a deleted
 * config.txt is not restored. The test ends by checking that the activity resolves for a launcher
 * MAIN intent.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.jalvalia.zsTP.GameActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GTResDownloaderActivityTest {
	@Test
	public void bundledAssetsAreUnpackedUnlessCurrentThenTheGameStarts() throws Exception {
		File res = new File(Environment.getExternalStorageDirectory(), "com.jalvalia.zs");
		File config = new File(res, "res/config.txt");
		// an empty version file, and a file where the res folder goes: the unpack fails, no version is written
		File version = new File(res, "res_version.txt"), blocker = new File(res, "res");
		res.mkdirs();
		version.createNewFile();
		blocker.createNewFile();
		GTResDownloaderActivity a = Robolectric.setupActivity(GTResDownloaderActivity.class);
		// Even a failed unpack ends in GameActivity, and a length of 0 shows that no version was
		// written.
		assertEquals(GameActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(0, version.length());
		// Removing the file lets the next launch create res/ and copy the assets into it.
		blocker.delete();
		a = Robolectric.setupActivity(GTResDownloaderActivity.class);
		assertEquals(GameActivity.class.getName(), started(a).getComponent().getClassName());
		InputStream asset = a.getAssets().open("com.jalvalia.zs/res/config.txt");
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(config.toPath()));
		assertEquals("00000006", new String(Files.readAllBytes(version.toPath())));

		// res_version.txt holds 00000006: nothing is copied again
		config.delete();
		a = Robolectric.setupActivity(GTResDownloaderActivity.class);
		assertEquals(GameActivity.class.getName(), started(a).getComponent().getClassName());
		assertFalse(config.exists());

		// the home screen lists it, so its own shortcut opens it
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(a.getPackageName());
		List<String> launchers = new ArrayList<String>();
		for (ResolveInfo info : a.getPackageManager().queryIntentActivities(main, 0)) {
			launchers.add(info.activityInfo.name);
		}
		assertTrue(launchers.contains(GTResDownloaderActivity.class.getName()));
	}

	private static Intent started(GTResDownloaderActivity a) {
		// The start can come after a background unpack, so this polls for up to 20 seconds with
		// peek, which leaves the intent queued, then takes it with get.
		TestHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
		return shadowOf(a).getNextStartedActivity();
	}
}

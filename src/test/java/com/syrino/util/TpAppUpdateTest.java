package com.syrino.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.*;

import com.syrino.AdPack;
import com.syrino.ixvanor.TpService;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AdApi;
import stubserver.StubServer;
import testsupport.TestHost;

/** The ad config update check against the ad server stand-in, and the downloads it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TpAppUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File root;
	private StubServer server;
	private final AtomicInteger requests = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		TpAppConfig.setContext(app);
		root = tmp.newFolder();
		server = TestHost.startServer(root);
		server.handle("server.example/index.php", (s, host, params) -> {
			requests.incrementAndGet();
			return AdApi.index(s, host, params);
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void checkUpdateBranches() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		TpService.IUpdataCB cb = () -> calls.incrementAndGet();
		final SharedPreferences times = app.getSharedPreferences("AppPrefs3", 0);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TpAppUpdate.check_update(2, cb);
		shadowOf(cm).setActiveNetworkInfo(net);
		TpAppUpdate.check_update(7, cb);
		// no pack on the server: 5 clears the config and calls back
		File config = new File(TpServiceSetting.CONFIG_PATH);
		AdPack.writeTo(config, 3);
		TpAppUpdate.check_update(1, cb);
		TestHost.waitFor(() -> calls.get() == 1, 10000);
		assertEquals(0, config.list().length);
		// checked under 6 hours ago; then a timer check under a minute after the last one
		TpAppUpdate.check_update(2, cb);
		times.edit().clear().commit();
		TpAppUpdate.check_update(1, cb);
		// the pack's versions are the client's: 2, nothing fetched
		AdPack.zip(new File(root, "server.example/ads/p.zip"), 0);
		TpAppUpdate.check_update(2, cb);
		TestHost.waitFor(() -> times.contains(TpAppInfo.DV_LAST_UPDATE_TIME), 10000);
		assertEquals(2, requests.get());
		assertEquals(1, calls.get());
		assertFalse(new File(TpServiceSetting.DOWNLOAD_PATH, "p.zip").exists());
	}

	@Test
	public void parseNameSize() {
		String[] name = new String[1];
		int[] size = new int[1];
		assertTrue(TpAppUpdate.parse_name_size("http://server.example/ads/p.zip?name=ads/p.zip&size=2374", name, size));
		assertEquals("ads/p.zip", name[0]);
		assertEquals(2374, size[0]);
		assertFalse(TpAppUpdate.parse_name_size("http://server.example/p.zip&size=12", name, size));
		assertFalse(TpAppUpdate.parse_name_size("http://server.example/?name=p.zip&size=", name, size));
		// the answer's line end left on the last item
		assertFalse(TpAppUpdate.parse_name_size("http://server.example/?name=p.zip&size=12\n", name, size));
	}

	@Test
	public void downloadFileResumes() throws Exception {
		byte[] data = new byte[3000];
		new Random(7).nextBytes(data);
		File served = new File(root, "server.example/f.bin");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), data);
		String url = "http://server.example/f.bin";
		File target = new File(tmp.getRoot(), "dl/f.bin");
		File part = new File(target.getPath() + ".download");
		assertTrue(TpUtilDownloader.download_file(url, target.getPath(), 3000));
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// a partial download goes on from where it stopped
		target.delete();
		Files.write(part.toPath(), Arrays.copyOf(data, 1000));
		assertTrue(TpUtilDownloader.download_file(url, target.getPath(), 3000));
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		assertFalse(part.exists() || new File(part.getPath() + ".part2").exists());
		// a partial download larger than the file is dropped
		target.delete();
		Files.write(part.toPath(), new byte[3001]);
		assertFalse(TpUtilDownloader.download_file(url, target.getPath(), 3000));
		assertFalse(part.exists());
		// a complete one is only renamed; a complete target needs no server
		served.delete();
		Files.write(part.toPath(), data);
		assertTrue(TpUtilDownloader.download_file(url, target.getPath(), 3000));
		assertTrue(TpUtilDownloader.download_file(url, target.getPath(), 3000));
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void downloadsOfTheWrongSizeOrStatusFail() throws Exception {
		new File(root, "server.example").mkdirs();
		Files.write(new File(root, "server.example/f.bin").toPath(), new byte[3000]);
		String url = "http://server.example/f.bin";
		File target = new File(tmp.getRoot(), "dl/f.bin");
		// the file is not the size the url names, whole or resumed
		assertFalse(TpUtilDownloader.download_file(url, target.getPath(), 4000));
		Files.write(new File(target.getPath() + ".download").toPath(), new byte[1000]);
		assertFalse(TpUtilDownloader.download_file(url, target.getPath(), 4000));
		assertFalse(target.exists());
		// a server that answers a range with the whole file: the next try starts again
		server.handle("server.example/w.txt", (s, host, params) -> "0123456789");
		Files.write(new File(target.getPath() + ".download").toPath(), "01234".getBytes());
		assertFalse(TpUtilDownloader.download_file("http://server.example/w.txt", target.getPath(), 10));
		assertTrue(TpUtilDownloader.download_file("http://server.example/w.txt", target.getPath(), 10));
		assertEquals("0123456789", new String(Files.readAllBytes(target.toPath())));
		// not found
		assertFalse(TpUtilDownloader.simple_download("http://server.example/none.zip", target.getPath() + "2"));
		assertNull(TpUtilDownloader.download_string("http://server.example/none.php"));
	}

	@Test
	public void aPackThatCannotBeUnpackedKeepsTheConfig() throws Exception {
		File config = new File(TpServiceSetting.CONFIG_PATH);
		AdPack.writeTo(config, 3);
		server.handle("server.example/bad.zip", (s, host, params) -> "not a zip");
		server.handle("server.example/index.php", (s, host, params) -> "1#http://server.example/bad.zip?name=bad.zip&size=9#");
		// held once: for a target below 11 each getSharedPreferences may reload the file while the update writes it
		final SharedPreferences times = app.getSharedPreferences("AppPrefs3", 0);
		TpAppUpdate.check_update(2, null);
		TestHost.waitFor(() -> times.contains(TpAppInfo.DV_LAST_UPDATE_TIME), 10000);
		// the update holds TpAppUpdate's lock until it ends
		synchronized (TpAppUpdate.class) {
			assertTrue(new File(config, "AdData.xml").exists());
		}
	}
}

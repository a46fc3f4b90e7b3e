package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AdApi;
import stubserver.PayApi;
import stubserver.StubServer;
import stubserver.UpdateApi;

/** The host's part for tests: the stand-in server on this machine, and waiting on the main looper. */
public class TestHost {
	/** Starts the stand-in server (http 80, https 443) on the files under root. */
	public static StubServer startServer(File root) throws Exception {
		StubServer server = new StubServer(root);
		UpdateApi.register(server);
		AdApi.register(server);
		PayApi.register(server);
		server.start(80, 443, new File(System.getProperty("stub.keystore", "target/stub-server/server.jks")));
		return server;
	}

	/** Runs the main looper, its clock moving on, until cond holds or timeoutMs of real time pass. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

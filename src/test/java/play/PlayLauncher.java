package play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvalia.zsTP.GameActivity;
import com.melvarex.MainActivity;
import com.syrino.ixvanor.TpService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.TestHost;

/**
 * The start command: the stand-in server on this machine, then a launcher (play.launcher, by default
 * com.melvarex.MainActivity) under Robolectric as Android starts it, printing what each screen shows
 * until the game screen is up.
 * Typed lines: 1/2/3 press the dialog's positive/negative/neutral button, b is Back, q quits.
 * Settings: play.www (the server's folder), play.card (files copied to the card's root first),
 * play.offline=true (no network), play.space (the card's free bytes), play.seconds (how long to run at most).
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayLauncher {
	/**
	 * Filled by the reader thread and polled by the test thread; the blocking queue makes that
	 * handoff between threads.
	 */
	private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<String>();
	private final File shots = new File(System.getProperty("play.shots", "target/play"));
	/**
	 * Numbers the pictures so each gets its own file name.
	 */
	private int shotCount;
	private Activity front;
	/**
	 * The controller of the front activity, paused and stopped when another activity replaces it.
	 */
	private ActivityController<? extends Activity> frontController;
	/**
	 * The dialog last printed; act also sends Back and button presses to it.
	 */
	private Dialog shownDialog;
	private String shownToast;
	private String shownText = "";
	/**
	 * Set when the front activity or its text changes, and cleared only once a picture of a
	 * laid-out screen is saved.
	 */
	private boolean newScreen;
	/**
	 * Index of the next recorded broadcast to print, so each one is printed once.
	 */
	private int broadcasts;

	public static void main(String[] args) throws Exception {
		File www = new File(System.getProperty("play.www", "stubs/server/www"));
		TestHost.startServer(www);
		System.out.println("[start] stand-in server on 127.0.0.1:80/443 serving " + www.getAbsolutePath());
		Result result = new JUnitCore().run(PlayLauncher.class);
		result.getFailures().forEach(f -> System.out.println("[start] failed: " + f.getTrace()));
		// Exits with 0 only when the test passed, ending the JVM even while the reader thread is
		// still blocked on input.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		hostSetup(app);
		// Trimmed lines go to the queue until end of input. The thread is a daemon, so waiting on
		// stdin never keeps the JVM alive.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					input.add(line.trim());
				}
			} catch (Exception e) {
				// no input: the run goes on by itself
			}
		});
		reader.setDaemon(true);
		reader.start();
		// MAIN with LAUNCHER matches the intent Android uses to open the app from the home screen.
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, System.getProperty("play.launcher", MainActivity.class.getName())));
		// play.seconds counts real time, 600 seconds by default, not looper time.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("play.seconds", 600);
		while (System.currentTimeMillis() < end) {
			// Advances the looper clock by 10 ms and runs due tasks; the sleep gives background
			// threads real time too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
			report();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// An intent that cannot be started was already printed. continue skips the exit
				// check and the command for this round.
				if (!start(next)) {
					continue;
				}
				if (front instanceof GameActivity) {
					// Gives the game screen a second of looper time so the last report shows what
					// it drew.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					report();
					System.out.println("[screen] 游戏画面已启动: " + front.getClass().getName());
					return;
				}
			}
			if (front.isFinishing() || ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("[screen] " + front.getClass().getSimpleName() + " 已关闭 (游戏退出)");
				return;
			}
			// poll does not block, so the loop keeps running when nothing was typed.
			String cmd = input.poll();
			if (cmd != null) {
				act(cmd);
			}
		}
		System.out.println("[start] time is up");
	}

	/** The host's part: the card, the network, the music's length and the ad service's binder. */
	private void hostSetup(Application app) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		card.mkdirs();
		String cardFrom = System.getProperty("play.card");
		if (cardFrom != null && !cardFrom.isEmpty()) {
			final Path from = new File(cardFrom).toPath();
			try (Stream<Path> files = Files.walk(from)) {
				// Files.walk lists a directory before its contents, so each target directory
				// exists before files are copied into it.
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = card.toPath().resolve(from.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		// play.space defaults to the real free space of the directory.
		long space = Long.getLong("play.space", card.getUsableSpace());
		// registerStats takes block counts, here of 4096 bytes; for example, 8 GiB is 2,097,152
		// blocks.
		ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / 4096), (int) (space / 4096), (int) (space / 4096));
		System.out.println("[start] card (external storage) is " + card.getAbsolutePath());
		if (Boolean.getBoolean("play.offline")) {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network makes connectivity checks report no network.
			shadowOf(cm).setActiveNetworkInfo(null);
			System.out.println("[start] no network");
		}
		// Gives the raw music resource a length of 60000 ms, since the shadow media player cannot
		// read one from the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ com.jalvalia.zsTP.R.raw.feng_hua_men), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent service = new Intent("com.syrino.ixvanor.tp_service");
		// Builds the service directly and registers its binder, so binding with this action
		// receives that binder.
		TpService tpService = Robolectric.buildService(TpService.class, service).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, TpService.class), tpService.onBind(service));
	}

	/** Starts the activity an intent names, as Android would; prints other intents. */
	private boolean start(Intent next) {
		// An intent without a component, such as a browser or market link, is printed with its
		// action, data and type, and false is returned.
		ComponentName c = next.getComponent();
		if (c == null) {
			System.out.println("[intent] " + next.getAction() + " " + (next.getData() != null ? next.getData() : "")
					+ " " + (next.getType() != null ? next.getType() : ""));
			return false;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
			show(Robolectric.buildActivity(cls, next));
			return true;
		} catch (ClassNotFoundException e) {
			System.out.println("[intent] " + next);
			return false;
		}
	}

	/**
	 * The old activity is paused and stopped before the new one is created, started, resumed and
	 * made visible.
	 */
	private void show(ActivityController<? extends Activity> controller) {
		if (frontController != null) {
			frontController.pause().stop();
		}
		frontController = controller.setup();
		front = controller.get();
		newScreen = true;
		System.out.println("[screen] 前台: " + front.getClass().getName());
	}

	/** Prints what changed on the screen: the dialog, a toast, the texts the screen draws; saves a picture. */
	private void report() throws Exception {
		// Forgetting a dismissed dialog lets the same dialog print again if it is shown again.
		if (shownDialog != null && !shownDialog.isShowing()) {
			shownDialog = null;
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d != shownDialog) {
			shownDialog = d;
			StringBuilder sb = new StringBuilder("[dialog] ");
			if (d instanceof AlertDialog) {
				AlertDialog ad = (AlertDialog) d;
				sb.append("《").append(shadowOf(ad).getTitle()).append("》 ").append(shadowOf(ad).getMessage());
				// The printed numbers 1 to 3 match the commands act accepts for these buttons.
				int[] which = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
				for (int i = 0; i < which.length; i++) {
					Button b = ad.getButton(which[i]);
					if (b != null && b.getVisibility() == View.VISIBLE && b.getText().length() > 0) {
						sb.append("  [").append(i + 1).append("] ").append(b.getText());
					}
				}
			}
			System.out.println(sb);
			picture(d.getWindow().getDecorView());
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// Only a toast text that differs from the last one printed is shown, so the same text
		// twice in a row prints once.
		if (toast != null && !toast.equals(shownToast)) {
			shownToast = toast;
			System.out.println("[toast] " + toast);
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			Intent b = sent.get(broadcasts);
			String name = b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			System.out.println("[broadcast] " + b.getAction() + (name != null ? " 快捷方式: " + name : ""));
		}
		View root = front.getWindow().getDecorView();
		String text = texts(root);
		if (!text.equals(shownText)) {
			shownText = text;
			System.out.println("[screen] " + text);
			newScreen = true;
		}
		// A width of 0 means the screen is not laid out yet, so the picture waits for a later
		// round.
		if (newScreen && root.getWidth() > 0) {
			newScreen = false;
			picture(root);
		}
	}

	/** The texts a view draws, in order, as a canvas that records them sees them. */
	private static String texts(View root) {
		final List<String> seen = new ArrayList<String>();
		// At least 1×1, since a bitmap cannot have a zero size.
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Canvas recorder = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				seen.add(text);
			}
		};
		root.draw(recorder);
		collect(root, seen);
		return String.join(" | ", seen);
	}

	private static void collect(View v, List<String> seen) {
		// Skips INVISIBLE and GONE views along with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			seen.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), seen);
			}
		}
	}

	private void picture(View v) throws Exception {
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		shots.mkdirs();
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		// Files are named screen-001.png, screen-002.png and so on.
		File f = new File(shots, String.format("screen-%03d.png", ++shotCount));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[picture] " + f.getPath());
	}

	private void act(String cmd) {
		if (cmd.equals("q")) {
			// The exception fails the test, so main prints the trace and exits with 1.
			throw new IllegalStateException("quit");
		} else if (cmd.equals("b")) {
			Dialog d = shownDialog;
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			// A shown dialog receives both the press and the release of Back.
			if (d != null) {
				d.dispatchKeyEvent(down);
				d.dispatchKeyEvent(up);
			} else {
				front.dispatchKeyEvent(down);
				// a dialog the key opened takes the focus, and with it the key's release
				Dialog opened = ShadowDialog.getLatestDialog();
				(opened != null && opened.isShowing() ? opened.getWindow().getDecorView() : front.getWindow().getDecorView())
						.dispatchKeyEvent(up);
			}
		} else if (shownDialog instanceof AlertDialog && shownDialog.isShowing() && cmd.matches("[123]")) {
			int[] which = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
			Button b = ((AlertDialog) shownDialog).getButton(which[Integer.parseInt(cmd) - 1]);
			if (b != null) {
				b.performClick();
			}
		}
	}
}

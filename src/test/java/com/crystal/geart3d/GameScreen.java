package com.crystal.geart3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.jalvalia.zsTP.GameActivity;
import com.syrino.ixvanor.TpService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestHost;

/**
 * The host's part for the game screen's tests: TpService's binder for the bind GTActivity makes,
 * GameActivity up, calls made on the GL thread as the engine makes them (Robolectric runs the
 * GLSurfaceView's real GL thread, which runs queued events but never gets a surface, so the
 * renderer's calls are queued there too), and what the engine stand-in logged (game.stub.log).
 */
public class GameScreen {
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final GTGLSurfaceView view;
	public final GTNativeInterface engine;
	public final RelativeLayout layout;
	private final File log;

	public GameScreen() throws Exception {
		log = File.createTempFile("engine", ".log");
		System.setProperty("game.stub.log", log.getPath());
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent("com.syrino.ixvanor.tp_service");
		TpService tp = Robolectric.buildService(TpService.class, service).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, TpService.class), tp.onBind(service));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = ReflectionHelpers.getField(activity, "mView");
		engine = ReflectionHelpers.getField(activity, "mNativeInterface");
		layout = ReflectionHelpers.getField(activity, "mLayout");
		TestHost.waitFor(() -> engineLog().contains("nativeResume()"), 10000);
	}

	/** The renderer's first surface and one frame, on the GL thread. */
	public void drawFrame() {
		GLSurfaceView.Renderer r = ReflectionHelpers.getField(view, "mRenderer");
		onGl(() -> r.onSurfaceCreated(null, null));
		onGl(() -> r.onDrawFrame(null));
	}

	public void onGl(Runnable r) {
		onGl(Executors.callable(r));
	}

	/** Runs c on the GL thread and waits for it while the UI thread runs, then for the UI thread. */
	public <T> T onGl(Callable<T> c) {
		FutureTask<T> task = new FutureTask<>(c);
		view.queueEvent(task);
		TestHost.waitFor(task::isDone, 10000);
		shadowOf(Looper.getMainLooper()).idle();
		try {
			return task.get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public List<String> engineLog() {
		try {
			return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the engine to receive call (e.g. "nativeDraw()") and clears the log. */
	public void engineGot(String call) {
		TestHost.waitFor(() -> engineLog().contains(call), 10000);
		log.delete();
	}

	/** The last call the engine received that starts with prefix, waiting for it. */
	public String engineCall(String prefix) {
		TestHost.waitFor(() -> engineLog().stream().anyMatch(l -> l.startsWith(prefix)), 10000);
		List<String> l = engineLog();
		log.delete();
		return l.stream().filter(s -> s.startsWith(prefix)).reduce((a, b) -> b).get();
	}
}

/*
 * Runs a libGDX application on its own thread and lets a test hand work to that render thread and
 * wait for it. start waits until the backend sets Gdx.app, then posts an empty task; when that
 * task completes, create has run. call posts each task with postRunnable and waits on a latch,
 * checking regularly so that a dead render thread or a 30 s stall fails the test instead of
 * hanging it. run, waitFor and setKeyDown are all built on call, so each touches game state only
 * from the render thread.
 */
package com.misalix;

import com.badlogic.gdx.AbstractInput;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.Utils;
import com.misalix.entry.MainGame;
import com.misalix.stickboy.newworld.StickScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs an ApplicationListener in libGDX's LWJGL3 backend for a test: an 800x480 window on a
 * thread of its own (run the tests under xvfb-run where there is no display), preferences in a
 * fresh temporary folder, audio off (a machine under Xvfb may have no sound device; Gdx.audio is
 * then the backend's mock audio, so sounds and music still load and play silently).
 * <pre>
 * GdxTestSupport app = GdxTestSupport.start(new MainGame()); // returns once create() has run
 * app.run(() -> ...);                  // runs on the render thread and waits; its exception is rethrown
 * int n = app.call(() -> ...);         // the same, with a result
 * app.waitFor(() -> condition, 10);    // checks the condition on the render thread once a frame, up to 10 s
 * app.setKeyDown(Input.Keys.BACK, true); // holds a key down for Gdx.input.isKeyPressed, until set false
 * app.exit();                          // ends the app (pause, dispose) and waits for its thread
 * </pre>
 * libGDX's natives and GLFW load once per JVM: start one app per test class (e.g. in @BeforeClass).
 */
public class GdxTestSupport {
	/**
	 * A task that may throw checked exceptions, so test bodies need no try blocks.
	 */
	public interface Task {
		void run() throws Exception;
	}

	final Thread thread;
	/**
	 * volatile because the backend thread writes it and the test thread reads it when it reports
	 * that the app has ended.
	 */
	volatile Throwable failure;
	volatile Lwjgl3Application app;

	GdxTestSupport(final ApplicationListener listener, final Lwjgl3ApplicationConfiguration config) {
		thread = new Thread(() -> {
			try {
				// The constructor runs the whole main loop and returns only when the app ends, so
				// this thread lives as long as the app.
				new Lwjgl3Application(listener, config);
			} catch (Throwable t) {
				// Kept so that call can attach it to the AssertionError it throws once the thread
				// is gone.
				failure = t;
			}
		}, "gdx-test");
	}

	public static GdxTestSupport start(ApplicationListener listener) throws Exception {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(800, 480);
		// A new temporary folder on each start, so no saved preferences carry over between runs.
		config.setPreferencesConfig(Files.createTempDirectory("gdx-prefs").toString(), com.badlogic.gdx.Files.FileType.Absolute);
		config.disableAudio(true);
		// Keeps the loop from spinning where vsync does nothing (Xvfb).
		config.setForegroundFPS(60);
		config.setIdleFPS(60);
		GdxTestSupport support = new GdxTestSupport(listener, config);
		// Cleared first, so the wait below sees this app's assignment and not one left over from
		// an earlier app.
		Gdx.app = null;
		support.thread.start();
		// Checks every 10 ms; the isAlive check stops the loop if startup fails before Gdx.app is
		// set.
		while (Gdx.app == null && support.thread.isAlive())
			Thread.sleep(10);
		// A copy is kept because Gdx.app is static, and a later app would overwrite it.
		support.app = (Lwjgl3Application) Gdx.app;
		// Runnables run after the window's first update, which calls create().
		support.run(() -> {});
		return support;
	}

	/** Starts the game itself and returns once all the assets it queued have loaded. */
	public static GdxTestSupport startGame() throws Exception {
		GdxTestSupport support = start(new MainGame());
		// Runs on the render thread, where the GL context is, because loading textures needs it
		// there.
		support.run(() -> Utils.getAssetManager().finishLoading());
		return support;
	}

	/** The first actor of the type on the current level screen's UI stage, or null (render thread). */
	public static <T extends Actor> T find(Class<T> type) {
		// Only the direct children of the stage root are checked, so an actor nested in a group is
		// not found; a level screen must be current, since the result of tryGet is used without a
		// null check.
		for (Actor a : StickScreen.tryGet().getUi_stage().getRoot().getChildren())
			if (type.isInstance(a)) return type.cast(a);
		return null;
	}

	public static boolean uiShows(Class<? extends Actor> type) {
		return find(type) != null;
	}

	/**
	 * Runs the task on the render thread and waits for it (up to 30 s).
	 */
	public void run(Task task) throws Exception {
		call(() -> {
			task.run();
			return null;
		});
	}

	public <T> T call(Callable<T> callable) throws Exception {
		// One-element arrays carry the result and the exception out of the lambda, which can only
		// capture effectively final locals.
		final Object[] result = new Object[1];
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		app.postRunnable(() -> {
			try {
				result[0] = callable.call();
			} catch (Throwable t) {
				thrown[0] = t;
			}
			// Counted down after the catch, so the waiting thread wakes whether the task returned
			// or threw.
			done.countDown();
		});
		long end = System.currentTimeMillis() + 30000;
		// Waits in 50 ms steps so that a dead render thread is noticed at once instead of after
		// the full 30 s.
		while (!done.await(50, TimeUnit.MILLISECONDS)) {
			if (!thread.isAlive())
				throw new AssertionError("the app has ended", failure);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the render thread did not run the task in 30 s");
		}
		// An Exception is rethrown as it is, so the test sees the original type and message; any
		// other Throwable is cast to Error.
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] != null)
			throw (Error) thrown[0];
		// Unchecked because the result was carried as an Object; it came from this callable, so
		// the cast holds.
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Checks the condition on the render thread once a frame until it holds; fails after the
	 * given seconds.
	 */
	public void waitFor(BooleanSupplier condition, float seconds) throws Exception {
		// Each check is one call, so it waits for a posted runnable, which the backend runs about
		// once per frame; if the condition throws, the wait ends at once with that exception.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		// The deadline is checked only after a false result, so a check that passes late still
		// succeeds.
		while (!call(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in " + seconds + " s");
		}
	}

	/**
	 * Sets the key state that Gdx.input.isKeyPressed reads, as a real press would.
	 */
	public void setKeyDown(int keycode, boolean down) throws Exception {
		run(() -> {
			// Reflection reaches the pressed-key array, which is indexed by keycode; the change is
			// made on the render thread, and the key stays down until it is set false.
			Field f = AbstractInput.class.getDeclaredField("pressedKeys");
			f.setAccessible(true);
			((boolean[]) f.get(Gdx.input))[keycode] = down;
		});
	}

	/**
	 * Ends the app (the listener gets pause and dispose) and waits for its thread.
	 */
	public void exit() throws InterruptedException {
		// exit only asks the loop to stop; join then waits for the thread and gives up without
		// error after 30 s.
		app.exit();
		thread.join(30000);
	}
}

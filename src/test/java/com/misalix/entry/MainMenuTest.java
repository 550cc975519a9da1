/*
 * Drives MainGame from its loading screen into the main menu, then works the daily bonus,
 * settings, shop and limited sale by tapping at fixed screen coordinates, while every platform
 * code sent is recorded in codes. The static app, first and codes are shared across tests that run
 * in name order, so each test depends on the preferences and session the earlier ones left behind.
 * Game access goes through app.run and app.call, and app.waitFor polls until the UI is ready. The
 * tap coordinates match the current layout, so moving a button breaks the test that taps it.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.misalix.GdxTestSupport;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.desktop.DesktopLauncher;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the main menu in the running game, driven by taps at the buttons' places. One game
 * for the class, a first open (fresh preferences): the tests run in name order, since the first
 * session's second menu is the one that opens the daily bonus by itself.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	/**
	 * Values of a bonus day's private state field as read by dayState.
	 */
	static final int GOT = 1, ACTIVE = 2, INACTIVE = 3;
	/**
	 * A copy-on-write list, because the platform callback adds codes on the game thread while
	 * tests read and clear the list on the test thread.
	 */
	static final List<Integer> codes = new CopyOnWriteArrayList<>();
	static GdxTestSupport app;
	static BaseScreen first;

	@BeforeClass
	public static void startGame() throws Exception {
		// The desktop start's platform, with the codes it is called with recorded.
		PlatformUtils.setPlatform((code, b) -> {
			codes.add(code);
			DesktopLauncher.PLATFORM.callPlatform(code, b);
		});
		app = GdxTestSupport.start(new MainGame());
		// Taken right after start, so the first test can check the first screen even after the
		// loading screen has moved on.
		first = app.call(MainMenuTest::screen);
	}

	@AfterClass
	public static void endGame() throws InterruptedException {
		app.exit();
		// Unsets the wrapper so later test classes in the same JVM do not keep recording into this
		// list.
		PlatformUtils.setPlatform(null);
	}

	static BaseScreen screen() {
		return Utils.getBaseGame().getBaseScreen();
	}

	static <T> T find(Class<T> type) {
		// Scans only the direct children of the stage root and returns the first match. A dialog
		// nested deeper is not found.
		for (Actor a : screen().getStage().getRoot().getChildren())
			if (type.isInstance(a)) return type.cast(a);
		return null;
	}

	static void tap(int x, int y) throws Exception {
		app.run(() -> {
			// Sends the press and the release in one game-thread run with pointer 0 and button 0,
			// so the pair lands as one click.
			Gdx.input.getInputProcessor().touchDown(x, y, 0, 0);
			Gdx.input.getInputProcessor().touchUp(x, y, 0, 0);
		});
	}

	/** Taps at the place of a button and waits for the dialog it opens to take touches. */
	static <T extends Actor> T open(int x, int y, Class<T> type) throws Exception {
		tap(x, y);
		// Waits for the dialog to become touchable as well as present, so the next tap is not lost
		// on a dialog that is not yet taking input.
		app.waitFor(() -> find(type) != null && find(type).isTouchable(), 10);
		return app.call(() -> find(type));
	}

	/** Puts up a new main menu, as a return from another screen does, and waits out its daily check. */
	static MainMenuScreen newMenu() throws Exception {
		// Lets the loading screen hand over first, so this setScreen does not race it.
		app.waitFor(() -> screen() instanceof MainMenuScreen, 60);
		MainMenuScreen m = app.call(() -> new MainMenuScreen(Utils.getBaseGame()));
		app.run(() -> Utils.getBaseGame().setScreen(m));
		// The menu counts as settled once its root has no actions left, that is, once its entry
		// actions and its daily check have run.
		app.waitFor(() -> screen() == m && m.getStage().getRoot().getActions().size == 0, 10);
		return m;
	}

	static int dayState(DailyBonusLayer db, int i) throws Exception {
		// Reflection is used because days and state are private. Index i is the day slot, 0 for
		// the first day.
		Field days = DailyBonusLayer.class.getDeclaredField("days");
		days.setAccessible(true);
		Object day = ((Object[]) days.get(db))[i];
		Field state = day.getClass().getDeclaredField("state");
		state.setAccessible(true);
		return state.getInt(day);
	}

	/** The game's preferences read again from their file (the backend hands out a cached object). */
	static Preferences fromDisk() throws Exception {
		// Lwjgl3Application keeps a private map of Preferences by name. Removing the cached entry
		// makes getPreferences build a fresh object from the file. Putting the old entry back
		// keeps the game on its own instance.
		Field f = Lwjgl3Application.class.getDeclaredField("preferences");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		ObjectMap<String, Preferences> cache = (ObjectMap<String, Preferences>) f.get(Gdx.app);
		Preferences cached = cache.remove("stickboy");
		Preferences disk = Gdx.app.getPreferences("stickboy");
		cache.put("stickboy", cached);
		return disk;
	}

	@Test
	public void aTheGameStartsFromMainGameToTheMainMenu() throws Exception {
		assertTrue(first instanceof StartGameLoadingScreen);
		app.waitFor(() -> screen() instanceof MainMenuScreen, 60);
		MainMenuScreen m = app.call(() -> (MainMenuScreen) screen());
		String intro = app.call(() -> ((SkeletonComponent) m.actor.getComponent(Subsystem.RENDER))
				.getAnimationState().getCurrent(0).getAnimation().getName());
		assertEquals(m.spineData.s("animation"), intro);
		// A first open shows only the lone play button: the normal buttons stay off the stage.
		assertNull(m.layer.getStage());
		// The start-up must have sent platform code 30.
		assertTrue(codes.contains(30));
		assertTrue(PlatformDC.get().isNetOpen());
	}

	@Test
	public void bTheDailyBonusOpensPaysOncePerDayAndShowsAsClaimed() throws Exception {
		Settings settings = PlatformDC.get().getSettings();
		newMenu();
		// The first session's second menu opens it by itself; its X closes it.
		assertNotNull(app.call(() -> find(DailyBonusLayer.class)));
		app.waitFor(() -> find(DailyBonusLayer.class).isTouchable(), 10);
		// The dialog's close button.
		tap(621, 91);
		assertNull(app.call(() -> find(DailyBonusLayer.class)));

		// The menu's daily bonus button.
		DailyBonusLayer db = open(70, 335, DailyBonusLayer.class);
		assertEquals(ACTIVE, dayState(db, 0));
		int bombs = settings.getBufNumber(0);
		codes.clear();
		// The claim button. On the first day it pays 3 of buf 0 and records a bonus count of 1.
		tap(400, 357);
		assertEquals(bombs + 3, settings.getBufNumber(0));
		// Reads the file rather than memory, so a value that was never written to disk fails here.
		assertEquals(1, app.call(MainMenuTest::fromDisk).getInteger(DailyBonusLayer.TAG_BONUS_COUNT));
		assertTrue(DailyBonusLayer.isClaimedToday());
		assertTrue(codes.contains(21));
		app.waitFor(() -> find(DailyBonusLayer.class) == null, 10);

		// Reopening on the same day shows day 0 as got and day 1 as not yet active. The claim tap
		// then only closes the dialog and pays nothing.
		db = open(70, 335, DailyBonusLayer.class);
		assertEquals(GOT, dayState(db, 0));
		assertEquals(INACTIVE, dayState(db, 1));
		tap(400, 357);
		assertNull(app.call(() -> find(DailyBonusLayer.class)));
		assertEquals(bombs + 3, settings.getBufNumber(0));

		// The next day pays the second day's award: 5 portals.
		app.run(() -> PlatformDC.get().setStartServerTime(PlatformDC.get().getStartServerTime() + 86400));
		int portals = settings.getBufNumber(5);
		db = open(70, 335, DailyBonusLayer.class);
		assertEquals(ACTIVE, dayState(db, 1));
		tap(400, 357);
		assertEquals(portals + 5, settings.getBufNumber(5));
		assertEquals(2, app.call(MainMenuTest::fromDisk).getInteger(DailyBonusLayer.TAG_BONUS_COUNT));
	}

	@Test
	public void cTheSettingsSwitchesChangeAndPersistSoundMusicAndNotifications() throws Exception {
		Settings settings = PlatformDC.get().getSettings();
		newMenu();
		open(70, 260, SettingUI.class);
		codes.clear();
		// One tap on each of the three switches. All three start on for a fresh profile.
		tap(538, 184);
		tap(538, 236);
		tap(538, 289);
		assertFalse(settings.isMusicOn());
		assertFalse(settings.isSoundOn());
		assertFalse(settings.isNotificationOn());
		Preferences disk = app.call(MainMenuTest::fromDisk);
		// The default is true, so a missing key fails. Only a stored false passes.
		assertFalse(disk.getBoolean("musicOn", true));
		assertFalse(disk.getBoolean("soundOn", true));
		assertFalse(disk.getBoolean("notificationOn", true));
		assertTrue(codes.contains(31));
		tap(538, 184);
		assertTrue(settings.isMusicOn());
		// The default is flipped to false here, so only a stored true passes.
		assertTrue(app.call(MainMenuTest::fromDisk).getBoolean("musicOn", false));
	}

	@Test
	public void dTheShopOpensOverTheMenuAndBackReturnsToIt() throws Exception {
		MainMenuScreen m = newMenu();
		// The shop button.
		tap(70, 410);
		app.waitFor(() -> screen() instanceof ShopScreen, 10);
		// The shop holds the menu it came from, and BACK must return to that same instance.
		assertSame(m, app.call(() -> ((ShopScreen) screen()).getOldScreen()));
		// BACK is held until the screen switches, then released, so the menu does not see it still
		// pressed.
		app.setKeyDown(Input.Keys.BACK, true);
		app.waitFor(() -> screen() == m, 10);
		app.setKeyDown(Input.Keys.BACK, false);
		// The menu came back alive: its buttons still answer.
		open(70, 260, SettingUI.class);
	}

	@Test
	public void eABoughtSaleClosesItsOfferAndTheNextBackOpensTheExitDialog() throws Exception {
		MainMenuScreen m = newMenu();
		// The top-right button, which opens the limited sale offer.
		tap(760, 37);
		app.waitFor(() -> m.layer.findActor("LimitSale") != null && m.layer.findActor("LimitSale").isTouchable(), 10);
		// What the host calls once the store reports the sale bought (goods 6).
		app.run(() -> ShopScreen.onSuccess(6));
		assertNull(app.call(() -> m.layer.findActor("LimitSale")));
		app.setKeyDown(Input.Keys.BACK, true);
		// Once the offer is closed, BACK opens the exit dialog.
		app.waitFor(() -> m.exit_layer != null && m.exit_layer.getStage() != null, 10);
		app.setKeyDown(Input.Keys.BACK, false);
	}
}

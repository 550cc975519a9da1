/*
 * Tests BaseGame's screen switching, ShopScreen's return to the screen below, back-key routing,
 * asset reference counting and MyScaleButton on one real LWJGL3 app that the whole class shares.
 * Each test posts its body to the render thread with run or call. Where the game acts on a later
 * frame, the test polls with waitFor before it checks a log of lifecycle calls. Screens and logs
 * belong to each test, but game and app are static, so every test starts on whatever screen the
 * previous test left current.
 */
package com.misalix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTestSupport;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonLibraryTest {
	/**
	 * Static so that the LogScreen and BackScreen constructors can reach it through the class
	 * name.
	 */
	static BaseGame game;
	static GdxTestSupport app;

	@BeforeClass
	public static void start() throws Exception {
		game = new BaseGame();
		// Started once; every test shares this app and its render thread.
		app = GdxTestSupport.start(game);
	}

	@AfterClass
	public static void stop() throws Exception {
		app.exit();
	}

	/** Logs its lifecycle calls; show also notes whether the game already returns this screen. */
	static class LogScreen extends BaseScreen {
		final String name;
		final List<String> log;

		LogScreen(String name, List<String> log) {
			super(CommonLibraryTest.game);
			this.name = name;
			this.log = log;
		}

		@Override
		public void show() {
			super.show();
			// Compares the game's current screen with this one when show runs; the expected logs
			// have no suffix, so show must come after the switch.
			log.add(name + ".show" + (game.getBaseScreen() == this ? "" : " (not current)"));
		}

		@Override
		public void onEnter() {
			log.add(name + ".onEnter");
		}

		@Override
		public void hide() {
			log.add(name + ".hide");
		}

		@Override
		public void dispose() {
			super.dispose();
			log.add(name + ".dispose");
		}
	}

	@Test
	public void switchEndsTheOldScreenBeforeTheNewOneStarts() throws Exception {
		List<String> log = new ArrayList<>();
		app.run(() -> {
			LogScreen a = new LogScreen("a", log);
			game.setScreen(a);
			// switchScreen makes a current within this task; the second setScreen is not followed
			// by it, so b waits for a later frame.
			game.switchScreen();
			game.setScreen(new LogScreen("b", log));
			// Deferred: a still finishes this frame.
			assertSame(a, game.getBaseScreen());
		});
		// b.onEnter is the last entry of the switch, so once it appears the full sequence can be
		// compared.
		app.waitFor(() -> log.contains("b.onEnter"), 5);
		assertEquals(Arrays.asList("a.show", "a.onEnter", "a.hide", "a.dispose", "b.show", "b.onEnter"), log);
	}

	@Test
	public void aShopKeepsTheScreenBelowAndReturnsToItWithoutAnotherOnEnter() throws Exception {
		List<String> log = new ArrayList<>();
		// Built through call so the screen is created on the render thread; outside that thread it
		// is only held as a reference.
		LogScreen level = app.call(() -> new LogScreen("level", log));
		ShopScreen shop = app.call(() -> {
			game.setScreen(level);
			game.switchScreen();
			ShopScreen s = new ShopScreen(game) {
				@Override
				public void dispose() {
					super.dispose();
					log.add("shop.dispose");
				}
			};
			// pushShop puts the shop over level and keeps level as its old screen; the log shows
			// level hidden but not disposed.
			ShopScreen.pushShop(s);
			return s;
		});
		app.waitFor(() -> game.getBaseScreen() == shop, 5);
		// The expected log then has shop.dispose and a second level.show but no second
		// level.onEnter, so the old screen is shown again without entering again.
		app.run(() -> game.setScreen(shop.getOldScreen()));
		app.waitFor(() -> game.getBaseScreen() == level, 5);
		assertEquals(Arrays.asList("level.show", "level.onEnter", "level.hide", "shop.dispose", "level.show"), log);
	}

	/** Handles back as the game's screens do: a showing ad first, then the top handler, then its own action. */
	static class BackScreen extends BaseScreen {
		final List<String> log;
		/**
		 * Starts true so the first back press goes to the ad branch.
		 */
		boolean ad = true;

		BackScreen(List<String> log) {
			super(CommonLibraryTest.game);
			this.log = log;
		}

		@Override
		public void render(float delta) {
			super.render(delta);
			if (InputUtils.isBackKeyOK()) {
				if (ad) {
					ad = false;
					log.add("ad");
				} else if (backOp.size > 0) {
					// Only peeked here; the third press reaches own, so the layer's super.onBack
					// must take it off backOp.
					backOp.peek().onBack(this);
				} else {
					log.add("own");
				}
			}
			// The level screens poll a second time in the same frame; that must not fire again.
			if (InputUtils.isBackKeyOK())
				log.add("again");
		}
	}

	@Test
	public void backGoesToTheAdThenTheTopHandlerThenTheScreen() throws Exception {
		List<String> log = new ArrayList<>();
		app.run(() -> {
			BackScreen s = new BackScreen(log);
			// Registers itself on the current screen at its first act.
			s.getStage().addActor(new BackKeyObject.BackKeyLayer() {
				@Override
				public void onBack(BaseScreen bs) {
					log.add("layer");
					super.onBack(bs);
				}
			});
			game.setScreen(s);
			game.switchScreen();
		});
		// One press per loop: hold BACK, wait for one more log entry, run two more frames, then
		// release and run a frame so that the next press starts with the key up.
		for (int i = 1; i <= 3; i++) {
			// Copied because the lambda can only capture an effectively final local.
			int n = i;
			app.setKeyDown(Input.Keys.BACK, true);
			app.waitFor(() -> log.size() >= n, 5);
			// More frames with the key held down: still one action per press.
			app.run(() -> {});
			app.run(() -> {});
			app.setKeyDown(Input.Keys.BACK, false);
			app.run(() -> {});
		}
		// A repeated action or any "again" entry would make this list longer, so equality proves
		// exactly one action per press.
		assertEquals(Arrays.asList("ad", "layer", "own"), log);
	}

	@Test
	public void loadsHoldOneReferenceThatOneUnloadFrees() throws Exception {
		String atlas = "bgs/loadingGame.atlas";
		app.run(() -> {
			AssetManager am = Utils.getAssetManager();
			// load queues the atlas and load_get returns it loaded; a second load_get returns the
			// same object without adding a reference, so the count stays 1.
			Utils.load(atlas, TextureAtlas.class);
			TextureAtlas ta = Utils.load_get(atlas);
			assertSame(ta, Utils.load_get(atlas));
			assertEquals(1, am.getReferenceCount(atlas));
			Utils.unload(atlas);
			// One unload takes the count to 0 and removes the atlas.
			assertFalse(am.isLoaded(atlas));
			// Unloading again, or a name never loaded, does nothing.
			Utils.unload(atlas);
			Utils.unload("never/loaded.atlas");
		});
	}

	@Test
	public void aScaleButtonGrowsWhilePressedAndFiresOncePerClick() throws Exception {
		int[] clicks = new int[1];
		app.run(() -> {
			// A new BaseScreen gives its own stage; it is never made current and is disposed at
			// the end.
			BaseScreen s = new BaseScreen(game);
			Stage stage = s.getStage();
			MyScaleButton b = new MyScaleButton(null);
			b.setSize(100, 50);
			b.setAnchor(0, 0);
			b.setPosition(400, 240);
			// The clicker adds its tag, which is registered as 1, so the counter equals the number
			// of clicks.
			b.setClicker((button, tag) -> clicks[0] += tag, 1);
			stage.addActor(b);
			// Inside: the anchor (0, 0) puts the button at [400, 500) x [240, 290).
			Vector2 in = stage.stageToScreenCoordinates(new Vector2(450, 260));
			stage.touchDown((int) in.x, (int) in.y, 0, 0);
			// Held down, the button is scaled to 1.1; release sets it back to 1 and fires the
			// clicker once.
			assertEquals(1.1f, b.getScaleX(), 1e-6f);
			stage.touchUp((int) in.x, (int) in.y, 0, 0);
			assertEquals(1, clicks[0]);
			assertEquals(1f, b.getScaleX(), 0);
			// Left of the anchor point is outside.
			Vector2 out = stage.stageToScreenCoordinates(new Vector2(390, 260));
			// A press and release outside the bounds must fire nothing, so the count stays 1.
			stage.touchDown((int) out.x, (int) out.y, 0, 0);
			stage.touchUp((int) out.x, (int) out.y, 0, 0);
			assertEquals(1, clicks[0]);
			s.dispose();
		});
	}
}

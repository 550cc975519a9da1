/*
 * Drives tower level 1 and the tower's endless run in a live game and checks winning, losing, each
 * enemy kind's attack, the aim update, endless looping and scoring. Every test first calls start
 * to wait for the new, still paused playground, then go to tap past its intro. After that, pg
 * holds that playground for the reads and writes the tests pass through app. The game is started
 * once for the class and shut down after the last test, so all tests share it.
 */
package com.misalix.stickboy.newworld.tower;

import static com.misalix.GdxTestSupport.uiShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Slot;
import com.misalix.GdxTestSupport;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import net.misalix.behavior.tree.core.BehaviorComponent;

import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tower levels in the running game: level 1 is the first tower level.
 */
public class TowerModeTest {
	/**
	 * Shared by every test; it is started once in startGame and closed in endGame.
	 */
	static GdxTestSupport app;
	/**
	 * The playground of the level last started; start replaces it, and the lambdas given to app
	 * read it.
	 */
	PlaygroundTower pg;

	@BeforeClass
	public static void startGame() throws Exception {
		app = GdxTestSupport.startGame();
	}

	@AfterClass
	public static void endGame() throws InterruptedException {
		app.exit();
	}

	/** Starts the level and returns once its playground has subscribed, still frozen. */
	PlaygroundTower start(int glv) throws Exception {
		// Kept so that the wait below skips the playground of an earlier test and returns only for
		// the one this start creates.
		PlaygroundTower old = pg;
		app.run(() -> Levels.startLevel(glv));
		// Waits up to 10 s for a tower screen whose playground is both new and still paused.
		app.waitFor(() -> StickScreen.tryGet() instanceof ScreenTower
				&& ((ScreenTower) StickScreen.tryGet()).tower != old
				&& ((ScreenTower) StickScreen.tryGet()).tower.paused, 10);
		pg = app.call(() -> ((ScreenTower) StickScreen.tryGet()).tower);
		return pg;
	}

	/** Taps through the tutorial (or waits out the star-goal intro) until the level runs. */
	void go() throws Exception {
		app.run(() -> {
			Gdx.input.getInputProcessor().touchDown(700, 60, 5, 0);
			Gdx.input.getInputProcessor().touchUp(700, 60, 5, 0);
		});
		// Only one tap is sent; the wait then gives the playground up to 15 s to unpause.
		app.waitFor(() -> !pg.paused, 15);
	}

	@Test
	public void aLevelIsWonByHoldingATouchOnTheEnemies() throws Exception {
		start(1);
		go();
		boolean down = false;
		// Limit of 60 s of wall time; past it, the assertion on the next pass fails the test and
		// prints the enemies still listed.
		long end = System.currentTimeMillis() + 60000;
		while (app.call(() -> pg.state == PlaygroundTower.RUNNING)) {
			assertTrue("enemies left: " + app.call(() -> pg.es.info.toString()), System.currentTimeMillis() < end);
			// Aims at the centre of the first enemy whose hit rectangle lies wholly between x 0
			// and 800. The y is flipped as 480 minus the centre, since touch y counts down from
			// the top while stage y counts up. For example, a rectangle at y 100 with height 40
			// gives a touch at y 480 - 120 = 360.
			float[] aim = app.call(() -> {
				for (EnemyBehavior e : pg.enemies) {
					Rectangle r = pg.hitRect(e.getActor());
					if (r.x > 0 && r.x + r.width < 800) return new float[]{r.x + r.width / 2, 480 - (r.y + r.height / 2)};
				}
				return null;
			});
			if (aim != null) {
				// Copied into a final local because the lambda cannot read the changing down flag.
				final boolean pressed = down;
				app.run(() -> {
					// Only the first aim sends touchDown; later aims drag the same pointer, so one
					// touch stays held across all the enemies.
					if (pressed) Gdx.input.getInputProcessor().touchDragged((int) aim[0], (int) aim[1], 0);
					else Gdx.input.getInputProcessor().touchDown((int) aim[0], (int) aim[1], 0, 0);
				});
				down = true;
			}
			Thread.sleep(100);
		}
		// Releases the held pointer once the state has left RUNNING.
		app.run(() -> Gdx.input.getInputProcessor().touchUp(400, 400, 0, 0));
		app.waitFor(() -> uiShows(GameOverUI.class), 10);
		assertEquals(PlaygroundTower.WIN, (int) app.call(() -> pg.state));
		// The win must come with a collector count of 3 and a living tower.
		assertEquals(3, app.call(() -> pg.collector.getCount()).intValue());
		assertTrue(app.call(() -> pg.getPlayer().health.isAlive()));
	}

	@Test
	public void aLevelIsLostWhenTheTowersHpIsGone() throws Exception {
		start(1);
		// Tower HP is set to 2 before the level runs, so that a few enemy hits end it.
		app.run(() -> pg.getPlayer().health.init(2));
		go();
		app.waitFor(() -> uiShows(ReviveUI.class), 30);
		assertEquals(PlaygroundTower.LOSE, (int) app.call(() -> pg.state));
		// After the loss the player's simulator must be switched off.
		assertFalse(app.call(() -> pg.getPlayer().simulator.isEnabled()));
	}

	/** Each kind is put alone in front of the tower and must take tower HP within 8 s. */
	@Test
	public void everyEnemyKindHurtsTheTowerAndTheGiantShakesTheScreenOnce() throws Exception {
		start(1);
		// Stops the regular spawn, so that only the enemy each attack places can take tower HP.
		app.run(() -> pg.stopSpawn = true);
		go();
		attack("eTowerAssault", 300, 100, e -> e.buildAssault(e));
		attack("eTowerParachute", 300, 160, e -> e.buildParachute(e));
		attack("eTowerTank", 100, 100, e -> e.buildTank(e));
		attack("eTowerBomber", 250, 400, e -> e.buildBomber(e));
		attack("eTowerAircraft", 250, 400, e -> e.buildAircraft(e));
		// The background's y is read before the giant attacks, so the end of its shake can be
		// compared against it.
		ScreenTower screen = (ScreenTower) app.call(StickScreen::tryGet);
		float y1 = app.call(() -> screen.bg1.getY());
		attack("eTowerGiant", 300, 100, e -> e.buildGiant(e));
		// The giant's hit must leave an action on bg1; once those actions are done, bg1 must be
		// back at exactly y1.
		assertTrue(app.call(() -> screen.bg1.getActions().size > 0));
		app.waitFor(() -> screen.bg1.getActions().size == 0, 2);
		assertEquals(y1, app.call(() -> screen.bg1.getY()), 0);
	}

	/**
	 * Refills tower HP to 100 and builds one enemy of the given id from its character data at
	 * level 1. The enemy is placed at (x, y) with the behaviour root from build, and the method
	 * waits up to 8 s for HP to drop below 100. The enemy is then taken out of pg.enemies by
	 * identity, destroyed and removed, so it cannot strike during the next kind's wait.
	 */
	void attack(String id, float x, float y, Function<EnemyBehavior, BehaviorComponent> build) throws Exception {
		EnemyBehavior e = app.call(() -> {
			pg.getPlayer().health.init(100);
			DataSource ds = new DataSource(PlatformDC.get().csv().getCharData(id), BundleData.EMPTY);
			EnemyBehavior eb = new EnemyBehavior(ds).setup(1);
			eb.getActor().setPosition(x, y);
			eb.setRoot(build.apply(eb));
			pg.addEnemy(eb.getActor());
			return eb;
		});
		app.waitFor(() -> pg.getPlayer().health.getHp() < 100, 8);
		app.run(() -> {
			ComponentActor a = e.getActor();
			pg.enemies.removeValue(e, true);
			a.destroy();
			a.remove();
		});
	}

	@Test
	public void aFrameWithoutTheMuzzleAttachmentLeavesTheAimAsItIs() throws Exception {
		start(1);
		go();
		app.run(() -> {
			PlayerBehavior player = pg.getPlayer();
			// Clears the slot's private attachment by reflection, so the muzzle slot is empty for
			// one 16 ms update.
			Field attachment = Slot.class.getDeclaredField("attachment");
			attachment.setAccessible(true);
			attachment.set(player.emitterSlot, null);
			float waist = player.waist.getRotation();
			player.update(0.016f);
			assertEquals(waist, player.waist.getRotation(), 0);
		});
	}

	@Test
	public void theEndlessRunLoopsItsEnemiesAndScoresKills() throws Exception {
		start(Levels.getEndlessGLV(Levels.TOWER));
		go();
		app.run(() -> {
			pg.getPlayer().health.init(1000);
			// 80 steps of 0.5 s simulate 40 s, while HP 1000 keeps the tower standing.
			for (int i = 0; i < 80; i++) pg.act(0.5f);
		});
		// More enemies added than the emitter's total shows that the enemy list started over.
		assertTrue(app.call(() -> pg.emitter.getAddedEnemyNumber() > pg.emitter.getTotalEnemyNumber()));
		app.run(() -> pg.kill(0));
		Bundle b = app.call(() -> {
			MessageChannels.Message m = StickScreen.tryGet().getShareMessage();
			// Cleared so that the Bundle read back can only have come from the handler on channel
			// 150.
			m.object = null;
			StickScreen.tryGet().getHub().sendMessage(m, 150);
			return (Bundle) m.object;
		});
		// A single kill must give an eScore of 1.
		assertEquals("1", b.get("eScore", ""));
	}
}

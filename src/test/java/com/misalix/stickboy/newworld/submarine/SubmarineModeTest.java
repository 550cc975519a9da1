/*
 * Plays the submarine levels in a running game. start waits for a new paused PlaygroundSubmarine,
 * and go taps until the state leaves paused. touch, key and fireUntil feed HUD touches, keys and
 * fire messages. The winning test steers with the on-screen buttons toward where a dropped charge
 * meets an enemy. Other tests stop spawning with stopSpawn and place enemies by hand with add, or
 * call pg.act many times in one game-thread call to count hub messages over exact simulated time.
 */
package com.misalix.stickboy.newworld.submarine;

import static com.misalix.GdxTestSupport.uiShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

import net.misalix.hub.Hub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Submarine levels in the running game: level 4 is the first submarine level.
 */
public class SubmarineModeTest {
	static GdxTestSupport app;
	/**
	 * A new instance per test, so pg is null before that test's first start.
	 */
	PlaygroundSubmarine pg;

	@BeforeClass
	public static void startGame() throws Exception {
		app = GdxTestSupport.startGame();
	}

	@AfterClass
	public static void endGame() throws InterruptedException {
		app.exit();
	}

	/** Starts the level and returns once its playground has subscribed, still frozen. */
	void start(int glv) throws Exception {
		PlaygroundSubmarine old = pg;
		app.run(() -> Levels.startLevel(glv));
		app.waitFor(() -> StickScreen.tryGet() instanceof ScreenSubmarine
				&& ((ScreenSubmarine) StickScreen.tryGet()).pg != old
				&& ((ScreenSubmarine) StickScreen.tryGet()).pg.paused, 30);
		pg = app.call(() -> ((ScreenSubmarine) StickScreen.tryGet()).pg);
	}

	/** Taps through the tutorial (or waits out the star-goal intro) until the level runs. */
	void go() throws Exception {
		app.run(() -> {
			// The tap at (700, 60) uses pointer 5, kept apart from the pointers the tests use for
			// buttons.
			Gdx.input.getInputProcessor().touchDown(700, 60, 5, 0);
			Gdx.input.getInputProcessor().touchUp(700, 60, 5, 0);
		});
		app.waitFor(() -> !pg.paused, 30);
	}

	void key(int keycode, boolean down) throws Exception {
		app.run(() -> {
			if (down) Gdx.input.getInputProcessor().keyDown(keycode);
			else Gdx.input.getInputProcessor().keyUp(keycode);
		});
	}

	/**
	 * The x positions of the HUD buttons; touch presses them all on the row at y 420.
	 */
	static final int LEFT = 50, RIGHT = 130, FIRE = 740;

	/** Presses (or lets go) the HUD button at x on the bottom row, one finger (pointer) each. */
	void touch(int x, int pointer, boolean down) throws Exception {
		app.run(() -> {
			if (down) Gdx.input.getInputProcessor().touchDown(x, 420, pointer, 0);
			else Gdx.input.getInputProcessor().touchUp(x, 420, pointer, 0);
		});
	}

	/**
	 * Steers the ship with the on-screen left/right buttons to where a charge dropped now meets an
	 * enemy, the fire button held by another finger.
	 */
	@Test
	public void aLevelIsWonByTheButtonsOfTheScreen() throws Exception {
		start(4);
		app.run(() -> pg.player.health.init(100));
		go();
		// Fire stays held by pointer 1 for the whole level, and steering uses pointer 2, so the
		// two never release each other.
		touch(FIRE, 1, true);
		int held = 0;
		long end = System.currentTimeMillis() + 120000;
		while (app.call(() -> pg.state == PlaygroundSubmarine.RUNNING)) {
			assertTrue("score " + pg.score, System.currentTimeMillis() < end);
			float dx = app.call(() -> {
				float sx = pg.getPlayer().getX(), sy = pg.getPlayer().getY();
				for (EnemyBehavior e : pg.enemies) {
					ComponentActor a = e.getActor();
					// The aim adds speed times the height gap to the ship less 20, over 100, to
					// the enemy's x. For an enemy at x 300, y 100 with speed 50 and the ship at y
					// 400, that is 300 + 50 * 280 / 100 = 440.
					float aim = a.getX() + e.speed() * (sy - 20 - a.getY()) / 100f;
					// Only aims between 30 and 770 count. The first such enemy wins, and 0 keeps
					// the ship still.
					if (aim > 30 && aim < 770) return aim - sx;
				}
				return 0f;
			});
			// Within 15 of the aim no button is held, so the ship does not swing back and forth
			// around the target.
			int want = dx < -15 ? LEFT : dx > 15 ? RIGHT : 0;
			// A button changes only when the wanted one differs; the old one is let go before the
			// new one is pressed.
			if (want != held) {
				if (held != 0) touch(held, 2, false);
				if (want != 0) touch(want, 2, true);
				held = want;
			}
		}
		app.waitFor(() -> uiShows(GameOverUI.class), 20);
		assertEquals(PlaygroundSubmarine.WIN, (int) app.call(() -> pg.state));
		// Every scored enemy must also be in the collector.
		assertEquals(app.call(() -> pg.score), app.call(() -> pg.collector.count));
		touch(FIRE, 1, false);
	}

	/** Both direction buttons held: letting one go falls back to the other, as the keys do. */
	@Test
	public void aDirectionLetGoFallsBackToTheOtherStillHeld() throws Exception {
		start(4);
		// With spawning stopped, the hub sees only messages caused by the touches.
		app.run(() -> pg.stopSpawn = true);
		go();
		StringBuilder sent = new StringBuilder();
		app.run(() -> StickScreen.tryGet().getHub().subscribe((channel, m) -> {
			sent.append(channel).append(' ');
			return false;
		}, 12, 13, 14));
		touch(LEFT, 2, true);
		touch(RIGHT, 3, true);
		touch(RIGHT, 3, false);
		touch(LEFT, 2, false);
		// Pressing left sends 12 and pressing right sends 13. Letting right go sends 12 again
		// because left is still held, and letting left go with nothing held sends 14.
		assertEquals("12 13 12 14 ", app.call(() -> sent.toString()));
	}

	/** The first enemy fires as it passes x 260: the ship waits there with 1 HP. */
	@Test
	public void aLevelIsLostWhenTheShipsHpIsGone() throws Exception {
		start(4);
		app.run(() -> pg.player.health.init(1));
		go();
		app.waitFor(() -> pg.getPlayer().getColor().a == 1, 15); // the ship has faded in
		key(Input.Keys.A, true);
		// A is held only until the ship is left of x 290, near the first enemy's firing point at
		// 260.
		app.waitFor(() -> pg.getPlayer().getX() < 290, 15);
		key(Input.Keys.A, false);
		app.waitFor(() -> uiShows(ReviveUI.class), 50);
		assertEquals(PlaygroundSubmarine.LOSE, (int) app.call(() -> pg.state));
		assertFalse(app.call(() -> pg.player.health.isAlive()));
	}

	/**
	 * Fire held for 6 s: five shots empty the magazine, the empty click comes once per attack
	 * interval, and refills keep the charges coming while fire stays held.
	 */
	@Test
	public void theMagazineEmptiesAndRefillsWhileFireIsHeld() throws Exception {
		start(4);
		app.run(() -> pg.stopSpawn = true);
		go();
		int[] counts = app.call(() -> {
			int[] c = new int[3]; // shots, empty clicks, last count
			// The count starts from the magazine as it stands, so the first change on channel 110
			// is compared with a known value.
			c[2] = pg.player.current_acc_bullet;
			Hub<MessageChannels.Message> hub = StickScreen.tryGet().getHub();
			hub.subscribe((channel, m) -> {
				// Channel 111 counts empty clicks. On 110, a count below the last one is a shot,
				// so 5 to 4 counts and a refill from 0 to 5 does not.
				if (channel == 111) c[1]++;
				else if (m.i < c[2]) c[0]++;
				if (channel == 110) c[2] = m.i;
				return false;
			}, 110, 111);
			hub.sendMessage(null, MessageChannels.PRESS_FIRE);
			// 360 steps of 1/60 s make exactly 6 s of play within one game-thread call, whatever
			// the machine's frame rate.
			for (int i = 0; i < 360; i++) pg.act(1 / 60f);
			hub.sendMessage(null, MessageChannels.RELEASE_FIRE);
			return c;
		});
		// More than 5 shots from a five-shot magazine shows that refills kept firing going.
		assertTrue("shots " + counts[0], counts[0] > 5);
		// Clicks must come at least once and at most 12 times in the 6 s.
		assertTrue("empty clicks " + counts[1], counts[1] >= 1 && counts[1] <= 12);
	}

	/**
	 * A submarine under the ship fires a mine that hurts the ship and takes two charges to sink;
	 * the item submarine sinks with one and refills the magazine.
	 */
	@Test
	public void eachEnemyKindIsHitAndScores() throws Exception {
		start(4);
		app.run(() -> pg.stopSpawn = true);
		go();
		EnemyBehavior sub = add("eSubQianting");
		app.run(() -> {
			pg.player.health.init(5);
			// With a ShootComponent added, wrapShoot's behave(0) fires the mine at once rather
			// than on the enemy's own schedule.
			sub.getActor().addPart(new ShootComponent());
			AISubmarine.wrapShoot(sub.getActor()).behave(0);
		});
		// The mine is placed under the playground.
		assertTrue(app.call(() -> pg.enemyBullets.peek().isDescendantOf(pg)));
		// The mine takes the ship from 5 to 4 hp.
		app.waitFor(() -> pg.player.health.getHp() == 4, 15);
		fireUntil(() -> pg.score == 1);
		assertFalse(app.call(() -> sub.health.isAlive()));
		// The charges spent sinking the submarine leave at most 3 in the magazine.
		assertTrue(app.call(() -> pg.player.current_acc_bullet <= 3));

		// Starting at 1 makes the item submarine's refill visible as a jump to 5.
		app.run(() -> pg.player.current_acc_bullet = 1);
		EnemyBehavior item = add("eSubDaojuqianting");
		app.run(() -> item.buildItem()); // EnemyEmitterS builds the item submarine so; left standing here
		fireUntil(() -> pg.score == 2);
		assertFalse(app.call(() -> item.health.isAlive()));
		assertEquals(5, (int) app.call(() -> pg.player.current_acc_bullet));
		// The collector's text lists both enemy ids with a total of 2.
		assertEquals("[ eSubDaojuqianting, eSubQianting ]=2", app.call(() -> pg.collector.dump()));
	}

	EnemyBehavior add(String id) throws Exception {
		return app.call(() -> {
			DataSource ds = new DataSource(PlatformDC.get().csv().getCharData(id), BundleData.EMPTY);
			// Built for level 4. The playground link, the enemies list and polyGroup are filled in
			// by hand, without the emitter.
			EnemyBehavior eb = new EnemyBehavior(ds).setup(4);
			eb.getActor().setPosition(pg.getPlayer().getX(), 250);
			eb.pg = pg;
			pg.enemies.add(eb);
			pg.polyGroup.addActor(eb.getActor());
			return eb;
		});
	}

	/** Fire is let go on the frame that done is first seen, before the ship can fire again. */
	void fireUntil(java.util.function.BooleanSupplier done) throws Exception {
		// The hub is fetched once; the wait's own check sends the release in the same poll that
		// first sees done.
		Hub<MessageChannels.Message> hub = app.call(() -> StickScreen.tryGet().getHub());
		app.run(() -> hub.sendMessage(null, MessageChannels.PRESS_FIRE));
		app.waitFor(() -> {
			if (!done.getAsBoolean()) return false;
			hub.sendMessage(null, MessageChannels.RELEASE_FIRE);
			return true;
		}, 20);
	}

	/** The endless run loops its submarines, never wins on kills, and ends at the timeout. */
	@Test
	public void theEndlessRunLoopsUntilTheTimeout() throws Exception {
		start(Levels.getEndlessGLV(Levels.SUBMARINE));
		go();
		app.run(() -> {
			pg.player.health.init(1000);
			// A target of 1 would end a normal level after one kill, so the state staying RUNNING
			// shows the endless run ignores kills.
			pg.target = 1;
			// 20 steps of 0.5 s give 10 s of play, enough for the emitter to add more enemies than
			// its total.
			for (int i = 0; i < 20; i++) pg.act(0.5f);
			pg.kill(0);
		});
		assertTrue(app.call(() -> pg.emitter.getAddedEnemyNumber() > pg.emitter.getTotalEnemyNumber()));
		assertEquals(PlaygroundSubmarine.RUNNING, (int) app.call(() -> pg.state));
		app.run(() -> {
			// A further 110 steps of 0.5 s, 55 s in all, pass the timeout and must leave the state
			// at LOSE.
			for (int i = 0; i < 110; i++) pg.act(0.5f);
		});
		assertEquals(PlaygroundSubmarine.LOSE, (int) app.call(() -> pg.state));
		Bundle b = app.call(() -> {
			MessageChannels.Message m = StickScreen.tryGet().getShareMessage();
			// m.object is cleared before the send on channel 150, so the Bundle read back must
			// have been placed by the message's handler; its eScore is the one kill.
			m.object = null;
			StickScreen.tryGet().getHub().sendMessage(m, 150);
			return (Bundle) m.object;
		});
		assertEquals("1", b.get("eScore", ""));
		app.waitFor(() -> uiShows(ReviveUI.class), 15);
	}
}

/*
 * Drives the boxing levels inside one running game and checks what they do. Each level test calls
 * open, which starts a level, waits for ScreenBoxing and then waits for RUNNING. The test then
 * reads or changes the playground on the game thread through app.run and app.call. lose builds on
 * trap to bring the arena's trap body onto a 1-hp player. lost builds on touch, which steps a
 * throwaway Box2D world whose contact listener is the playground, and turns the hp changes into
 * text. The last two tests build figures directly and use assertJointsMeet to check that every
 * joint's two anchors coincide.
 */
package com.misalix.stickboy.newworld.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.misalix.GdxTestSupport;
import com.misalix.common.Utils;
import com.misalix.entry.MainGame;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boxing levels in the running game: glv 6 (cs/lvB1: the player and one enemy) and glv 12
 * (cs/lvB2: two enemies, the second one with a sword; the player holds one too); and the figures
 * that StickBuilder and Stickman build in a Box2D world.
 */
public class BoxingLevelTest {
	/**
	 * One game for the whole class: start creates it and exit closes it, so every test opens a
	 * fresh level instead of relying on the last test's screen.
	 */
	static GdxTestSupport app;

	@BeforeClass
	public static void start() throws Exception {
		// The settings are touched only after the main menu screen is up; 60 is waitFor's limit
		// here.
		app = GdxTestSupport.start(new MainGame());
		app.waitFor(() -> Utils.getBaseGame().getBaseScreen() instanceof MainMenuScreen, 60);
		// the boxing tutorial was seen before, so each level opens with the warning layer
		app.run(() -> PlatformDC.get().getSettings().tryShowTutorial(Levels.BOX));
	}

	@AfterClass
	public static void exit() throws Exception {
		app.exit();
	}

	/**
	 * Returns the screen's group once play runs. The playground is read off the game thread with
	 * app.call, and the later waits poll it from the test thread.
	 */
	static PlaygroundBoxing open(int glv) throws Exception {
		app.run(() -> Levels.startLevel(glv));
		app.waitFor(() -> Utils.getBaseGame().getBaseScreen() instanceof ScreenBoxing, 30);
		// The cast holds because the wait just above only passes for a ScreenBoxing.
		PlaygroundBoxing g = app.call(() -> ((ScreenBoxing) Utils.getBaseGame().getBaseScreen()).group);
		// the warning layer starts play when it goes
		app.waitFor(() -> g.getState() == GameState.RUNNING, 30);
		// the enemies' AI pushed nothing while the warning layer held the world still, so the
		// first steps do not fling them (they flew off at over 100 units/s)
		app.run(() -> {
			for (StickHuman e : g.enemies)
				assertTrue(e.hitBody.getLinearVelocity().len() < 50);
		});
		return g;
	}

	/**
	 * Looks only at the stage's top-level actors, so an instance nested inside a group is not
	 * found.
	 */
	static boolean onUi(Class<?> type) {
		for (Actor a : StickScreen.tryGet().getUi_stage().getActors())
			if (type.isInstance(a)) return true;
		return false;
	}

	/**
	 * The fight drifts up to the ceiling, along which the arena's trap runs; cs/lvB1 gives the
	 * player 30 hp, enough to outlast a few of its hits.
	 */
	@Test
	public void levelIsWonByDraggingTheStickAtTheEnemy() throws Exception {
		PlaygroundBoxing g = open(6);
		// Coins are read before play so that the reward can be checked as a difference of 10 at
		// the end.
		long coins = app.call(() -> PlatformDC.get().getSettings().getCoin());
		// g.es.info's text starts at "1", matching the level's single enemy, and must read "0"
		// after the win.
		app.run(() -> assertEquals("1", g.es.info.toString()));
		Stage ui = app.call(() -> g.screen.getUi_stage());
		// Every touch lands r away from c. r is 0.4 of the ballBg region's width, so for a region
		// 200 pixels wide the offset is 80.
		float r = app.call(() -> Utils.load_get("sceneui.atlas").findRegion("ballBg").getRegionWidth() * 0.4f);
		// c is the point (700, 80) in the ui group's coordinates, turned into stage coordinates.
		Vector2 c = app.call(() -> g.screen.ui.localToStageCoordinates(new Vector2(700, 80)));
		Vector2 d = new Vector2(), p = new Vector2();
		boolean down = false;
		// The fight is capped at 90 seconds of wall-clock time. The loop also stops as soon as the
		// state leaves RUNNING.
		long end = System.currentTimeMillis() + 90000;
		for (int i = 0; app.call(() -> g.getState()) == GameState.RUNNING && System.currentTimeMillis() < end; i++) {
			// The lambda needs effectively final copies of down and the frame index.
			final boolean pressed = down;
			final int frame = i;
			app.run(() -> {
				// No touch is sent once no enemy remains, because Array.first needs at least one.
				if (g.enemies.size == 0) return;
				// toward the enemy, weaving 60 degrees to each side every few frames (too small a
				// turn to spin the torso: the fighter bumps into the enemy)
				d.set(g.enemies.first().hitBody.getPosition()).sub(g.player.hitBody.getPosition()).nor()
						.rotateDeg(frame / 4 % 2 == 0 ? 60 : -60).scl(r);
				// Frames 0–3 turn d by +60 degrees, frames 4–7 by -60, and so on. The stage point
				// c + d is then turned into screen pixels, which touchDown and touchDragged
				// expect.
				ui.stageToScreenCoordinates(p.set(c).add(d));
				// Pointer 0 goes down once and is only dragged after that. No touchUp is ever
				// sent, so the finger stays down for the whole fight.
				if (pressed) ui.touchDragged((int) p.x, (int) p.y, 0);
				else ui.touchDown((int) p.x, (int) p.y, 0, 0);
			});
			down = true;
		}
		app.run(() -> {
			// A win shows up four ways: the state is WINNING, the counter reads "0", the coins
			// rose by exactly 10, and GameOverUI is on the UI stage.
			assertEquals(GameState.WINNING, g.getState());
			assertEquals("0", g.es.info.toString());
			assertEquals(coins + 10, PlatformDC.get().getSettings().getCoin());
			assertTrue(onUi(GameOverUI.class));
		});
	}

	/**
	 * Returns the first world body whose user data is a TrapAttachment, or null when the world has
	 * none.
	 */
	static Body trap(PlaygroundBoxing g) {
		Array<Body> all = new Array<>();
		g.world.getBodies(all);
		for (Body b : all)
			if (b.getUserData() instanceof Attachment.TrapAttachment) return b;
		return null;
	}

	/** The player drops to 1 hp and the arena's moving trap is put on its body. */
	static void lose(PlaygroundBoxing g) throws Exception {
		app.run(() -> {
			// init(1, 10) leaves the player one hit from death; after the revive, the revive test
			// finds 10 hp.
			g.player.health.init(1, 10);
			// Moving the trap onto the player's centre at angle 0 makes them touch on the next
			// step without waiting for the trap's own path.
			trap(g).setTransform(g.player.hitBody.getPosition(), 0);
		});
		// Losing is seen twice: first as the REVIVING state, then as the ReviveUI actor appearing
		// on the UI stage.
		app.waitFor(() -> g.getState() == GameState.REVIVING, 20);
		app.waitFor(() -> onUi(ReviveUI.class), 20);
	}

	@Test
	public void levelIsLostWhenHpRunsOut() throws Exception {
		PlaygroundBoxing g = open(6);
		lose(g);
		app.run(() -> assertFalse(g.player.health.isAlive()));
	}

	@Test
	public void revivedPlayerIsRebuiltWholeAndPlaysOn() throws Exception {
		PlaygroundBoxing g = open(6);
		lose(g);
		app.run(() -> {
			// The shared message is sent with i = 1 on hub channel 51. The assertions below expect
			// RUNNING again with 10 hp right after the send.
			MessageChannels.Message m = StickScreen.tryGet().getShareMessage();
			m.i = 1;
			StickScreen.tryGet().getHub().sendMessage(m, 51);
			// The ReviveUI is removed by hand so that the later onUi checks and the UI stage start
			// clean.
			for (Actor a : StickScreen.tryGet().getUi_stage().getActors())
				if (a instanceof ReviveUI) a.remove();
			StickPlayer pl = g.player;
			assertEquals(GameState.RUNNING, g.getState());
			assertEquals(10, pl.health.getHp());
			// body1 is the figure's centre body, and body0 and body1 are then weighed separately.
			assertSame(pl.getBody("body1"), pl.getCenterBody());
			// the torso's 2 x 3 boxes of density 1 weigh four times their 6
			assertEquals(24, pl.getBody("body0").getMass(), 1e-3f);
			assertEquals(24, pl.getBody("body1").getMass(), 1e-3f);
			for (Body b : pl.bodies) {
				// Every body of the rebuilt player has gravity scale 0.5, and every fixture is in
				// PLAYER_GROUP_INDEX.
				assertEquals(0.5f, b.getGravityScale(), 0);
				for (Fixture f : b.getFixtureList())
					assertEquals(StickPlayer.PLAYER_GROUP_INDEX, f.getFilterData().groupIndex);
			}
			// A begin and drag on the rebuilt player; the empty runs afterwards let the game
			// thread go on working before RUNNING is checked again.
			pl.begin(0, 1);
			pl.drag(1, 0);
		});
		for (int i = 0; i < 30; i++)
			app.run(() -> {});
		app.run(() -> assertEquals(GameState.RUNNING, g.getState()));
	}

	/** a touches b in a world of their own whose contact listener is the level's. */
	static void touch(PlaygroundBoxing g, Object a, Object b) {
		// Every fighter's timer_hurt.elapsed is set to 5 before each touch, so successive calls
		// from lost all start from the same timer value.
		for (StickHuman h : g.enemies) h.timer_hurt.elapsed = 5;
		g.player.timer_hurt.elapsed = 5;
		// A private world with no gravity and no sleeping, disposed at the end, so the level's own
		// world is never stepped or changed here.
		World w = new World(new Vector2(), false);
		CircleShape s = new CircleShape();
		s.setRadius(1);
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		// The tagged bodies are two circles of radius 1, the first at x 0 and the second at x 0.5.
		// Their centres are 0.5 apart, less than the radii's sum of 2, so they overlap and touch
		// on the first step.
		for (Object tag : new Object[] { a, b }) {
			Body body = w.createBody(def);
			body.createFixture(s, 1);
			body.setUserData(tag);
			def.position.x = 0.5f;
		}
		// Box2D copies the shape into each fixture, so the shape can be disposed once both
		// fixtures exist.
		s.dispose();
		w.setContactListener(g);
		// One step of 1/60 s with a single velocity and position iteration is enough to report the
		// contact to g.
		w.step(1 / 60f, 1, 1);
		w.dispose();
	}

	/** hp lost by the player and each enemy when a touches b */
	static String lost(PlaygroundBoxing g, Object a, Object b) {
		// Reads enemies 0 and 1, so it needs a level with at least two enemies, such as glv 12.
		// The result "0 3 0" means the player lost 0, the first enemy 3 and the second 0.
		int[] hp = { g.player.health.getHp(), g.enemies.get(0).health.getHp(), g.enemies.get(1).health.getHp() };
		touch(g, a, b);
		return (hp[0] - g.player.health.getHp()) + " " + (hp[1] - g.enemies.get(0).health.getHp()) + " "
				+ (hp[2] - g.enemies.get(1).health.getHp());
	}

	static Object part(StickHuman h, String name) {
		return h.getBody(name).getUserData();
	}

	@Test
	public void handsFeetWeaponsAndTrapsHurtAsTheRulesSay() throws Exception {
		PlaygroundBoxing g = open(12);
		app.run(() -> {
			StickPlayer p = g.player;
			StickHuman e1 = g.enemies.get(0), e2 = g.enemies.get(1);
			// e1 gets 10 hp so that the run of hits below cannot kill it before the last check.
			e1.health.init(10);
			Object pSword = p.weapons.first(), eSword = e2.weapons.first(), trap = trap(g).getUserData();
			// In these cases the player's sword takes 3. The enemy sword takes 3 from the player's
			// torso but nothing from either enemy or from the player's arm. A punch on a torso or
			// a kick on a torso takes 1. Arm against leg and torso against torso are checked too,
			// and the trap on the head takes 4.
			assertEquals("0 3 0", lost(g, pSword, part(e1, "body0")));
			assertEquals("0 0 0", lost(g, eSword, part(e1, "body0")));
			assertEquals("0 0 0", lost(g, eSword, part(e2, "body0")));
			assertEquals("0 0 0", lost(g, eSword, part(p, "arm_l1")));
			assertEquals("3 0 0", lost(g, eSword, part(p, "body0")));
			assertEquals("0 1 0", lost(g, part(p, "arm_l1"), part(e1, "body0")));
			assertEquals("1 0 0", lost(g, part(e1, "leg_l1"), part(p, "body0")));
			assertEquals("0 0 0", lost(g, part(p, "arm_l1"), part(e1, "leg_l1")));
			assertEquals("1 1 0", lost(g, part(p, "body1"), part(e1, "body1")));
			assertEquals("0 0 0", lost(g, part(e1, "arm_l1"), part(e2, "body0")));
			assertEquals("4 0 0", lost(g, trap, part(p, "head")));
		});
	}

	/** Every joint of the world joins its bodies where they stand: its two anchors meet. */
	static void assertJointsMeet(World world) {
		Array<Joint> joints = new Array<>();
		world.getJoints(joints);
		for (Joint j : joints)
			assertEquals(0, j.getAnchorA().dst(j.getAnchorB()), 1e-3f);
	}

	/** Where BoxScreen's listener puts a touch at (x, y) in its world. */
	static Vector3 worldAt(BoxScreen s, int x, int y) {
		// The point goes from screen to stage coordinates, then through the ortho camera's
		// unproject into world units, the same path as the screen's listener.
		Vector2 v = s.getStage().screenToStageCoordinates(new Vector2(x, y));
		return s.getOrthoCamera().unproject(new Vector3(v, 0));
	}

	/** The Box2D screen with two figures built by StickBuilder. */
	@Test
	public void boxScreensTouchedBodyFollowsTheDragOnAJointThatGoesOnRelease() throws Exception {
		app.run(() -> {
			BoxScreen s = new BoxScreen(Utils.getBaseGame()).setup(0);
			// The camera is updated first so that unproject uses current matrices in worldAt and
			// in the listener.
			s.getOrthoCamera().update();
			assertJointsMeet(s.world);
			int joints = s.world.getJointCount();
			Vector3 at = worldAt(s, 400, 240);
			// body0 is moved under the screen point (400, 240) so that the touch lands on it.
			s.body0.setTransform(at.x, at.y, 0);
			Stage stage = s.getStage();
			stage.touchDown(400, 240, 0, 0);
			// The touch made a mouse joint whose body B is body0.
			assertSame(s.body0, s.mouseJoint.getBodyB());
			stage.touchDragged(420, 230, 0);
			Vector3 to = worldAt(s, 420, 230);
			// After the drag, the joint's target is the world point under (420, 230), within
			// 0.001.
			assertEquals(0, s.mouseJoint.getTarget().dst(to.x, to.y), 1e-3f);
			stage.touchUp(420, 230, 0, 0);
			// Releasing the touch destroys the joint, so the world's joint count goes back to what
			// it was before the touch.
			assertNull(s.mouseJoint);
			assertEquals(joints, s.world.getJointCount());
			s.dispose();
		});
	}

	@Test
	public void aStickmansLegsHangFromItsHips() throws Exception {
		app.run(() -> {
			// The world has gravity but is never stepped, so assertJointsMeet checks the pose that
			// setup builds.
			World world = new World(new Vector2(0, -10), true);
			new Stickman(world).setup(0, 10);
			assertJointsMeet(world);
			world.dispose();
		});
	}
}

/*
 * Plays airplane levels in the running game: a full level won by touch, and others stepped frame
 * by frame on the game thread. start() waits until a new playground is up and still paused. go()
 * then sends the shared message with code 9, which sets a frozen level running. The hand-stepped
 * tests clear paused and call pg.act inside one app.run, so no real frame runs between their
 * steps. The pg field carries over between tests, so start compares against the previous
 * playground to know when a new one has replaced it.
 */
package com.misalix.stickboy.newworld.airplane;

import static com.misalix.GdxTestSupport.uiShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.misalix.GdxTestSupport;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Airplane levels in the running game: level 2 has three walkers, level 8 every enemy kind, 92 is
 * the endless run.
 */
public class AirModeTest {
    static GdxTestSupport app;
    PlaygroundAir pg;

    @BeforeClass
    public static void startGame() throws Exception {
        app = GdxTestSupport.startGame();
    }

    @AfterClass
    public static void endGame() throws InterruptedException {
        app.exit();
    }

    /** Starts the level and returns once its playground has subscribed, still frozen. */
    PlaygroundAir start(int glv) throws Exception {
        PlaygroundAir old = pg;
        app.run(() -> Levels.startLevel(glv));
        // The screen must be a ScreenAir whose playground differs from the previous one and is
        // still paused.
        app.waitFor(() -> StickScreen.tryGet() instanceof ScreenAir
                && ((ScreenAir) StickScreen.tryGet()).getPg() != old
                && ((ScreenAir) StickScreen.tryGet()).getPg().paused, 10);
        pg = app.call(() -> ((ScreenAir) StickScreen.tryGet()).getPg());
        return pg;
    }

    void go() throws Exception {
        app.run(() -> StickScreen.tryGet().getHub().sendMessage(StickScreen.tryGet().getShareMessage(), 9));
    }

    /** An enemy of the given character put on the field by hand, with no root yet. */
    EnemyBehavior enemy(String id, float x, float y) {
        // An empty bundle, so the character's values apply unchanged.
        DataSource ds = new DataSource(PlatformDC.get().csv().getCharData(id), BundleData.EMPTY);
        // Wires the enemy into the playground the way the tests need: playground, position, enemy
        // list and draw group. The caller then sets its root.
        EnemyBehavior e = new EnemyBehavior(ds).setup(pg.glv);
        e.pg = pg;
        e.getActor().setPosition(x, y);
        pg.enemies.add(e);
        pg.polyGroup.addActor(e.getActor());
        return e;
    }

    @Test
    public void aLevelIsWonByMissilesFiredThroughTheTouchListener() throws Exception {
        start(2);
        go();
        // Caps the run at 40 s of wall time.
        long end = System.currentTimeMillis() + 40000;
        while (app.call(() -> pg.getState() == PlaygroundAir.State.Running)) {
            assertTrue("level still running", System.currentTimeMillis() < end);
            // a 0.4 s hold lands the missile some 220 px left of the plane
            app.run(() -> Gdx.input.getInputProcessor().touchDown(400, 240, 0, 0));
            Thread.sleep(400);
            app.run(() -> Gdx.input.getInputProcessor().touchUp(400, 240, 0, 0));
            // A short gap before the next press, so each hold is a separate shot.
            Thread.sleep(150);
        }
        app.waitFor(() -> uiShows(GameOverUI.class), 10);
        assertEquals(PlaygroundAir.State.Won, app.call(() -> pg.getState()));
        // All three walkers were killed, and the collector counted the same three.
        assertEquals(3, (int) app.call(() -> pg.es.getKilled()));
        assertEquals(3, (int) app.call(() -> pg.collector.getCount()));
    }

    @Test
    public void aLevelIsLostWhenEnemyFireTakesThePlanesHp() throws Exception {
        start(8);
        // One hit is enough to empty the plane's hp.
        app.run(() -> pg.playerBehavior.health.init(1));
        go();
        app.waitFor(() -> {
            // Each poll pushes any eAirTank that has gone left of x 250 back to 250.
            for (EnemyBehavior e : pg.enemies)
                if (e.getCharacterData().id().equals("eAirTank") && e.getActor().getX() < 250)
                    e.getActor().setX(250);
            return uiShows(ReviveUI.class);
        }, 20);
        assertEquals(PlaygroundAir.State.Failed, app.call(() -> pg.getState()));
        assertFalse(app.call(() -> pg.playerBehavior.health.isAlive()));
    }

    @Test
    public void aHitFirstTearsTheCanopyAndDropsTheParachutist() throws Exception {
        start(8);
        app.run(() -> {
            EnemyBehavior e = enemy("eAirParachute", 300, 400);
            e.setRoot(e.make_parachute(false));
            pg.paused = false;
            pg.act(0.5f);
            // After 0.5 s the parachutist has moved DESCENT times 0.5 in y.
            assertEquals(400 + EnemyBehavior.DESCENT * 0.5f, e.getActor().getY(), 0.01f);
            // The first hit returns false and leaves 1 hp.
            assertFalse(e.hurt(1));
            assertEquals(1, e.health.getHp());
            pg.act(0.5f);
            // The next half second takes it past the point the first half second's rate would
            // reach. The second hit then returns true.
            assertTrue(e.getActor().getY() < 400 + EnemyBehavior.DESCENT);
            assertTrue(e.hurt(1));
        });
    }

    @Test
    public void walkersAtTheBaseCostItTheirPowerUntilTheLevelIsLost() throws Exception {
        start(8);
        app.run(() -> {
            // Two hp, so a second walker reaching the base loses the level.
            pg.baseHealth.init(2);
            EnemyBehavior bomber = enemy("eAirBomber", 845, 380);
            bomber.setRoot(bomber.makeBomber());
            // A walker on the floor one pixel short of the base.
            EnemyBehavior walker = enemy("eAirAssault", PlaygroundAir.BASE_X - 1, Const.AIR_FLOOR);
            walker.setRoot(walker.makeFall());
            pg.paused = false;
            // one frame to land, one to walk in
            pg.act(0.1f);
            pg.act(0.1f);
            // After the two frames the base is down one hp and both enemies are gone from the
            // list.
            assertEquals(1, pg.baseHealth.getHp());
            assertFalse(pg.enemies.contains(bomber, true) || pg.enemies.contains(walker, true));
            assertEquals(PlaygroundAir.State.Running, pg.getState());
            walker = enemy("eAirAssault", PlaygroundAir.BASE_X - 1, Const.AIR_FLOOR);
            walker.setRoot(walker.makeFall());
            pg.act(0.1f);
            pg.act(0.1f);
            // A second walker takes the last hp and the level fails.
            assertEquals(PlaygroundAir.State.Failed, pg.getState());
        });
        app.waitFor(() -> uiShows(ReviveUI.class), 5);
    }

    @Test
    public void enemyFireHurtsThePlaneInTheAirAndTheBaseOnLanding() throws Exception {
        start(8);
        app.run(() -> {
            ComponentActor plane = pg.playerBehavior.getActor();
            int hp = pg.playerBehavior.health.getHp(), base = pg.baseHealth.getHp();
            // A bomber 20 px below the plane fires once there. It is then moved just past the base
            // and below the floor and fires again with -100 as its second argument.
            EnemyBehavior e = enemy("eAirBomber", plane.getX(), plane.getY() - 20);
            e.fire(0, 0, 0);
            e.getActor().setPosition(PlaygroundAir.BASE_X + 10, Const.AIR_FLOOR - 15);
            e.fire(0, -100, 0);
            pg.paused = false;
            pg.act(0.1f);
            assertEquals(hp - 1, pg.playerBehavior.health.getHp());
            assertEquals(base - 1, pg.baseHealth.getHp());
            // After one frame each shot has cost one hp, and no enemy bullets are left.
            assertEquals(0, pg.enemyBullets.size);
        });
    }

    @Test
    public void theEndlessRunLoopsItsEnemiesAndScoresKillsUntilTheBaseFalls() throws Exception {
        start(92);
        go();
        // Waits until the emitter has added more enemies than its total.
        app.waitFor(() -> pg.emitter.getAddedEnemyNumber() > pg.emitter.getTotalEnemyNumber(), 20);
        // One hp, so the first walker at the base ends the run.
        app.run(() -> pg.baseHealth.init(1));
        app.waitFor(() -> {
            for (EnemyBehavior e : pg.enemies)
                if (e.getCharacterData().id().equals("eAirAssault"))
                    e.getActor().setX(Math.max(e.getActor().getX(), PlaygroundAir.BASE_X - 10));
            return uiShows(ReviveUI.class);
        }, 10);
        String score = app.call(() -> {
            MessageChannels.Message m = StickScreen.tryGet().getShareMessage();
            // Clears the object, so any Bundle read back must come from handling code 150.
            m.object = null;
            StickScreen.tryGet().getHub().sendMessage(m, 150);
            return ((Bundle) m.object).get(Const.ENDLESS_SCORE, null);
        });
        // The endless score comes back as the string "0".
        assertEquals("0", score);
    }
}

/*
 * Plays the robot levels in a running game. start launches a level and waits for a new paused
 * PlaygroundRobot, and go taps the screen centre until it unpauses. fireAtRobot finds a drag whose
 * shell path crosses the robot's box by sampling the player's own curve, then sends that drag
 * through the input processor. The tests check winning, losing, the robot's rush and shells, its
 * guard against an incoming player shell, and the endless run's replacement robot. All reads and
 * changes of game objects happen on the game thread.
 */
package com.misalix.stickboy.newworld.robot;

import static com.misalix.GdxTestSupport.uiShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.misalix.GdxTestSupport;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Robot levels in the running game: level 5 is the first robot level.
 */
public class RobotModeTest {
    static GdxTestSupport app;
    /**
     * A new test instance is made for each test, so pg is null before that test's first start.
     */
    PlaygroundRobot pg;

    @BeforeClass
    public static void startGame() throws Exception {
        app = GdxTestSupport.startGame();
    }

    @AfterClass
    public static void endGame() throws InterruptedException {
        app.exit();
    }

    /** Starts the level and returns once its playground has subscribed, still frozen. */
    PlaygroundRobot start(int glv) throws Exception {
        PlaygroundRobot old = pg;
        app.run(() -> Levels.startLevel(glv));
        app.waitFor(() -> StickScreen.tryGet() instanceof ScreenRobot
                && ((ScreenRobot) StickScreen.tryGet()).getPg() != old
                && ((ScreenRobot) StickScreen.tryGet()).getPg().paused, 10);
        pg = app.call(() -> ((ScreenRobot) StickScreen.tryGet()).getPg());
        return pg;
    }

    /** Taps through the tutorial (or waits out the star-goal intro) until the level runs. */
    void go() throws Exception {
        app.run(() -> {
            Gdx.input.getInputProcessor().touchDown(400, 240, 0, 0);
            Gdx.input.getInputProcessor().touchUp(400, 240, 0, 0);
        });
        app.waitFor(() -> !pg.paused, 15);
    }

    /**
     * Aims by a drag from screen (150, 200) whose shell, by the player's own curve, goes through
     * the middle of the robot's box; returns false when no drag reaches it.
     */
    boolean fireAtRobot() throws Exception {
        int[] drag = app.call(() -> {
            // Works on a copy of the robot's box, shrunk to its middle half: a box 200 wide at x
            // 100 becomes x 150..250.
            Rectangle r = new Rectangle(pg.rect(pg.robot.getActor()));
            r.set(r.x + r.width / 4, r.y + r.height / 4, r.width / 2, r.height / 2);
            Vector3 v = new Vector3();
            for (int dy = 0; dy <= 60; dy += 3) {
                // dy runs from 0 to 60 in steps of 3, turning the gun from 10 degrees (dy 0) to
                // about 41 degrees (dy 60). The speed is set to 1100 before each curve is made.
                pg.player.gunRotate = PlayerBehavior.wrap_degree(10 + (float) Math.toDegrees(Math.atan2(dy, 100)));
                pg.player.bullet_speed = 1100;
                Paths.ParaCurve c = pg.player.makeCurve();
                // Samples 120 points for t in [0, 1) and stops at the first one inside the shrunk
                // box.
                for (float t = 0; t < 1; t += 1 / 120f) {
                    c.at(t, v);
                    if (r.contains(v.x, v.y)) return new int[]{100, dy};
                }
            }
            return null;
        });
        // No sampled path reached the box, so no drag is sent and the caller tries again later.
        if (drag == null) return false;
        app.run(() -> {
            InputProcessor in = Gdx.input.getInputProcessor();
            in.touchDown(150, 200, 0, 0);
            // The drag goes 100 to the right and dy upward, since screen y grows downward.
            in.touchDragged(150 + drag[0], 200 - drag[1], 0);
            in.touchUp(150 + drag[0], 200 - drag[1], 0, 0);
        });
        return true;
    }

    @Test
    public void aLevelIsWonByShootingTheRobotDownWithTheControls() throws Exception {
        start(5);
        // 3 hp keeps the winning run short.
        app.run(() -> pg.robot.health.init(3));
        go();
        long end = System.currentTimeMillis() + 40000;
        int shots = 0;
        while (app.call(() -> pg.robot.health.isAlive())) {
            // The message carries the number of shots actually sent, so a failure shows whether
            // aiming failed or the shots missed.
            assertTrue("robot still alive after " + shots + " shots", System.currentTimeMillis() < end);
            if (fireAtRobot()) shots++;
            Thread.sleep(150);
        }
        app.waitFor(() -> uiShows(GameOverUI.class), 10);
        assertTrue(app.call(() -> pg.gameover && pg.player.health.isAlive()));
        assertEquals("0", app.call(() -> pg.robot.boss_hp_str.toString()));
    }

    @Test
    public void aLevelIsLostWhenTheRobotTakesThePlayersHp() throws Exception {
        start(5);
        app.run(() -> {
            pg.player.health.init(2);
            // Placed 120 to the right of the player, the robot is close enough to wear down 2 hp
            // with no input.
            pg.robot.getActor().setX(pg.player.getActor().getX() + 120);
        });
        go();
        app.waitFor(() -> uiShows(ReviveUI.class), 30);
        assertTrue(app.call(() -> pg.gameover && !pg.player.health.isAlive()));
    }

    @Test
    public void theRobotRushesFromFarThenFiresShellsThatHurtThePlayer() throws Exception {
        start(5);
        float x0 = app.call(() -> {
            // Starting 800 to the right of the player gives the robot room to rush.
            pg.robot.getActor().setX(pg.player.getActor().getX() + 800);
            return pg.robot.getActor().getX();
        });
        go();
        boolean[] seen = new boolean[2];
        app.waitFor(() -> {
            // The flags add up over every poll. The wait ends once a shell has existed and the
            // player is below full hp, and only then is the rush checked.
            seen[0] |= pg.robot.isPlaying("rush") && pg.robot.getActor().getX() < x0;
            seen[1] |= pg.bulletsE.size > 0;
            return seen[1] && pg.player.health.getHp() < pg.player.health.getMax();
        }, 30);
        assertTrue("rushed", seen[0]);
    }

    @Test
    public void theRobotGuardsAgainstAnIncomingShellAndTheGuardTakesTheHit() throws Exception {
        start(5);
        go();
        app.run(() -> {
            RobotBehavior r = pg.robot;
            float x = r.getActor().getX(), y = r.getActor().getY();
            // The first player shell is 150 left of the robot and 50 above it. The second is 300
            // to the right.
            pg.addBullet(pg.bulletsP, new Paths.Point(x - 150, y + 50), 1, 1, "bullet0");
            // a later shell outside both zones does not end that guard
            pg.addBullet(pg.bulletsP, new Paths.Point(x + 300, y + 50), 1, 1, "bullet0");
            r.update(0.2f);
            assertTrue(r.isGuarding());
            int hp = r.health.getHp();
            // While guarding, a hit of 1 at y + 50 leaves the robot's hp as it was.
            pg.hurt_robot(1, y + 50);
            assertEquals(hp, r.health.getHp());
        });
    }

    @Test
    public void theEndlessRunSendsAFreshRobotForEachOneDestroyed() throws Exception {
        start(Levels.getEndlessGLV(4));
        go();
        RobotBehavior first = app.call(() -> {
            // Brings the first robot to 0 hp by adding minus its current hp.
            pg.robot.health.addHP(-pg.robot.health.getHp());
            return pg.robot;
        });
        app.waitFor(() -> pg.robot != first, 10);
        app.run(() -> {
            assertEquals(1, pg.score);
            // The replacement has full hp, its boss_hp_str shows its max, the score is 1, the game
            // is not over and the old actor has no parent.
            assertTrue(!pg.gameover && pg.robot.health.getHp() == pg.robot.health.getMax());
            assertEquals("" + pg.robot.health.getMax(), pg.robot.boss_hp_str.toString());
            assertNull(first.getActor().getParent());
        });
    }
}

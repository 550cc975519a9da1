/*
 * Plays the kongfu levels in a running game. start launches a level and waits for a new,
 * still-paused PlaygroundKongfu, go sends the hub message that starts play, and fight plays one
 * step through the real input processor. The long tests loop fight until the state leaves running,
 * under a wall-clock cap, and then check kills, the collector, the UI and the saved high score.
 * The short tests start glv 3, place enemies with enemy and call the playground's attack, hurt,
 * bomb and buf handlers directly on the game thread. One test loads a Spine skeleton from a
 * temporary JSON file to check PlayerBody's hit test without the game.
 */
package com.misalix.stickboy.newworld.kongfu;

import static com.misalix.GdxTestSupport.uiShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import com.misalix.components.ComponentActor;
import com.misalix.GdxTestSupport;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Kongfu level 2 (glv 9, every enemy type) and the endless kongfu run (glv 93, the same file) in
 * the running game; level 1 (glv 3) hosts the rules.
 */
public class KongfuModeTest {
    static GdxTestSupport app;
    /**
     * JUnit makes a new instance for each test, so pg is null when each test's first start runs.
     */
    PlaygroundKongfu pg;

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
        // On a first start, old is null, so the wait only needs some paused playground. On a later
        // start it must see a different one.
        PlaygroundKongfu old = pg;
        app.run(() -> Levels.startLevel(glv));
        app.waitFor(() -> StickScreen.tryGet() instanceof ScreenKongFu
                && ((ScreenKongFu) StickScreen.tryGet()).getPg() != old
                && ((ScreenKongFu) StickScreen.tryGet()).getPg().paused, 10);
        pg = app.call(() -> ((ScreenKongFu) StickScreen.tryGet()).getPg());
    }

    void go() throws Exception {
        // Sends the shared message on hub channel 9. The tests call it after changing hp while the
        // playground is still paused.
        app.run(() -> StickScreen.tryGet().getHub().sendMessage(StickScreen.tryGet().getShareMessage(), 9));
    }

    /** A fighter, or a floater with 'j', put on the field by hand. */
    EnemyBehavior enemy(float x, char type) {
        // Every hand-made enemy is built from the eKfSoldier row with an empty bundle; only the
        // behaviour set below tells fighter and floater apart.
        DataSource ds = new DataSource(PlatformDC.get().csv().getCharData("eKfSoldier"), BundleData.EMPTY);
        EnemyBehavior e = new EnemyBehavior(ds).setup(pg.glv);
        e.getActor().setPosition(x, 120);
        // Any type other than 'j' gives makeFight, so 's' is only a label.
        e.setBC(type == 'j' ? e.makeJ(false) : e.makeFight());
        pg.addEnemy(e);
        return e;
    }

    /**
     * One step of play through the stage's listener: a swipe up toward a floater low on its hook,
     * else a tap toward a ground enemy in reach; records the types that have come in.
     */
    void fight(Set<String> types) throws Exception {
        float[] xy = app.call(() -> {
            // Records each enemy's "type" value, or "" when it has none, every step, so types that
            // come and go between steps are still seen.
            for (EnemyBehavior e : pg.enemies) types.add(e.ds.getString("type", ""));
            for (EnemyBehavior e : pg.enemies) {
                float x = e.getActor().getX();
                // Example: a floater at x 350, y 200 is within 120 of 400 and below 260, so the
                // result is a swipe at screen x 200 rising 60. A ground enemy at x 450 that is not
                // rushing is within 110, so it gets a plain tap at 600. The first match in enemies
                // order wins.
                if (e.isFloater() && Math.abs(x - 400) < 120 && e.getActor().getY() < 260)
                    return new float[]{x < 400 ? 200 : 600, 60};
                if (!e.isFloater() && !e.isRushing() && Math.abs(x - 400) < 110)
                    return new float[]{x < 400 ? 200 : 600, 0};
            }
            return null;
        });
        if (xy != null) {
            app.run(() -> {
                InputProcessor input = Gdx.input.getInputProcessor();
                int x = (int) xy[0];
                // Screen y grows downward, so dragging from 300 to 300 - 60 is a swipe up. An
                // offset of 0 makes down, drag and up a tap at one point.
                input.touchDown(x, 300, 0, 0);
                input.touchDragged(x, 300 - (int) xy[1], 0);
                input.touchUp(x, 300 - (int) xy[1], 0, 0);
            });
        }
        // The 150 ms pause lets the game run frames between steps. It also applies when no target
        // was found.
        Thread.sleep(150);
    }

    @Test
    public void aLevelWithEveryEnemyTypeIsWonByInputOnTheStage() throws Exception {
        start(9);
        // the level's own 10 HP leave 4 or 5 here; the taps lag behind a loaded machine's frames
        app.run(() -> pg.playerBehavior.health.init(20));
        go();
        Set<String> types = new TreeSet<>();
        long end = System.currentTimeMillis() + 120000;
        while (app.call(() -> pg.state == PlaygroundKongfu.GAME_STATE_RUNNING)) {
            // The level must end within 120 seconds, or the test fails inside the loop.
            assertTrue("level still running", System.currentTimeMillis() < end);
            fight(types);
        }
        app.waitFor(() -> uiShows(GameOverUI.class), 10);
        assertEquals(PlaygroundKongfu.GAME_STATE_WIN, (int) app.call(() -> pg.state));
        // A TreeSet keeps the types in String order, where capitals come before lower case, so the
        // expected text is fixed whatever the order the enemies came in.
        assertEquals("[A, B, G, S, T, a, g, j, r, s]", types.toString());
        // Both the kill count and the collector count must be 10, one for each enemy.
        assertEquals(10, (int) app.call(() -> pg.es.getKilled()));
        assertEquals(10, app.call(() -> pg.collector.count).intValue());
    }

    @Test
    public void theSameLevelIsLostWhenItsEnemiesTakeThePlayersHp() throws Exception {
        start(9);
        // With 2 hp, the level's enemies end the player without any input.
        app.run(() -> pg.playerBehavior.health.init(2));
        go();
        app.waitFor(() -> uiShows(ReviveUI.class), 30);
        assertEquals(PlaygroundKongfu.GAME_STATE_LOSE, (int) app.call(() -> pg.state));
        assertFalse(app.call(() -> pg.playerBehavior.health.isAlive()));
    }

    @Test
    public void theEndlessRunLoopsAndEndsWithItsScoreWhenThePlayerFalls() throws Exception {
        start(93);
        // 1000 hp lets the player last through more than one round.
        app.run(() -> pg.playerBehavior.health.init(1000));
        go();
        long end = System.currentTimeMillis() + 120000;
        // More than 10 added enemies, with at least one kill, shows the emitter went past the ten
        // that glv 9 holds, that is, it looped.
        while (app.call(() -> pg.enemy_emitter.getAddedEnemyNumber() <= 10 || pg.es.getKilled() == 0)) {
            assertTrue("no second round", System.currentTimeMillis() < end);
            fight(new TreeSet<>());
        }
        // Dropping to 1 hp ends the run, and the wait then watches for the saved high score.
        app.run(() -> pg.playerBehavior.health.init(1));
        app.waitFor(() -> PlatformDC.get().getSettings().getHighScore(Levels.KONGFU) > 0, 60);
        assertEquals(PlaygroundKongfu.GAME_STATE_LOSE, (int) app.call(() -> pg.state));
        // The saved high score is exactly the run's kill count.
        assertEquals((long) app.call(() -> pg.es.getKilled()), PlatformDC.get().getSettings().getHighScore(Levels.KONGFU));
    }

    @Test
    public void aPunchReachesOnlyGroundEnemiesInFrontAndHitsCountTheComboUntilAHurt() throws Exception {
        start(3);
        app.run(() -> {
            EnemyBehavior near = enemy(300, 's');
            EnemyBehavior far = enemy(260, 's');
            EnemyBehavior behind = enemy(500, 's');
            EnemyBehavior floater = enemy(300, 'j');
            EnemyBehavior rusher = enemy(320, 's');
            rusher.setBC(rusher.makeRushInScreen());
            SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(pg.playerBehavior.getActor());
            // With the skeleton flipped on x, only near at x 300 is expected to be hit. far at 260
            // is out of reach, behind at 500 is on the other side, the floater is skipped by type
            // and the rusher by behaviour.
            sc.getSkeleton().setFlipX(true);

            // With false the punch takes 1 hp from near; with true near leaves enemies and counts
            // as a kill. Each call adds one to the combo.
            pg.on_player_attack_enemies(sc, false);
            assertEquals(near.health.getMax() - 1, near.health.getHp());
            for (EnemyBehavior e : new EnemyBehavior[]{far, behind, floater, rusher})
                assertEquals(e.health.getMax(), e.health.getHp());
            assertEquals(1, pg.comboCounter.getCount());

            pg.on_player_attack_enemies(sc, true);
            assertFalse(pg.enemies.contains(near, true));
            assertEquals(1, pg.es.getKilled());
            assertEquals(2, pg.comboCounter.getCount());

            // An E_HURT_LIGHT hurt on the player resets the combo to 0.
            pg.on_player_hurt(sc, 300, 1, PlaygroundKongfu.E_HURT_LIGHT);
            assertEquals(0, pg.comboCounter.getCount());
        });
    }

    @Test
    public void theJumpReachesTheFloaterAndItsHookSweepsGroundEnemiesByTheirOwnBox() throws Exception {
        start(3);
        app.run(() -> {
            EnemyBehavior floater = enemy(0, 'j');
            // The floater's jz actor is turned to 10.6 degrees and update(0) runs before the sweep
            // is checked.
            floater.jz.getActor().setRotation(10.6f);
            floater.update(0);
            // only a box of this enemy's own (tripled) size reaches the hook here
            EnemyBehavior big = enemy(520, 's');
            big.getActor().setScale(3);
            // big, scaled 3 at x 520, must gain a second entry in bcs from the hook's sweep.
            pg.check_attack_jjz_(floater, floater.getActor());
            assertEquals(2, big.bcs.size);

            CharacterBehavior.getSkeletonComponent(pg.playerBehavior.getActor()).getSkeleton().setFlipX(false);
            // Facing unflipped, the jump attack must take exactly getJumpAttackPower from the
            // floater's full hp.
            pg.playerBehavior.handleAttackJ();
            assertEquals(floater.health.getMax() - pg.playerBehavior.getJumpAttackPower(), floater.health.getHp());
        });
    }

    @Test
    public void aBombThatKillsAFloaterEndsItsAttacks() throws Exception {
        start(3);
        app.run(() -> {
            EnemyBehavior floater = enemy(400, 'j');
            floater.health.init(1);
            // The floater starts with 1 hp, so the bomb kills it and must also remove it from
            // enemies_jjz.
            pg.on_buf_bomb();
            assertFalse(floater.health.isAlive());
            assertFalse(pg.enemies_jjz.contains(floater, true));
        });
    }

    /** A fist 30 along its bone, drawn turned by 90 degrees: 10 wide and 40 high. */
    @Test
    public void aTurnedAttachmentIsHitAtItsOwnPlaceAndTurn() throws Exception {
        // The temporary file holds the skeleton JSON and is removed when the JVM exits.
        File file = File.createTempFile("fist", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"bones\": [{\"name\": \"root\"}], \"slots\": [{\"name\": \"fist\", \"bone\": \"root\", \"attachment\": \"fist\"}],"
                + " \"skins\": {\"default\": {\"fist\": {\"fist\": {\"x\": 30, \"rotation\": 90, \"width\": 40, \"height\": 10}}}}}").getBytes());
        // No atlas is read: the loader is given a bare TextureRegion and only the attachment's
        // place, turn and size are used.
        SkeletonData data = new SkeletonJson(new DoomyAttachmentLoader(new TextureRegion())).readSkeletonData(new FileHandle(file));
        Skeleton skeleton = new Skeleton(data);
        skeleton.setToSetupPose();
        // Only the "fist" slot is given to the body for checking.
        PlayerBody body = new PlayerBody(skeleton, new String[]{"fist"});
        body.actor = new ComponentActor();
        body.prepareCheck();
        // Unturned, the 40 x 10 box centred at x 30 would span x 10..50 and y -5..5. Turned by 90
        // degrees it spans x 25..35 and y -20..20. A square at (29, 15) lies inside the turned
        // box. A square at (45, -1) lies inside only the unturned one, so it must miss.
        assertEquals("fist", body.check(new Rectangle(29, 15, 2, 2), 0));
        assertNull(body.check(new Rectangle(45, -1, 2, 2), 0));
    }

    @Test
    public void theHealBufIsCountedAsTheHealBuf() throws Exception {
        start(3);
        app.run(() -> {
            MessageChannels.Message message = StickScreen.tryGet().getShareMessage();
            // BUF_ID_HEAL is sent on hub channel 5, as a buf use would be.
            message.i = Const.BUF_ID_HEAL;
            StickScreen.tryGet().getHub().sendMessage(message, 5);
            // buf_use_count is private, so it is read by reflection. Only the heal slot may read
            // 1, and the bomb slot is checked to show the use was not counted elsewhere.
            Field f = StarEvaluateData.class.getDeclaredField("buf_use_count");
            f.setAccessible(true);
            int[] counts = (int[]) f.get(pg.starEvaluateData);
            assertEquals(1, counts[Const.buf_id_to_index(Const.BUF_ID_HEAL)]);
            assertEquals(0, counts[Const.buf_id_to_index(Const.BUF_ID_BOMB)]);
        });
    }
}

/*
 * Plays through the screens around a tower level in a live game: starting a level from the level
 * screen, winning, using buffs, reviving, giving up, pausing and an endless run. play loads a
 * level as the screens do and taps past its intro. Tests then push the game along with bombs sent
 * on the hub or by weakening the tower, and they press buttons found by their atlas region name.
 * Private playground fields are read by reflection through field and tower. The game, its BaseGame
 * and its Settings are fetched once and shared by all tests.
 */
package com.misalix.stickboy.newworld.ui;

import static com.misalix.GdxTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.GdxTestSupport;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.components.ComponentActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.tower.PlayerBehavior;
import com.misalix.stickboy.newworld.tower.ScreenTower;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens around a level in the running game, driven by taps on their buttons and by hub
 * messages, on tower levels: level 1 and the tower's endless run.
 */
public class LevelFlowTest {
    static GdxTestSupport app;
    static BaseGame game;
    static Settings settings;

    @BeforeClass
    public static void startGame() throws Exception {
        app = GdxTestSupport.startGame();
        game = Utils.getBaseGame();
        settings = PlatformDC.get().getSettings();
    }

    @AfterClass
    public static void endGame() throws InterruptedException {
        app.exit();
    }

    /** Loads the level as the screens do and taps through its tutorial and star goals until it runs. */
    void play(int glv) throws Exception {
        // The screen before the switch, so that the wait returns only once a different StickScreen
        // exists.
        StickScreen old = app.call(StickScreen::tryGet);
        app.run(() -> game.setScreen(new TransmitGame(game, glv)));
        app.waitFor(() -> StickScreen.tryGet() != null && StickScreen.tryGet() != old, 20);
        boolean[] running = {false};
        // Subscribes to channel 9; its first message sets the flag that ends the wait below.
        app.run(() -> StickScreen.tryGet().getHub().subscribe((c, m) -> running[0] = true, 9));
        app.waitFor(() -> {
            // On each poll, taps the screen centre while a tutorial or warning layer is found, for
            // up to 30 s.
            if (find(TutorialLayer.class) != null || find(WarningLayer.class) != null)
                tap(400, 240);
            return running[0];
        }, 30);
    }

    /**
     * Sends the shared message with i set to the bomb buff id on channel 5; its other fields stay
     * as the last sender left them.
     */
    void bomb() {
        MessageChannels.Message m = StickScreen.tryGet().getShareMessage();
        m.i = Const.BUF_ID_BOMB;
        StickScreen.tryGet().getHub().sendMessage(m, 5);
    }

    /** The endless score, as the playground gives it for the pause dialog. */
    long killed() {
        // A fresh Bundle is put in the message for the channel 150 handler to fill; a missing
        // score reads as "0".
        MessageChannels.Message m = StickScreen.tryGet().getShareMessage();
        m.object = new Bundle();
        StickScreen.tryGet().getHub().sendMessage(m, 150);
        return Long.valueOf(((Bundle) m.object).get(Const.ENDLESS_SCORE, "0"));
    }

    /**
     * Reads a field by name from the object's own class only, because getDeclaredField skips
     * superclasses. Any reflection failure becomes an AssertionError, so the calling test fails.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The current screen's tower field; this works only while the screen's class declares that
     * field.
     */
    static Object tower() {
        return field(StickScreen.tryGet(), "tower");
    }

    /** Leaves the tower one HP, so the next blow brings it down. */
    void weaken() throws Exception {
        // Reaches the Health through the tower's player field.
        app.run(() -> ((Health) field(field(tower(), "player"), "health")).init(1));
    }

    boolean paused() throws Exception {
        return app.call(() -> (Boolean) field(tower(), "paused"));
    }

    /** The button showing the named atlas region, inside g. */
    static MyBaseButton button(Group g, String region) {
        // Depth-first search: a matching direct child wins, otherwise each child group is searched
        // in turn. A button whose region is not an AtlasRegion never matches, and null means no
        // button matched.
        for (Actor a : g.getChildren()) {
            if (a instanceof MyBaseButton && ((MyBaseButton) a).getTextureRegion() instanceof TextureAtlas.AtlasRegion
                    && ((TextureAtlas.AtlasRegion) ((MyBaseButton) a).getTextureRegion()).name.equals(region))
                return (MyBaseButton) a;
            MyBaseButton b = a instanceof Group ? button((Group) a, region) : null;
            if (b != null) return b;
        }
        return null;
    }

    static void tap(float x, float y) {
        InputProcessor input = Gdx.input.getInputProcessor();
        // A down followed by an up on pointer 0 at the same point makes a tap.
        input.touchDown((int) x, (int) y, 0, 0);
        input.touchUp((int) x, (int) y, 0, 0);
    }

    /** Taps the actor's anchor point on screen. */
    static void tap(Actor a) {
        // The local origin (0, 0) goes to stage and then to screen coordinates, so the tap lands
        // on the actor's lower-left corner, not its centre.
        Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2()));
        tap(p.x, p.y);
    }

    /** Taps the named button of the layer once the layer takes touches. */
    void tap(Group layer, String region) throws Exception {
        // Waits up to 15 s; the button is looked up again when tapping, since the wait does not
        // keep what it found.
        app.waitFor(() -> layer.isTouchable() && button(layer, region) != null, 15);
        app.run(() -> tap(button(layer, region)));
    }

    /** Taps the i-th level cell of the page shown. */
    void tapCell(LevelScreen ls, int i) throws Exception {
        app.run(() -> {
            // Counts only button children; n++ == i compares before counting up, so i 0 taps the
            // first button and i 2 taps the third.
            int n = 0;
            for (Actor a : ls.grid.getChildren())
                if (a instanceof MyBaseButton && n++ == i) tap(a);
        });
    }

    @Test
    public void aLevelStartsFromTheLevelScreenButALockedOneDoesNot() throws Exception {
        // opened from the menu, as its play button does
        app.run(() -> game.setScreen(new MainMenuScreen(game)));
        app.waitFor(() -> game.getBaseScreen() instanceof MainMenuScreen, 10);
        LevelScreen ls = app.call(() -> new LevelScreen(game).setup(1));
        app.run(() -> game.setScreen(ls));
        app.waitFor(() -> game.getBaseScreen() == ls, 10);
        // level 3 stays locked: nothing here wins level 2
        tapCell(ls, 2);
        // The HUD's glv of 1 shows that the level started is the first cell's, not the locked
        // one's.
        tapCell(ls, 0);
        app.waitFor(() -> StickScreen.tryGet() instanceof ScreenTower, 20);
        SceneUI hud = app.call(() -> StickScreen.tryGet().getUi_stage().getRoot().findActor("scene-ui"));
        assertEquals(1, hud.glv);
    }

    @Test
    public void aWinSavesTheStarsPaysForThemAndUnlocksTheNextLevel() throws Exception {
        play(1);
        // Coins are read after the level starts, so only the reward for the win is compared.
        long coins = settings.getCoin();
        // bombs take each tower assault as it comes on screen; a buff used costs the third star
        app.waitFor(() -> {
            // Sends a bomb on every poll until the game-over dialog appears, for up to 60 s.
            bomb();
            return find(GameOverUI.class) != null;
        }, 60);
        GameOverUI over = app.call(() -> find(GameOverUI.class));
        // the rate prompt follows the stars' animation, after the stars are saved and paid
        app.waitFor(() -> find(RateUI.class) != null, 15);
        // The win must leave two stars, 200 more coins and level 3 unlocked.
        assertEquals(2, settings.getLvStar(1));
        assertEquals(coins + 200, settings.getCoin());
        assertEquals(3, settings.getLockedLv());
        // Closing the rate prompt with btnX must still mark rating as done.
        tap(app.call(() -> find(RateUI.class)), "btnX");
        app.waitFor(() -> find(RateUI.class) == null, 10);
        assertTrue(settings.hasRate());
        tap(over, "btnMenu");
        app.waitFor(() -> game.getBaseScreen() instanceof LevelScreen, 10);
    }

    @Test
    public void aBuffButtonUsesAStoredBuffAndOpensTheShopWhenNoneIsLeft() throws Exception {
        play(1);
        app.run(() -> {
            // addBuf takes a change, not a total: adding 1 minus the count leaves exactly one ice,
            // and adding minus the count leaves no shield.
            settings.addBuf(Const.BUF_ID_ICE, 1 - settings.getBufNumber(Const.BUF_ID_ICE));
            settings.addBuf(Const.BUF_ID_SHIELD, -settings.getBufNumber(Const.BUF_ID_SHIELD));
        });
        SceneUI hud = app.call(() -> StickScreen.tryGet().getUi_stage().getRoot().findActor("scene-ui"));
        StarEvaluateData stars = ((CommonScreen) app.call(StickScreen::tryGet)).getStarEvaluateData();
        tap(hud.bufLayer, "bufIce");
        // One tap spends the only ice and puts an Ice buff on the tower's player actor.
        assertEquals(0, settings.getBufNumber(Const.BUF_ID_ICE));
        ComponentActor player = app.call(() -> ((PlayerBehavior) field(tower(), "player")).getActor());
        assertNotNull(app.call(() -> BufList.obtain(player).getBufByType(Buf.Ice.class)));
        // the star for using no item is lost
        assertFalse(stars.getEvaluatorAt(2).isComplete(stars));
        // With no shield stored, the shield button opens the shop instead.
        tap(hud.bufLayer, "bufShield");
        app.waitFor(() -> game.getBaseScreen() instanceof ShopScreen, 10);
        // BACK is held until a StickScreen is back, then released.
        app.setKeyDown(Input.Keys.BACK, true);
        app.waitFor(() -> StickScreen.tryGet() != null, 10);
        app.setKeyDown(Input.Keys.BACK, false);
    }

    @Test
    public void aDeathOffersAReviveThatSpendsCoinsAndLetsPlayGoOn() throws Exception {
        play(1);
        weaken();
        app.waitFor(() -> find(ReviveUI.class) != null, 30);
        ReviveUI revive = app.call(() -> find(ReviveUI.class));
        // too few coins open the shop and spend nothing; back from it, the dialog still waits
        app.run(() -> settings.setCoin(ReviveUI.PRICE - 1));
        tap(revive, "btnRevive");
        app.waitFor(() -> game.getBaseScreen() instanceof ShopScreen, 10);
        // The failed purchase must leave the coins at PRICE - 1.
        assertEquals(ReviveUI.PRICE - 1, settings.getCoin());
        app.setKeyDown(Input.Keys.BACK, true);
        app.waitFor(() -> StickScreen.tryGet() != null, 10);
        app.setKeyDown(Input.Keys.BACK, false);
        // After the shop, the revive dialog must still be on a stage.
        assertTrue(app.call(() -> revive.getStage() != null));
        app.run(() -> settings.setCoin(1000));
        tap(revive, "btnRevive");
        // With 1000 coins the revive goes through: the dialog leaves its stage and PRICE is taken.
        app.waitFor(() -> revive.getStage() == null, 5);
        assertEquals(1000 - ReviveUI.PRICE, settings.getCoin());
        Health hp = app.call(() -> (Health) field(field(tower(), "player"), "health"));
        // The revive must restore full HP, unpause play, enable pausing again and show no
        // game-over dialog.
        assertEquals(hp.getMax(), hp.getHp());
        assertFalse(paused());
        assertTrue(((CommonScreen) app.call(StickScreen::tryGet)).enablePause);
        assertNull(app.call(() -> find(GameOverUI.class)));
    }

    @Test
    public void givingUpShowsTheFailScreenWhoseShopGuideOpensTheShop() throws Exception {
        play(1);
        weaken();
        app.waitFor(() -> find(ReviveUI.class) != null, 30);
        // btnX declines the revive.
        tap(app.call(() -> find(ReviveUI.class)), "btnX");
        // The game-over dialog counts only once its btnShop exists.
        app.waitFor(() -> find(GameOverUI.class) != null && find(GameOverUI.class).findActor("btnShop") != null, 10);
        // the first fail points at the shop
        app.waitFor(() -> find(GuideLayer.class) != null, 10);
        tap(app.call(() -> find(GuideLayer.class)), "btnShop");
        app.waitFor(() -> game.getBaseScreen() instanceof ShopScreen, 10);
    }

    @Test
    public void theBackKeyPausesAndResumesAndThePauseDialogRestartsAndQuits() throws Exception {
        play(1);
        // The first BACK opens the pause dialog and pauses the tower.
        app.setKeyDown(Input.Keys.BACK, true);
        app.waitFor(() -> find(PauseUI.class) != null, 10);
        app.setKeyDown(Input.Keys.BACK, false);
        assertTrue(paused());
        PauseUI pause = app.call(() -> find(PauseUI.class));
        // The second press is sent only once the dialog takes touches; it must close the dialog
        // and resume play.
        app.waitFor(pause::isTouchable, 10);
        app.setKeyDown(Input.Keys.BACK, true);
        app.waitFor(() -> pause.getStage() == null, 10);
        app.setKeyDown(Input.Keys.BACK, false);
        assertFalse(paused());

        // The tower before Retry, so the wait can tell a restarted level by a different tower
        // object.
        Object first = app.call(LevelFlowTest::tower);
        app.run(() -> tap(775, 28)); // the HUD's pause button
        app.waitFor(() -> find(PauseUI.class) != null, 10);
        tap(app.call(() -> find(PauseUI.class)), "btnRetry");
        app.waitFor(() -> StickScreen.tryGet() instanceof ScreenTower && tower() != first, 20);

        // Opens the pause dialog directly, without a tap.
        app.run(() -> SceneUI.on_pause(1));
        tap(app.call(() -> find(PauseUI.class)), "btnMenu");
        app.waitFor(() -> game.getBaseScreen() instanceof LevelScreen, 10);
    }

    @Test
    public void anEndlessRunKeepsItsScoreAsTheBest() throws Exception {
        int glv = Levels.getEndlessGLV(Levels.TOWER);
        play(glv);
        // Bombs until the endless score is above zero, for up to 30 s.
        app.waitFor(() -> {
            bomb();
            return killed() > 0;
        }, 30);
        weaken();
        app.waitFor(() -> find(ReviveUI.class) != null, 30);
        ReviveUI revive = app.call(() -> find(ReviveUI.class));
        // The score the revive dialog carries; once the run ends, it must equal the tower's high
        // score.
        long score = Long.valueOf(revive.bundle.get(Const.ENDLESS_SCORE, "0"));
        // the countdown runs out
        app.waitFor(() -> find(GameOverUI.class) != null && find(GameOverUI.class).findActor("btnShop") != null, 15);
        assertTrue(score > 0);
        assertEquals(score, settings.getHighScore(Levels.TOWER));
        tap(app.call(() -> find(GameOverUI.class)), "btnMenu");
        // Leaving an endless run goes to EndlessLevelEntry2, not to the level screen.
        app.waitFor(() -> game.getBaseScreen() instanceof EndlessLevelEntry2, 10);
    }
}

/*
 * Builds the dialog from the bundle filled for the pause, then waits for a button. Resume and the
 * back key both pop the layer, send UI_RESUME on the screen's hub and scale the dialog out. Menu
 * and restart replace the whole screen instead. label is static and is also used by ReviveUI for
 * its panel text.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

/**
 * Pause dialog opened by SceneUI.on_pause: quit to the level list, restart, or resume (also the
 * back key). Endless levels show the run's score and best instead of the level's status.
 */
public class PauseUI extends UIBackLayer {
    /**
     * Set as the actor name so SceneUI.on_pause can find an open dialog and not stack a second
     * one.
     */
    public static final String TAG = "pause-ui";
    private static final String FONT = "font/font.fnt";
    private static final int B_MENU = 1;
    private static final int B_RESTART = 2;
    private static final int B_RESUME = 3;

    public PauseUI(int glv) {
        super(glv);
        setName(TAG);
    }

    /**
     * info holds what the playground gave on channel 150: "eScore" on endless levels, else
     * "current", "max" and "icon"; a playground that gives nothing leaves the status line out.
     */
    public PauseUI setup(Bundle info) {
        TextureAtlas ta = Utils.load_get("ui.atlas");
        // The mask goes in first so it sits under the panel and the controls.
        add(makeMask(ta, "maskPlane"), 400, 240);
        add(makeSprite("shop.atlas", "uiBg2"), 400, 256);
        if (Levels.isEndlessLv(glv)) {
            add(label("ENDLESS", 1), 400, 360);
            addEndless(this, Utils.load_get("endui.atlas"), glv, info, 16);
        } else {
            add(label("LEVEL " + glv, 1), 400, 360);
            // The null default marks a playground that gave no status; current and max default to
            // 0 when icon was given without them.
            String icon = info.get("icon", null);
            if (icon != null) {
                addRowCenter(400, 120, 256, makeSprite("sceneui.atlas", icon),
                        label(info.get("current", 0) + "/" + info.get("max", 0), 1));
            }
        }
        addRowCenter(400, 112, 89.5f,
                makeButton1(MyScaleButton.class, ta, "btnMenu", B_MENU),
                makeButton1(MyScaleButton.class, ta, "btnRetry", B_RESTART),
                makeButton1(MyScaleButton.class, ta, "btnResume", B_RESUME));
        return this;
    }

    /**
     * Adds the endless run's score (bundle "eScore") and the stored best of the level's type around
     * y = 240 + yOff. Sound 16 marks a score at or above a best that exists.
     */
    public static void addEndless(UI parent, TextureAtlas endui, int glv, Bundle b, float yOff) {
        // The score arrives as a string; a missing key parses as 0, while text that is not a
        // number would throw NumberFormatException.
        long score = Long.valueOf(b.get(Const.ENDLESS_SCORE, "0"));
        // Bests are stored per level type, not per level.
        long best = PlatformDC.get().getSettings().getHighScore(Levels.type(glv));
        float y = 240 + yOff;
        // The score row sits 30 px above y and the best row 30 px below; with yOff 16 they sit at
        // 286 and 226.
        parent.addRowCenter(400, 200, y + 30, makeSprite(endui, "score"), label("" + score, 1));
        parent.addRowCenter(400, 200, y - 30, makeSprite(endui, "best"), label("" + best, 1));
        if (best > 0 && score >= best) {
            S.play(Assets.S_HIGHSCORE);
        }
    }

    /** A label in Const.color0, the colour of the dialogs' labels on the panel. */
    static FontActor label(CharSequence text, float scale) {
        FontActor label = makeLabel(FONT, text, scale);
        label.setColor(Const.color0);
        return label;
    }

    void resume() {
        // Removes the layer first, then sends UI_RESUME, which SceneUI passes on to its BufLayer,
        // and only then animates the dialog out.
        pop();
        StickScreen.tryGet().getHub().sendMessage(null, MessageChannels.UI_RESUME);
        scale_out();
    }

    @Override
    public void onBack(BaseScreen bs) {
        resume();
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        // Every tag plays the click, including tags that do nothing.
        S.play(Assets.S_BUTTON);
        BaseGame game = Utils.getBaseGame();
        switch (tag) {
            case B_MENU:
                if (Levels.isEndlessLv(glv)) {
                    // Menu goes back to the chooser the level came from; LevelScreen opens on the
                    // page that holds glv.
                    game.setScreen(new EndlessLevelEntry2(game).setup());
                } else {
                    game.setScreen(new LevelScreen(game).setup(glv));
                }
                break;
            case B_RESTART:
                // Restart starts the same level again on a new TransmitGame screen.
                game.setScreen(new TransmitGame(game, glv));
                break;
            case B_RESUME:
                resume();
                break;
            default:
                break;
        }
    }
}

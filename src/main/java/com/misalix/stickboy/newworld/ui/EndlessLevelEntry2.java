/*
 * Builds the endless-mode chooser once in setup and routes every button press through one shared
 * clicker to on_click. setup stores the unlocked count in open. on_click then uses it either to
 * start TransmitGame on the level chosen for that type or to play the disabled sound, so setup
 * must run before any click. The back button and the back key both return to the main menu, and
 * dispose releases the endless atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.TransmitGame;

/**
 * Endless-mode chooser: one entry per level type, tagged with the type. Entry i is open once the
 * total stars reach Levels.endless_star[i]; open entries show their best score, locked ones the
 * stars still needed.
 */
public class EndlessLevelEntry2 extends BaseScreen {
    private static final int B_BACK = -1;
    /**
     * Number of unlocked types from Levels.calcUnlockedEndless; types 0 to open - 1 are playable,
     * e.g. open 2 opens types 0 and 1.
     */
    int open;
    /**
     * Shared by all buttons: the tag is the type index, or B_BACK, which cannot clash because
     * types start at 0.
     */
    final MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int tag) {
            on_click(tag);
        }
    };

    public EndlessLevelEntry2(BaseGame game) {
        super(game);
    }

    public EndlessLevelEntry2 setup() {
        TextureAtlas ta = Utils.load_get("endless.atlas");
        ScalableAnchorActor bg = UI.makeSprite(ta, "endlessBg");
        bg.setAnchor(0, 0);
        stage.addActor(bg);
        MyBaseButton back = new MyScaleButton(Utils.load_get("shop.atlas").findRegion("btnBack"));
        Helper.add(stage.getRoot(), back.setClicker(clicker, B_BACK), 60, 430);
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        Settings settings = PlatformDC.get().getSettings();
        open = Levels.calcUnlockedEndless(settings);
        for (int type = 0; type < Levels.TYPE_NUMBER; type++) {
            // Three entries a row, 200 px apart, with each row 180 px lower; type 4 lands at x 200
            // + 1 * 200 = 400, y 330 - 1 * 180 = 150.
            float x = 200 + type % 3 * 200;
            float y = 330 - type / 3 * 180;
            Helper.add(stage.getRoot(), new MyScaleButton(ta.findRegion("mode" + type)).setClicker(clicker, type), x, y);
            String text;
            if (type < open) {
                text = "BEST " + settings.getHighScore(type);
            } else {
                addLabel(UI.makeSprite(ta, "lock"), x, y);
                text = "STARS " + settings.getTotalStar() + "/" + Levels.endless_star[type];
            }
            addLabel(new FontActor(fnt, text), x, y - 70);
        }
        return this;
    }

    void addLabel(Actor actor, float x, float y) {
        // Labels sit on top of the buttons; without this they would swallow the touches meant for
        // the buttons beneath.
        actor.setTouchable(Touchable.disabled);
        Helper.add(stage.getRoot(), actor, x, y);
    }

    void on_click(int tag) {
        if (tag == B_BACK) {
            toMenu();
        } else if (tag < open) {
            S.play(Assets.S_BUTTON);
            // Levels.getEndlessGLV turns the type index into the level number passed to
            // TransmitGame.
            game.setScreen(new TransmitGame(game, Levels.getEndlessGLV(tag)));
        } else {
            S.play(Assets.S_BUTTONDISABLE);
        }
    }

    void toMenu() {
        S.play(Assets.S_BUTTON);
        MainMenuScreen mm = new MainMenuScreen(game);
        game.setScreen(mm);
        mm.showAnimation(false);
    }

    @Override
    public void show() {
        super.show();
        PlatformUtils.closeFeatureView();
        PlatformDC.get().getPlayer().playBGM(Assets.B_MENU);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {
            toMenu();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload("endless.atlas");
    }
}

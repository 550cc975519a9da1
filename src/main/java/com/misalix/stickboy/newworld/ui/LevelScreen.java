/*
 * Shows one page of level cells at a time. setup picks the starting page from a level number and
 * puts the fixed back and arrow buttons on the stage root, while showPage rebuilds only the grid
 * group. Every button reports to on_click, which flips pages with clamping, starts TransmitGame
 * for an unlocked level or plays the disabled sound. Lock state and stars are read from Settings
 * each time a page is drawn or a cell is clicked.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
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
 * Level selection: 15 levels a page with their stars, locks from Settings.getLockedLv(). A button's
 * tag is its level; the other buttons use negative tags.
 */
public class LevelScreen extends BaseScreen {
    private static final int PER_PAGE = 15;
    private static final int B_BACK = -1;
    private static final int B_PREV = -2;
    private static final int B_NEXT = -3;
    /**
     * Holds only the current page's cells and labels, so showPage can clear it without touching
     * the back and arrow buttons.
     */
    final Group grid = new Group();
    /**
     * Zero-based page index, from 0 to (level_count - 1) / PER_PAGE.
     */
    int page;
    final MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int tag) {
            on_click(tag);
        }
    };

    public LevelScreen(BaseGame game) {
        super(game);
    }

    /**
     * Opens the page holding glv, clamped to 1..level_count (callers pass 91 after the last level
     * and last_played_glv, which may be 0).
     */
    public LevelScreen setup(int glv) {
        glv = MathUtils.clamp(glv, 1, Levels.level_count());
        // Levels 1 to 15 are page 0 and 16 to 30 page 1; e.g. glv 31 gives (31 - 1) / 15 = page 2.
        page = (glv - 1) / PER_PAGE;
        ScalableAnchorActor bg = UI.makeSprite("lvBack.atlas", "lvBg");
        bg.setAnchor(0, 0);
        stage.addActor(bg);
        // Added after the background so the cells draw over it; the buttons added to the root
        // afterwards draw above the grid.
        stage.addActor(grid);
        TextureAtlas ui = Utils.load_get("ui.atlas");
        addButton(stage.getRoot(), Utils.load_get("shop.atlas").findRegion("btnBack"), B_BACK, 60, 430);
        addButton(stage.getRoot(), ui.findRegion("xiangzuo"), B_PREV, 40, 240);
        addButton(stage.getRoot(), ui.findRegion("xiangyou"), B_NEXT, 760, 240);
        showPage();
        return this;
    }

    void addButton(Group g, TextureRegion region, int tag, float x, float y) {
        Helper.add(g, new MyScaleButton(region).setClicker(clicker, tag), x, y);
    }

    /**
     * Labels lie over the buttons, so they take no touches.
     */
    void addLabel(Actor actor, float x, float y) {
        actor.setTouchable(Touchable.disabled);
        Helper.add(grid, actor, x, y);
    }

    void showPage() {
        grid.clear();
        TextureAtlas ta = Utils.load_get("lvNormal.atlas");
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        Settings settings = PlatformDC.get().getSettings();
        for (int i = 0; i < PER_PAGE; i++) {
            // Levels are 1-based; page 2, slot 0 is level 2 * 15 + 0 + 1 = 31.
            int glv = page * PER_PAGE + i + 1;
            // Five columns 120 px apart and three rows 115 px apart; slot 7 sits at x 160 + 2 *
            // 120 = 400, y 360 - 115 = 245.
            float x = 160 + i % 5 * 120;
            float y = 360 - i / 5 * 115;
            // The cell goes in before its labels so the number, lock and stars draw on top of it.
            addButton(grid, ta.findRegion("cell"), glv, x, y);
            // getLockedLv is the first locked level; it and every level after it get only the lock
            // sprite.
            if (glv >= settings.getLockedLv()) {
                addLabel(UI.makeSprite(ta, "lock"), x, y);
                continue;
            }
            addLabel(new FontActor(fnt, "" + glv), x, y + 10);
            int stars = settings.getLvStar(glv);
            for (int s = 0; s < 3; s++) {
                ScalableAnchorActor star = UI.makeSprite(ta, "star");
                // Earned stars stay white and the rest turn dark grey; 2 stars darken only the
                // third.
                if (s >= stars) {
                    star.setColor(Color.DARK_GRAY);
                }
                addLabel(star, x - 24 + s * 24, y - 28);
            }
        }
    }

    void on_click(int tag) {
        switch (tag) {
            case B_BACK:
                toMenu();
                break;
            case B_PREV:
            case B_NEXT:
                S.play(Assets.S_BUTTON);
                // Stays between the first and last page, so a press past either end redraws the
                // same page.
                page = MathUtils.clamp(page + (tag == B_NEXT ? 1 : -1), 0, (Levels.level_count() - 1) / PER_PAGE);
                showPage();
                break;
            default:
                // Same lock rule as showPage, read again from Settings at click time.
                if (tag >= PlatformDC.get().getSettings().getLockedLv()) {
                    S.play(Assets.S_BUTTONDISABLE);
                } else {
                    S.play(Assets.S_SELECTLEVEL);
                    game.setScreen(new TransmitGame(game, tag));
                }
                break;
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
        Utils.unload("lvBack.atlas");
        Utils.unload("lvNormal.atlas");
    }
}

/*
 * Submarine level screen. setup stores the level number, puts the background, clouds and
 * PlaygroundSubmarine on the stage, builds the scene UI from a bundle, lays out the buff row, and
 * adds the text effect and tutorial. On desktop, A, D and SPACE become the same hub messages that
 * PlayerBehavior subscribes to, so keyboard and on-screen controls take one path.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenSubmarine extends CommonScreen {

    int glv;
    PlaygroundSubmarine pg;
    SceneUI ui;

    public ScreenSubmarine(BaseGame game) {
        super(game);
    }

    /**
     * Takes a pooled actor, gives it a pooled Image and sets the named atlas region on that image.
     */
    static ComponentActor build(TextureAtlas ta, String name) {
        ComponentActor actor = Objects.getCA();
        Image image = Objects.getComponent(Image.class);
        actor.addComponent(image);
        TextureRegion region = ta.findRegion(name);
        image.setRegion(region);
        return actor;
    }

    static Image buildImage(TextureAtlas ta, String name) {
        return buildImage(ta.findRegion(name));
    }

    /**
     * Same as build, but returns the Image component rather than its actor.
     */
    static Image buildImage(TextureRegion region) {
        ComponentActor actor = Objects.getCA();
        Image image = Objects.getComponent(Image.class);
        actor.addComponent(image);
        image.setRegion(region);
        return image;
    }

    @Override
    public ScreenSubmarine setup(int glv) {
        // glv is stored before init runs, because init and the playground setup read it.
        this.glv = glv;
        super.setup(glv);

        // init must run first, since it creates the ui that init_buf_list uses.
        init();
        init_buf_list();

        setupTextEffect(175, 300, 300, 200);
        tryAddTutorial(glv);

        return this;
    }

    public PlaygroundSubmarine getPg() {
        return pg;
    }

    void init_buf_list() {
        // Null when there is no buff layer, in which case no layout is done.
        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (layer != null) {
            int n = layer.getBufNumber();
            // Aligns the row to a three-slot layout: with one buff x0 is 425 + 2*dx, and with
            // three it is 425.
            float dx = Const.BUF_DX, x0 = 425 + (3 - n) * dx;
            layer.setRow2(x0, dx, Const.BUF_Y);
        }
    }

    void init() {
        TextureAtlas ta = Utils.load_get("bgs/bgSubmarine.atlas");

        ScalableAnchorActor sub_bg = new ScalableAnchorActor(ta.findRegion("bgSubmarine"));
        sub_bg.setAnchor(0, 0);
        stage.addActor(sub_bg);

        ta = Utils.load_get("submarine.atlas");

        ScalableAnchorActor s = new ScalableAnchorActor(ta.findRegion("yun"));
        s.setPosition(500, 400);
        stage.addActor(s);

        ScalableAnchorActor s1 = new ScalableAnchorActor(ta.findRegion("yun2"));
        s1.setPosition(100, 400);
        stage.addActor(s1);

        // add submarine playground
        pg = new PlaygroundSubmarine(getOrthoCamera()).setup(glv);
        pg.starEvaluateData = getStarEvaluateData();
        stage.addActor(pg);

        // UI
        addSceneUI();

        addKeyMap();
    }

    void addSceneUI() {
        CSV_center csv = PlatformDC.get().csv();
        GlvObj lvObj = csv.getGlvObj(glv);

        Bundle bundle = PlatformDC.get().getBundle();

        PlayerBehavior pb = pg.getPlayer().getComponentByType(PlayerBehavior.class);
        Timer timer = pg.timer;
        // The level duration is truncated to a whole number and stored as both S and s0 in the
        // bundle.
        int S = (int) timer.getDuration();
        bundle.put("S", S);
        bundle.put("s0", S);

        bundle.put("flag", "timerIcon");
        // The target and the magazine size default to 1 and 5 when the level row lacks them.
        bundle.put("scoreTarget", lvObj.getInt("target", 1));
        bundle.put("bulletN", lvObj.getInt("maxBulletN", 5));
        bundle.putObject("timerObj", timer);

        ui = new SceneUI(glv);
        getUi_stage().addActor(ui.setup(bundle));
    }

    public SceneUI getUi() {
        return ui;
    }

    void addKeyMap() {
        // Keyboard control is wired only on desktop builds.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            stage.getRoot().addListener(new InputListener() {
                // Bit 0 tracks A and bit 1 tracks D, so a release can tell whether the other
                // direction key is still down.
                byte dir_bits = 0;

                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.A) {
                        dir_bits |= 0x1;
                        getHub().sendMessage(null, MessageChannels.PRESS_LEFT);
                    } else if (keycode == Input.Keys.D) {
                        dir_bits |= 0x2;
                        getHub().sendMessage(null, MessageChannels.PRESS_RIGHT);
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, MessageChannels.PRESS_FIRE);
                    }
                    return super.keyDown(event, keycode);
                }

                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.A || keycode == Input.Keys.D) {
                        // Example: hold A, press D, then release D; 0x1 is left, so PRESS_LEFT is
                        // sent again and the submarine goes back to moving left instead of
                        // stopping.
                        if (keycode == Input.Keys.A)
                            dir_bits &= 0xFE;
                        else
                            dir_bits &= 0xFD;
                        // fall back to the direction key still held, if any
                        switch (dir_bits) {
                            case 0x1:
                                getHub().sendMessage(null, MessageChannels.PRESS_LEFT);
                                break;
                            case 0x2:
                                getHub().sendMessage(null, MessageChannels.PRESS_RIGHT);
                                break;
                            default:
                                getHub().sendMessage(null, MessageChannels.RELEASE_DIRECTION);
                        }
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, MessageChannels.RELEASE_FIRE);
                    }
                    // Returns the base listener's result, so key events are not marked as handled.
                    return super.keyUp(event, keycode);
                }
            });

        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if (InputUtils.isBackKeyOK()) {
        }
    }
}

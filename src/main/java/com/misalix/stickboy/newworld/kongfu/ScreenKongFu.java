/*
 * Sets up the kung fu game screen. setup builds the background, then the playground, the scene UI,
 * the buff row, the text effect and the tutorial. Later steps read objects made by earlier ones:
 * the UI reads the player's maximum health from the playground, and the buff layer and head text
 * read the UI. addKeyMap adds, on desktop only, A/D/Space key handling that sends direction and
 * fire messages through the hub.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenKongFu extends CommonScreen {

    int  glv;
    PlaygroundKongfu pg;
    SceneUI ui;

    public ScreenKongFu(BaseGame game)
    {
        super(game);
    }

    @Override
    public ScreenKongFu setup(int glv) {
        this.glv = glv;
        super.setup(glv);

        TextureRegion region_bg = com.misalix.common.Utils.load_get("bgs/bgKongfu.atlas").findRegion("bgKongfu");
        ScalableAnchorActor kongfu_bg = new ScalableAnchorActor(region_bg);
        kongfu_bg.setPosition(0, 0);
        kongfu_bg.setAnchor(0, 0);
        // The background is added to the stage before the playground, so it draws underneath it.
        stage.addActor(kongfu_bg);

        pg = new PlaygroundKongfu();
        // starEvaluateData is assigned before pg.setup, so setup can use it.
        pg.starEvaluateData = getStarEvaluateData();
        pg.setup(glv);
        stage.addActor(pg);

        addSceneUI();
        init_buf_list();
        setupTextEffect(200, 300, 200, 360);
        // The combo counter is handed textEffect only after setupTextEffect has run.
        pg.comboCounter.setComboEffect(textEffect);

        trySetHeadValue();

        tryAddTutorial(glv);
        // Returns this so the call can be chained on the constructor.
        return this;
    }

    public PlaygroundKongfu getPg(){
        return pg;
    }

    void init_buf_list()
    {
        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        // The base method may return no layer, and in that case nothing is positioned.
        if(layer != null){
            layer.setRowCenter(400,Const.BUF_DX,Const.BUF_Y);
        }
    }

    void addSceneUI(){
        int S = pg.getPlayerBehavior().health.getMax();
        ui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        // "S" and "s0" both receive the player's maximum health.
        bundle.put("S", S);
        bundle.put("s0", S);
        bundle.put("flag","hpIcon");
        ui.setup(bundle);
        getUi_stage().addActor(ui);
    }

    void trySetHeadValue(){
        TexStringActor head = ui.getObject("headValue", TexStringActor.class);
        if(head != null){
            head.setString(pg.es.info); // 关卡信息
        }
    }

    void addKeyMap()
    {
        if( Gdx.app.getType() == Application.ApplicationType.Desktop) {
            stage.getRoot().addListener(new InputListener() {

                // Bit 1 means A is held and bit 2 means D is held. Both can be set at once.
                byte dir_bits = 0;  // <1>左移动，<2>右移动

                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.A) {
                        dir_bits |= 1;
                        getHub().sendMessage(null, MessageChannels.PRESS_LEFT);
                    } else if (keycode == Input.Keys.D) {
                        dir_bits |= 2;
                        getHub().sendMessage(null, MessageChannels.PRESS_RIGHT);
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, MessageChannels.PRESS_FIRE);
                    }
                    return super.keyDown(event, keycode);
                }

                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    if (keycode == Input.Keys.A || keycode == Input.Keys.D) {
                        if (keycode == Input.Keys.A) dir_bits &= ~1;
                        else dir_bits &= ~2;
                        // On release the remaining held key takes over again. For example, with A
                        // and D both held the bits are 3, and releasing D leaves 1, which resends
                        // PRESS_LEFT. Only when neither is held does RELEASE_DIRECTION go out.
                        switch (dir_bits) {
                            case 1:
                                getHub().sendMessage(null, MessageChannels.PRESS_LEFT);
                                break;
                            case 2:
                                getHub().sendMessage(null, MessageChannels.PRESS_RIGHT);
                                break;
                            default:
                                getHub().sendMessage(null, MessageChannels.RELEASE_DIRECTION);
                                break;
                        }
                    } else if (keycode == Input.Keys.SPACE) {
                        getHub().sendMessage(null, MessageChannels.RELEASE_FIRE);
                    }
                    return super.keyUp(event, keycode);
                }
            });
        }
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);

        if(InputUtils.isBackKeyOK()){
        }
    }
}

/*
 * Builds the airplane level screen. setup loads the background, creates and adds the PlaygroundAir
 * for the level, then builds the scene UI from values read from that playground: it places the
 * player at the level's start height, then lays out the buff row, the text effect, the head value
 * and the tutorial. The UI needs pg.playerBehavior and pg.baseHealth, so the playground has to
 * exist before initUI runs.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenAir extends CommonScreen {
    int glv;
    PlaygroundAir pg;
    SceneUI ui;

    public ScreenAir(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenAir setup(int levelIdx) {
        this.glv = levelIdx;

        super.setup(levelIdx);

        initBg();
        initRoles(); // must in front of init ui for init logically
        initUI();
        init_buf_list();
        setupTextEffect(175, 400, 200, 360);
        trySetHeadValue();

        tryAddTutorial(levelIdx);

        return this;
    }

    public PlaygroundAir getPg() {
        return pg;
    }

    void init_buf_list(){
        // The cooling time depends on the level; when no layer is returned, the row layout is
        // skipped.
        BufLayer bufLayer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if(bufLayer != null)
            bufLayer.setRowCenter(400, Const.BUF_DX, Const.BUF_Y);
    }

    void initBg() {
        TextureAtlas atlas = Utils.load_get("bgs/bgAir.atlas");
        AtlasRegion region = atlas.findRegion("bgAir");
        ScalableAnchorActor bg = new ScalableAnchorActor(region);
        // Anchoring at (0, 0) pins the background's bottom-left corner to the stage origin.
        bg.setAnchor(0, 0);
        stage.addActor(bg);
    }

    void initRoles() {
        pg = new PlaygroundAir(getOrthoCamera());
        pg.starEvaluateData = getStarEvaluateData();
        stage.addActor(pg.setup(glv));
    }

    void initUI() {
        PlayerBehavior pb = pg.playerBehavior;

        ui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        // The base's maximum health is placed in the UI bundle under both "S" and "s0".
        int S = pg.baseHealth.getMax();
        bundle.put("S", S);
        bundle.put("flag", "flag");
        bundle.put("s0", S);
        // heightAlpha is stored in thousandths, so 500 becomes 0.5, and a missing value gives 0.
        pb.init_Y_by_alpha(PlatformDC.get().csv().getGlvObj(glv).getInt("heightAlpha", 0) / 1000f);
        getUi_stage().addActor(ui.setup(bundle));
    }

    void trySetHeadValue() {
        // The headValue actor is optional in the UI layout; when it is absent, nothing is set.
        TexStringActor actor = ui.getObject("headValue", TexStringActor.class);
        if(actor != null) {
            actor.setString(pg.es.info);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        if(InputUtils.isBackKeyOK()) {
        }
    }

}

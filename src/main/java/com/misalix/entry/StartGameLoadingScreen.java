/*
 * Holds a loading screen for at least loading_time ms, counted from construction. A progress bar
 * fills in step with elapsed time, and a label loops through four widening crops of one region.
 * isReady() reports readiness once that time has passed. switchScreen() then opens the main menu
 * with its music and requests skeleton data for two spine keys.
 */
package com.misalix.entry;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.SpineData;

public class StartGameLoadingScreen extends BaseLoadingScreen {
    ScalableAnchorActor bg_actor;
    TextureAtlas.AtlasRegion region;
    private final String atlas = "bgs/loadingGame.atlas";
    boolean ready = true;
    private final long loading_time = 4000L;
    long start;

    public StartGameLoadingScreen(BaseGame game) {
        super(game);
        // Timing starts here rather than in init(), so any setup time counts toward the minimum
        // wait.
        start = System.currentTimeMillis();
    }

    @Override
    public void init() {
        super.init();
        // The atlas is taken from am, so it must already be available there when init() runs.
        TextureAtlas ta = am.get(atlas, TextureAtlas.class);
        ScalableAnchorActor bg = new ScalableAnchorActor(ta.findRegion("loadingbeijing"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);
        float x = 400, y = 60;
        ScalableAnchorActor bg1 = new ScalableAnchorActor(ta.findRegion("bgBar"));
        bg1.setAnchorX(0);
        // With the left anchor at 0, subtracting half the width centres the bar on x = 400.
        x -= bg1.getWidth() / 2;
        bg1.setPosition(x, y);
        stage.addActor(bg1);
        bg_actor = bg1;
        // The fill is 2 px narrower than the bar and offset by 1 px, so it sits inside a 1 px
        // margin on each side.
        final float W = bg1.getWidth() - 2;

        region = ta.findRegion("fgBar");
        final Xpatch xpatch = Xpatch.create(region, 10, 10);
        XpatchActor fg_actor = new XpatchActor(xpatch) {
            @Override
            public void act(float delta) {
                super.act(delta);
                long elapsed = System.currentTimeMillis() - start;
                // For example, with 1000 ms elapsed the fraction is 0.25; if W is 398, the width
                // becomes ceil(99.5) = 100.
                float percent = MathUtils.clamp(elapsed / (float) loading_time, 0, 1);
                int w = (int) Math.ceil(W * percent);
                setWidth(w);
            }
        };
        fg_actor.setAnchorX(0);
        fg_actor.setPosition(1 + x, y);
        stage.addActor(fg_actor);

        TextureRegion full = ta.findRegion("loading");
        int h = full.getRegionHeight();
        // Each crop starts at the left edge, so the frames show 178, 198 and 218 px and then the
        // whole region.
        Array<TextureRegion> arr = new Array<TextureRegion>(4);
        arr.add(new TextureRegion(full, 0, 0, 178, h));
        arr.add(new TextureRegion(full, 0, 0, 198, h));
        arr.add(new TextureRegion(full, 0, 0, 218, h));
        arr.add(full);

        ScalableAnchorActor loading = new ScalableAnchorActor(arr.first());
        loading.addAction(Actions.repeat(-1,new AnimateAction(1,arr)));
        loading.setAnchorX(0);
        loading.setPosition(312, 40 + y);
        stage.addActor(loading);
    }


    @Override
    public void onEnter() {
        super.onEnter();
    }


    @Override
    public boolean isReady() {
        // Both the flag and the minimum time must hold before the screen may switch.
        return ready && System.currentTimeMillis() - start >= loading_time;
    }

    @Override
    public void switchScreen() {
        MainGame.onLoadResourceOK();
        //加载完成，进入菜单
        MainMenuScreen mm = new MainMenuScreen(game);
        game.setScreen(mm);
        // The menu animation starts only after the menu has become the current screen.
        mm.showAnimation(true);
        PlatformDC.get().getPlayer().playBGM(Assets.B_MENU);

        //缓存模型
        String[] names = { "EEMain", "Ejinbi"};
        for(String key: names) {
            SpineData spineData = PlatformDC.get().csv().getSpineData(key);
            PlatformDC.get().getSkeletonData(spineData, true);
        }

    }

    @Override
    public void dispose() {
        super.dispose();
        // The atlas is released only after the base class has disposed its own resources.
        Utils.unload(atlas);
    }
}

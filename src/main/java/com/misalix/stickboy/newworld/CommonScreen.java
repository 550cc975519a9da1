/*
 * Runs a level screen on top of StickScreen: it loads the level's star evaluators and buff set,
 * builds the buff bar, shows the win and revive dialogs, and handles the back key. setup(glv)
 * reads the stored star count and the level object, builds one evaluator per star code, and turns
 * the level's item letters into buff ids. init_buf_list later turns those ids into a BufLayer on
 * the UI stage, using a cooling-time table indexed by buff id. render checks the back key every
 * frame and passes it to handleBack.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.SceneUI;
import com.misalix.stickboy.newworld.ui.SelectUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;

import java.util.HashSet;
import java.util.Set;

public class CommonScreen extends StickScreen {
    protected int glv;
    protected int lastStar;
    protected GlvObj lvObj;
    /**
     * Buff ids chosen for this level. Because it is a set, a letter repeated in the item string
     * adds its buff only once.
     */
    private final Set<Integer> selected_bufs = new HashSet<Integer>(4);
    protected StarEvaluateData starEvaluateData = new StarEvaluateData();
    protected TextEffect textEffect = new TextEffect();
    /**
     * Lets the back key open the pause menu; switch_buf keeps it equal to the buff switch.
     */
    public boolean enablePause = true;

    public CommonScreen(BaseGame game) {
        super(game);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void show() {
        super.show();
        // Looks up the scene UI by actor name. The instanceof test also covers a null result when
        // no actor has that name.
        Actor actor = getUi_stage().getRoot().findActor("scene-ui");
        if (actor instanceof SceneUI) {
            SceneUI sui = (SceneUI) actor;
            sui.receiveMessage(MessageChannels.UPDATE_BUF_NUMBER, null);
        }
    }

    @Override
    public void switch_buf(boolean enable) {
        super.switch_buf(enable);
        // Turning buffs off also stops the back key from pausing, because handleBack checks this
        // flag.
        this.enablePause = enable;
    }

    public int getLastStar() {
        return lastStar;
    }

    @Override
    public StickScreen setup(int glv) {
        super.setup(glv);
        this.glv = glv;
        // The star count saved for this level before this play, returned by getLastStar.
        this.lastStar = PlatformDC.get().getSettings().getLvStar(glv);
        // Gives the star data the same TextEffect instance this screen sets up in setupTextEffect.
        this.starEvaluateData.textEffect = textEffect;
        this.lvObj = PlatformDC.get().csv().getGlvObj(glv);

        for (int i = 0; i < lvObj.getStarNumber(); i++) {
            addStarEvaluators(lvObj.getStarAt(i));
        }
        // When the level lists no items, initBufs is not called, so a selection made earlier (for
        // example by copyBuf) stays in place.
        if (lvObj.getItems() != null) {
            initBufs(lvObj.getItems());
        }
        return this;
    }

    protected void setupTextEffect(float comboX, float comboY, float killsX, float killsY) {
        textEffect.setup(getUi_stage().getRoot(), comboX, comboY, killsX, killsY);
    }

    public void copyBuf(CommonScreen other) {
        this.selected_bufs.clear();
        this.selected_bufs.addAll(other.selected_bufs);
    }

    public Set<Integer> getSelectedBufIds() {
        return selected_bufs;
    }

    public void addBuf(int id) {
        selected_bufs.add(id);
    }

    /**
     * Maps each letter of the item string to a buff id; for example "AC" gives Shield (3) and Ice
     * (1). Letters other than A to F are ignored.
     */
    protected void initBufs(String buf_list) {
        if (buf_list == null) {
            return;
        }
        // Clearing first means the letters replace any earlier selection rather than adding to it.
        selected_bufs.clear();
        for (int i = 0; i < buf_list.length(); i++) {
            char type = buf_list.charAt(i);
            switch (type) {
                case 'A':
                    addBuf(Const.BUF_ID_SHIELD);
                    break;
                case 'B':
                    addBuf(Const.BUF_ID_BOMB);
                    break;
                case 'C':
                    addBuf(Const.BUF_ID_ICE);
                    break;
                case 'D':
                    addBuf(Const.BUF_ID_PORTAL);
                    break;
                case 'E':
                    addBuf(Const.BUF_ID_HEAL);
                    break;
                case 'F':
                    addBuf(Const.BUF_ID_STIMULANT);
                    break;
            }
        }
    }

    public StarEvaluateData getStarEvaluateData() {
        return starEvaluateData;
    }

    public void addStarEvaluators(String... evaluators) {
        for (String code : evaluators) {
            starEvaluateData.addStarEvaluator(StarEvaluateData.build(code));
        }
    }

    protected BufLayer init_buf_list(SceneUI ui, float[] cooling_time) {
        final BufLayer layer = new BufLayer();
        for (Integer id : selected_bufs) {
            // The table index is id plus BUF_ID_0, which is 0, so the table needs BUF_NUM entries.
            // For example, Portal (5) reads index 5, which is 3 in the endless table.
            float time = cooling_time[id + Const.BUF_ID_0];
            layer.addBufObject(id, time);
        }
        getUi_stage().addActor(layer);
        layer.setRow(250.0F, 550.0F, 40.0F);
        ui.setBufLayer(layer);
        return layer;
    }


    @Deprecated
    public CommonScreen TEST_select_all(int glv) {
        // Fills the selection with every buff letter the level offers, converting each letter
        // through SelectUI.bufCharToId.
        String available = glv_to_available_buf(glv);
        selected_bufs.clear();
        for (int i = 0, n = available.length(); i < n; i++) {
            selected_bufs.add(SelectUI.bufCharToId(available.charAt(i)));
        }
        return this;
    }

    /**
     * Adds the star count and the evaluator to the playground's bundle, then shows the win dialog
     * after delay, counted by the playground's actions.
     */
    public static void showWin(Group playground, int glv, StarEvaluateData starEvaluateData, Bundle bundle, float delay) {
        // Puts the star count under "starN" and the evaluator under its TAG so the GameOverUI can
        // read both from the bundle.
        bundle.put("starN", starEvaluateData.calculateStars());
        bundle.putObject(StarEvaluateData.TAG, starEvaluateData);
        // The delay runs as an action on the playground, so it only counts down while the
        // playground is acting. The current screen is looked up when the delay ends, not when this
        // method is called.
        playground.addAction(Actions.delay(delay, Actions.run(() ->
                StickScreen.tryGet().getUi_stage().addActor(new GameOverUI(glv).setup(bundle, true)))));
    }

    public static void showFailed(int glv, long score) {
        // The ReviveUI is built before the null check, so it is created even when there is no
        // current screen.
        ReviveUI rui = new ReviveUI(glv);
        StickScreen ss = StickScreen.tryGet();
        if (ss == null) {
            return;
        }
        Bundle bundle = PlatformDC.get().getBundle();
        boolean endless = Levels.isEndlessLv(glv);
        if (endless) {
            // Only endless levels store a score, as a string under ENDLESS_SCORE; on other levels
            // that bundle key is not touched.
            bundle.put(Const.ENDLESS_SCORE, "" + score);
        }
        ss.getUi_stage().addActor(rui.setup(bundle));
        rui.scale_in();
    }

    protected void tryAddTutorial(int glv) {
        // tryShowTutorial decides by level type. When it returns false, the warning layer is added
        // right away instead of the tutorial.
        boolean show = PlatformDC.get().getSettings().tryShowTutorial(Levels.type(glv));
        if (show) {
            TutorialLayer tl = new TutorialLayer(this);
            getUi_stage().addActor(tl.setup(glv));
        } else {
            tryAddWarningLayer();
        }
    }

    public void tryAddWarningLayer() {
        WarningLayer wl = new WarningLayer(glv).setup(starEvaluateData);
        getUi_stage().addActor(wl);
    }

    /**
     * Handles the back key in priority order: close a full-screen ad, else run the newest entry on
     * backOp, else pause if enablePause allows it.
     */
    protected void handleBack() {
        if (PlatformUtils.isShowingFullAd()) {
            PlatformUtils.closeFullAd();
        } else if (backOp.size > 0) {
            backOp.peek().onBack(this);
        } else if (enablePause) {
            SceneUI.on_pause(glv);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Checked once per frame, after the base screen has rendered.
        if (InputUtils.isBackKeyOK()) {
            handleBack();
        }
    }
}

/*
 * Builds and runs the end-of-round panel for a finished level (won or lost) and for an endless
 * run. setup or setupEndless starts the music, waits 1.2 seconds, builds the content through
 * setup2 or setupEndless2, then runs onEnterFunc. The content then scales in while touch stays
 * off. onScaleInDone plays the star Spine animation, and touch is turned back on when that
 * animation completes, or at once for a lost level or an endless run. bundle, overState, the ui
 * atlas in ta and the animation key are set during the build and read by the later callbacks, and
 * the button handlers in on_click.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.Assets;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Set;

public class GameOverUI extends UIEffect implements BackKeyObject.BackKeyOp {
    public static final String TAG = "Game-Over";

    /**
     * Button tags: makeButton1 attaches them to the buttons and on_click switches on them to
     * choose the screen to open.
     */
    public static final int B_MENU = 1;
    public static final int B_RETRY = 2;
    public static final int B_NEXT = 3;
    public static final int B_SHOP = 4;
    /**
     * overState takes one of these values. It picks the panel content, the analytics event, the
     * bonus payout and where the Menu button leads.
     */
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAIL = 2;
    private static final int STATE_ENDLESS = 3;
    /**
     * Horizontal spacing between the three bottom buttons and between the half-circle backgrounds
     * behind them.
     */
    private static final short button_dx = 112;
    private static final short yLv = 326;
    private static final float yOff = 16;
    SpineData starSpineData;
    SkeletonComponent skeletonComponent;
    ComponentActor aniActor;
    TextureAtlas ta;
    TextureRegion maskRegion;
    TextureString digits;
    Bundle bundle;
    int overState;
    String animation = null;
    MyBaseButton.Clicker guide_clicker = null;
    GuideLayer guideLayer = null;

    public GameOverUI(int glv) {
        super(glv);
        setName(TAG);
    }

    /**
     * Loads ui.atlas and prepares the mask region and the level-digit glyph set. The atlas is
     * returned so that initCommon can keep it in ta.
     */
    private TextureAtlas init() {
        TextureAtlas ta = Utils.load_get("ui.atlas");
        maskRegion = ta.findRegion("maskPlane");
        // Narrows the mask to a single texel one pixel in from the corner of the maskPlane region.
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);
        digits = new TextureString();
        digits.addDigits(ta, "lv");
        digits.add('/', ta.findRegion("lvSlash"));
        return ta;
    }

    /**
     * Only schedules the work. The build and onEnterFunc run 1.2 seconds later, from this actor's
     * own act, so the panel must already be on a stage that is acting. The delayed Action returns
     * true and so runs once.
     */
    public GameOverUI setup(final Bundle bundle, final boolean success) {
        PlatformDC.get().getPlayer().playBGM(success ? Assets.B_WIN : Assets.B_LOSE);
        addAction(Actions.delay(1.2f, new Action() {
            @Override
            public boolean act(float delta) {
                setup2(bundle, success);
                onEnterFunc();
                return true;
            }
        }));
        return this;
    }

    /**
     * Order matters here. bundle and overState must be set before try_update_data reads the star
     * count, and initCommon must load ta before initSuccess or initFailed makes sprites from it.
     * Touch stays disabled until the animation step re-enables it.
     */
    public GameOverUI setup2(Bundle bundle, final boolean success) {
        this.bundle = bundle;
        overState = success ? STATE_SUCCESS : STATE_FAIL;
        try_update_data();

        initCommon();
        if(success){
            initSuccess(bundle);
        } else
            initFailed(bundle);
        setTouchable(Touchable.disabled);
        scale_in();

        return this;
    }

    /**
     * The endless counterpart of setup. It plays the lose music and starts the same 1.2-second
     * delayed build.
     */
    public GameOverUI setupEndless(Bundle bundle, final int type) {
        PlatformDC.get().getPlayer().playBGM(Assets.B_LOSE); // we reuse fail or win music
        addAction(Actions.delay(1.2f, new Action() { // wait a moment
            @Override
            public boolean act(float delta) {
                setupEndless2(bundle, type);
                onEnterFunc();
                return true;
            }
        }));
        return this;
    }

    public GameOverUI setupEndless2(Bundle bundle, final int type) {
        this.bundle = bundle;
        overState = STATE_ENDLESS;
        // The score arrives as a string, with "0" used when it is absent. Long.valueOf throws
        // NumberFormatException on text that is not numeric.
        String str = bundle.get(Const.ENDLESS_SCORE, "0");
        final long score = Long.valueOf(str);
        // Stores the score under this endless type. The value pushHighScore returns is passed on
        // to init_endless as high.
        final long high = try_update_score(score, type);
        init_endless(type, score, high);
        scale_in();
        return this;
    }

    long try_update_score(long score, int type){
        Settings settings = PlatformDC.get().getSettings();
        return settings.pushHighScore(type, score);
    }

    /**
     * Saves the star count and the finished state for the current level, then flushes. A lost
     * level changes no saved progress.
     */
    private void try_update_data() {
        if(overState != STATE_FAIL){
            Settings settings = PlatformDC.get().getSettings();
            settings.updateLvStar(glv(), getStars());
            settings.finish(glv());
            settings.flush();
        }
    }

    /**
     * Every variant starts here. It creates the dimming mask, the shop-atlas panel background and
     * three half-circle button backdrops centred at x 400. Their y of 66.5 sits below the buttons
     * placed at 89.5 by add_buttons.
     */
    private void initCommon() {
        ta = init();
        // prepare background
        add(makeMask(maskRegion), 400, 240);
        TextureAtlas ui = Utils.load_get("shop.atlas");
        add(makeSprite(ui, "uiBg2"), 400, 240+16);
        // prepare bottom buttons
        TextureRegion button_half_cycle = ta.findRegion("halfCycle");
        float y = 66.5f;
        Helper.addRowCenter(this, 400, button_dx, y,
                new ScalableAnchorActor(button_half_cycle),
                new ScalableAnchorActor(button_half_cycle),
                new ScalableAnchorActor(button_half_cycle)
        );
    }

    /**
     * Builds the brown "LEVEL  n" label from the shared bitmap font. Callers scale and place it
     * themselves.
     */
    FontActor makeLevel() {
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor level = new FontActor(fnt, "LEVEL  " + glv);
        level.setColor(0.5176471f, 0.3137255f, 0.11372549f, 1);
        return level;
    }

    /**
     * Endless layout: common frame, end title, Menu/Retry/Shop buttons, and the score content
     * added by PauseUI.addEndless. Because animation is never set on this path, onScaleInDone
     * enables touch straight away.
     */
    private void init_endless(int type, long score, long high) {
        initCommon();
        ScalableAnchorActor title = makeSprite(ta, "endTitle");

        add(title, 398, 240+131.5f);
        add_buttons("btnShop", B_SHOP);

        PauseUI.addEndless(this, Utils.load_get("endui.atlas"), glv, bundle, 16);

    }

    /**
     * Success layout. addStars(n) also stores the animation key "s"+n, which onScaleInDone later
     * plays.
     */
    private void initSuccess(Bundle bundle){
        add(makeSprite(ta, "successTitle"), 397, 240 + 131.5f);
        final int n = bundle.get("starN", 0);
        addStars(n);
        add(makeSprite(ta, "titleComplete"), 400, 240 + 76);
        add_buttons("btnNext", B_NEXT);
        addStarEvaluations();
        final FontActor level = makeLevel();
        level.setScale(0.8f);
        add(level, 400, 240 + 42);
    }

    /**
     * Draws one row per star evaluator from the bundle's "starEvaluator" object. Rows start at y
     * 238 and step down 42, so three rows sit at 238, 196 and 154. Each row gets a 411-wide
     * background, a filled or empty star at x 220, a check mark at x 568 when that row is
     * complete, and the evaluator's own message centred at x 400.
     */
    private void addStarEvaluations(){
        final float dy = -42;
        float yy = 238;
        final StarEvaluateData starEvaluateData = bundle.getObject("starEvaluator",
                StarEvaluateData.class);
        final int n = starEvaluateData.getEvaluatorNumber();
        // message backgrounds
        Xpatch xpatch = Xpatch.create(ta.findRegion("starMsgBg"), 7, 7);
        for(int i=0; i<n; i++) {
            XpatchActor actor = new XpatchActor(xpatch);
            actor.setWidth(411);
            actor.setAnchorX(0.5f);
            Helper.add(this, actor, 400, yy);
            yy += dy;
        }
        // check boxes
        final TextureRegion blockBg = ta.findRegion("blockBg");
        Helper.addCol(this, 400+168, 238, dy,
                new ScalableAnchorActor(blockBg),
                new ScalableAnchorActor(blockBg),
                new ScalableAnchorActor(blockBg)
        );
        // add star
        yy = 238;
        final TextureRegion starO = ta.findRegion("starO");
        final TextureRegion starX = ta.findRegion("starX");
        final TextureRegion check = ta.findRegion("check");
        for(int i=0; i<n; i++){
            boolean complete = starEvaluateData.getEvaluatorAt(i).isComplete(
                    starEvaluateData);
            ScalableAnchorActor a = new ScalableAnchorActor(complete ? starO : starX);
            ScalableAnchorActor actor = null;
            if(complete)
                actor = new ScalableAnchorActor(check);
            Helper.add(this, a, 220, yy);
            if(actor != null)
                Helper.add(this, actor, 400f + 168, yy);
            yy += dy;
        }
        // add messages
        yy = 238;
        for(int i=0; i<n; i++){
            StarEvaluateData.CalculateStar star = starEvaluateData.getEvaluatorAt(i);
            star.addCheckoutMessage(this, 400, yy);
            yy += dy;
        }
    }

    /**
     * Creates the Spine actor from the "Estars" entry at 0.8 scale and places it at (400, 351).
     * Setting the setup pose makes the skeleton show a still pose while the panel scales in,
     * before any animation is set.
     */
    void initAnimation(String key) {
        ComponentActor aniActor = new ComponentActor();
        this.aniActor = aniActor;
        aniActor.setScale(0.8f);

        SpineData spineData = PlatformDC.get().csv().getSpineData("Estars");
        this.starSpineData = spineData;
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);

        SkeletonComponent skeletonComponent = new SkeletonComponent();
        this.skeletonComponent = skeletonComponent;
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        aniActor.addComponent(skeletonComponent);
        skeletonComponent.getSkeleton().setToSetupPose();

        add(aniActor, 400, 351);
    }

    /**
     * Runs the animation once, with no loop, on track 0, using the name that starSpineData maps
     * from key.
     */
    void playAnimation(String key) {
        AnimationState animationState = skeletonComponent.getAnimationState();
        animationState.setAnimation(0, starSpineData.s(key), false);
        // For a success, the listener plays a star sound on each "star1".."star3" event. On
        // completion it plays the coin sound and calls onAnimationDone, which is where touch is
        // enabled.
        if(overState != STATE_FAIL) {
            animationState.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void event(int trackIndex, Event event) {
                    String str = event.getData().getName();
                    if(str.equals("star1"))
                        S.play(Assets.S_STAR_1);
                    else if(str.equals("star2"))
                        S.play(Assets.S_STAR_2);
                    else if(str.equals("star3"))
                        S.play(Assets.S_STAR_3);
                }

                @Override
                public void complete(int trackIndex, int loopCount) {
                    super.complete(trackIndex, loopCount);
                    S.play(Assets.S_COINS);
                    onAnimationDone();
                }
            });
        }
        else{
            setTouchable(Touchable.enabled); // we do this immediately
        }
    }

    /**
     * Offers the rating dialog only if the player has not rated yet. The flag is set in onExit, so
     * it is recorded only once the dialog is closed. When no StickScreen exists, nothing is shown
     * and nothing is recorded, so a later win offers it again.
     */
    void try_show_rate() {
        final Settings settings = PlatformDC.get().getSettings();
        if(!settings.hasRate()) {
            RateUI ui = new RateUI(){
                @Override
                protected void onExit() {
                    super.onExit();
                    settings.setRate();
                }
            };
            StickScreen ss = StickScreen.tryGet();
            if(ss != null){
                ui.scale_in();
                ss.getUi_stage().addActor(ui.setup());
            }
        }
    }

    /**
     * Runs when the success animation completes. It may add the endless-mode unlock panel as a
     * child of this panel and may offer the rating dialog, then finally lets the buttons take
     * touches.
     */
    void onAnimationDone() {
        if(Levels.triggerEndless()){
            // ui to prompt Endless Mode
            UnlockPanel panel = new UnlockPanel();
            addActor(panel);
            panel.show();
        }
        try_show_rate();
        // now enable us
        setTouchable(Touchable.enabled);
    }

    @Override
    protected void onScaleInDone() {
        // Success and failure always set animation, so a null value means an endless run. That
        // path has no animation to wait for.
        if (animation != null)
            playAnimation(animation);
        else
            setTouchable(Touchable.enabled);
        if(overState == STATE_SUCCESS)
            addBonus();
    }

    /**
     * Coins for newly earned stars: 100 per star, so going from 1 star to 3 pays 200.
     */
    int starN_to_bonus(int d_star){
        return d_star * 100;
    }

    /**
     * Pays only for stars above the level's previous best from getLastStar. Example: a best of 1
     * and a new result of 3 give d_star 2 and a bonus of 200. The shared message carries the coin
     * total before the payout in l and after it in l2, and is sent on UPDATE_COIN_i2. The cast
     * requires the current StickScreen to be a CommonScreen.
     */
    void addBonus() {
        CommonScreen ss = (CommonScreen) StickScreen.tryGet();
        if(ss != null){
            int st = bundle.get("starN", 0);
            int d_star = st - ss.getLastStar();
            if(d_star >= 1){
                int bonus = starN_to_bonus(d_star);
                MessageChannels.Message message = ss.getShareMessage();
                Settings settings = PlatformDC.get().getSettings();
                message.l = settings.getCoin();
                settings.addCoin(bonus); // do real thing
                message.l2 = settings.getCoin();
                ss.getHub().sendMessage(message, MessageChannels.UPDATE_COIN_i2);
            }
        }
    }

    /**
     * Records the animation key for n stars and builds the Spine actor. Playing it waits for
     * onScaleInDone.
     */
    void addStars(int n) {
        animation = "s" + n;
        initAnimation(animation);
    }

    /**
     * Failure layout: titles, a message, Menu/Retry/Shop buttons, the "fail" animation and the
     * level label.
     */
    void initFailed(Bundle bundle) {
        add(makeSprite(ta, "failedTitle"), 397, 240 + 133);
        add(makeSprite(ta, "titleFailed"), 400, 240 + 63);
        add(makeSprite(ta, "failedMsg"), 400, 240 - 44);
        add_buttons("btnShop", B_SHOP);

        animation = "fail";
        initAnimation(animation);

        FontActor level = makeLevel();
        level.setScale(0.8f);
        add(level, 400, 240+21);
    }

    /**
     * Tag 0 is the only tag this handler acts on. It is the one given to the cloned shop button in
     * tryAddShopGuide.
     */
    void onGuideClick(MyBaseButton button, int tag) {
        switch (tag){
            case 0:
                guideStep1();
                break;
            default:
                break;
        }
    }

    /**
     * Runs at most until the shopping-guide flag is set. The flag is written inside the 1-second
     * delayed action that adds the layer, so leaving before then shows the guide again next time.
     * A clone of the named shop button is scaled to 0.9 about x 400 and placed at y 105: an x of
     * 512 becomes 400 + 112 × 0.9 = 500.8.
     */
    void tryAddShopGuide(){
        final Settings settings = PlatformDC.get().getSettings();
        if(!settings.hasGuideShopping()){
            // onEnterFunc opens the feature view just before this call on the fail path, and the
            // guide closes it again.
            PlatformUtils.closeFeatureView();
            if(guideLayer == null)
                guideLayer = new GuideLayer();
            GuideLayer layer = guideLayer;
            StickScreen screen = CommonScreen.tryGet();
            if(screen != null){
                final Stage stage = screen.getUi_stage();
                stage.addAction(Actions.delay(1, new Action() {
                    @Override
                    public boolean act(float delta) {
                        stage.addActor(layer);
                        settings.setGuideShopping(); // do only once
                        return true;
                    }
                }));
                layer.prepare();
                if(this.guide_clicker == null)
                    this.guide_clicker = new MyBaseButton.Clicker() {
                        @Override
                        public void click(MyBaseButton button, int tag) {
                            onGuideClick(button, tag);
                        }
                    };
                MyBaseButton button = GuideLayer.cloneButton(findActor("btnShop"));
                button.setClicker(this.guide_clicker, 0);
                System.out.println("shop y = " + button.getY());
                button.setScale(0.9f);
                float xx = 400 + (button.getX() - 400) * 0.9f;
                button.setPosition(xx, 105f);
                layer.addActor(button);
                layer.hintTapPoint(button.getX(), button.getY());
            }
        }
    }

    /**
     * Picks one of the buffs selected for this level at random and converts its id to a shop
     * index.
     */
    int decideGuideBufIndex() {
        CommonScreen screen = (CommonScreen) StickScreen.tryGet();
        Set<Integer> set = screen.getSelectedBufIds();
        Array<Integer> list = new Array<>(set.size());
        for (Integer i : set)
            list.add(i);
        // A level with no buffs guides to any buff. MathUtils.random's bounds are inclusive, and
        // the screen must be a CommonScreen.
        if (list.size == 0)
            list.add(MathUtils.random(Const.BUF_ID_0, Const.BUF_ID_end));
        Integer k = list.get(MathUtils.random(0, list.size - 1));
        return ShopScreen.bufIdToIndex(k);
    }

    /**
     * Opens the shop at the guided step for the chosen buff, then removes the guide layer so it is
     * not left over the panel.
     */
    void guideStep1() {
        BaseGame game = Utils.getBaseGame();
        ShopScreen shop = new ShopScreen(game).setup(false);
        shop.guideStep0(decideGuideBufIndex());
        ShopScreen.pushShop(shop);
        if(guideLayer != null){
            guideLayer.remove();
            guideLayer = null;
        }
    }

    /**
     * Adds Menu, Retry and one variant button centred on x 400. Only the variant button gets a
     * name, and tryAddShopGuide depends on that name to find it with findActor.
     */
    void add_buttons(String name, int tag) {
        MyBaseButton btn = makeButton1(MyScaleButton.class, ta, name, tag);
        btn.setName(name);
        addRowCenter(400, button_dx, 89.5f,
                makeButton1(MyScaleButton.class, ta, "btnMenu", B_MENU),
                makeButton1(MyScaleButton.class, ta, "btnRetry", B_RETRY),
                btn
        );
    }

    /**
     * Places a "LEVEL n" label at y 240 + 326 - 224 = 342.
     */
    void addLv() {
        BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
        FontActor actor = new FontActor(font, "LEVEL " + glv());
        add(actor, 400f, 240f + yLv - 224f);
    }

    int getStars() {
        return bundle.get("starN", 0);
    }

    /**
     * Fills the first n slots with "star3" sprites and the rest with "star2". For n = 2 the slots
     * are star3, star3, star2. The outer two are tilted by 6 degrees at 0.9 scale, and the left
     * one is mirrored.
     */
    void addStars() {
        ScalableAnchorActor[] stars = new ScalableAnchorActor[3];
        int n = getStars();
        int i = 0;
        while(i < n){
            stars[i] = makeSprite(ta, "star3");
            i ++;
        }
        while(i < 3){
            stars[i] = makeSprite(ta, "star2");
            i ++;
        }
        stars[0].setFlipX(true);
        stars[0].setScale(0.9f);
        stars[0].setRotation(6);
        stars[1].setScale(1f);
        stars[2].setScale(0.9f);
        stars[2].setRotation(-6);
        add(stars[0], 400 - 110, 240 + 212);
        add(stars[1], 400, 240 + 212);
        add(stars[2], 400 + 110, 240 + 212);
    }

    /**
     * Scales the panel in over 0.4 seconds with a bounce. onScaleInDone runs when this finishes.
     */
    @Override
    public GameOverUI scale_in() {
        scale_in(0.4f, Interpolation.bounceOut);
        return this;
    }

    @Override // misses fall back to us, so touches never pass through
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        if(actor != null)
            return actor;
        return this;
    }

    /**
     * Registers the panel with the back-key stack and notes an ad interrupt. A won level sends
     * "level_win", plus "level_first_win" on the first win of that level, reusing the same message
     * with only its key changed. A lost level sends "level_fail" and may start the shop guide. An
     * endless run sends no event.
     */
    protected void onEnterFunc() {
        StickScreen ss = StickScreen.tryGet();
        if(ss != null)
            BackKeyObject.push(ss, this);
        PlatformUtils.showFeatureView();
        PlatformDC.get().getAdPolicy().addInterrupt();
        if(overState == STATE_SUCCESS){
            FlurryMessage message = FlurryMessage.level("level_win", glv);
            PlatformUtils.flurry(message);
            final Settings settings = PlatformDC.get().getSettings();
            if(settings.testAndSetFirstWon(glv()) ){
                message.key = "level_first_win"; // we do not add addition parameter
                PlatformUtils.flurry(message);
            }
        }
        else if(overState == STATE_FAIL){
            // record that we have failed a level
            FlurryMessage message = FlurryMessage.level("level_fail", glv);
            PlatformUtils.flurry(message);
            tryAddShopGuide();
        }
    }

    @Override
    public void onBack(BaseScreen bs) {
        // empty
    }

    void onRetry() {
        BaseGame game = Utils.getBaseGame();
        game.setScreen(new TransmitGame(game, glv));
    }

    /**
     * Moves to the next level, or to the endless entry screen once the last level is passed. For
     * example, with 20 levels, finishing level 20 gives lv 21 and opens the endless entry.
     */
    void onNext() {
        PlatformUtils.call0(3);
        BaseGame game = Utils.getBaseGame();
        int lv = glv() + 1;
        if( lv > Levels.level_count())
            game.setScreen(new EndlessLevelEntry2( game ).setup());
        else
            game.setScreen(new TransmitGame(game, lv));
    }

    /**
     * After a win, the level screen opens at the following level; after a loss, at the same level.
     * For example, winning level 5 opens it at 6. An endless run returns to the endless entry
     * screen.
     */
    void onMenu(BaseGame game) {
        switch (overState){
            case STATE_ENDLESS:
                EndlessLevelEntry2 entry = new EndlessLevelEntry2(game);
                entry.setup();
                game.setScreen(entry);
                break;
            case STATE_FAIL:
            case STATE_SUCCESS:
                int lv = overState == STATE_SUCCESS ? glv + 1 : glv;
                LevelScreen ss = new LevelScreen(game).setup(lv);
                game.setScreen(ss);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the shop without its guide step. pushShop is given the new screen.
     */
    void onShop(BaseGame game){
        ShopScreen shop = new ShopScreen(game).setup(false);
        ShopScreen.pushShop(shop);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        BaseGame game = Utils.getBaseGame();
        S.play(Assets.S_BUTTON);
        switch(tag){
            case B_MENU:
                onMenu(game);
                break;
            case B_RETRY:
                onRetry();
                break;
            case B_NEXT:
                onNext();
                break;
            case B_SHOP:
                onShop(game);
                break;
            default:
                break;
        }
    }

}

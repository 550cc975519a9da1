/*
 * Shows a seven-day daily reward panel. init loads the daily atlas and builds the mask,
 * background, buttons and seven Day tiles. It then reads the stored claim count and last claim
 * time from preferences to mark earlier days as collected and, if today is unclaimed, animates the
 * current tile with a Spine skeleton. Pressing claim grants that day's item or coins, stores the
 * new count and server time, reports the claim, then fades the layer out and closes it. close pops
 * the back-key handler pushed in onEnter, removes the layer and unloads the atlas. When the
 * network is off, an overlay covers the panel until it is tapped away.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Assets;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

public class DailyBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp {
    static final String  dailyAtlas = "daily.atlas";

    private static final byte TYPE_BOMB = 0;
    private static final byte TYPE_ICE = 1;
    private static final byte TYPE_HEAL = 2;
    private static final byte TYPE_SHIELD = 3;
    private static final byte TYPE_STIMULANT = 4;
    private static final byte TYPE_PORTAL = 5;
    private static final byte TYPE_COIN = 10;

    static final float yOff = 0;

    /**
     * One day is 86,400,000 ms, or 86,400 s; isClaimedToday divides server time by DAY_SECONDS to
     * get whole day numbers.
     */
    private static final long DAY_MS = 24 * 3600 * 1000;
    private static final long DAY_SECONDS = DAY_MS / 1000;

    public static final String TAG_BONUS_TIME = "bonusTime1";
    public static final String TAG_BONUS_COUNT = "bonusCount";

    /**
     * Reward type per day slot, parallel to nums: slot i of both arrays is the award for day i+1,
     * read by addAward through bonusType and number.
     */
    private static final byte[] types = new byte[] {
            TYPE_BOMB, TYPE_PORTAL, TYPE_ICE,
            TYPE_HEAL, TYPE_SHIELD, TYPE_STIMULANT,
            TYPE_COIN
    };

    /**
     * Amount per slot, matching types: the first day gives 3 bombs, the seventh gives 3000 coins.
     */
    private static final short[] nums = new short[] {
            3, 5, 5, 5, 8, 8, 3000
    };

    /**
     * Click tags handed to buttons and the offline mask, dispatched in on_click.
     */
    private static final int TAG_CLAIM = 1;
    private static final int TAG_CLOSE = 2;
    private static final int TAG_OFFLINE = 3;

    private static final float low_ = DailyBonusLayer.yOff + 165+ 23;
    private static final float dy_ = 100;

    private static final float check_off_x = 0;
    private static final float check_off_y = -5;

    TextureAtlas ta;

    /**
     * Day tile states: GOT draws the check, ACTIVE draws the Spine animation, INACTIVE draws that
     * day's mask region over the icon.
     */
    private static final int STATE_GOT = 1;
    private static final int STATE_ACTIVE = 2;
    private static final int STATE_INACTIVE = 3;

    SkeletonRenderer renderer;

    SkeletonActor bonus_day;

    TextureRegion check;
    TextureRegion maskRegion;

    Day[] days;
    TextureRegion dayMask;

    /**
     * touch_off is set once a claim succeeds, so on_click ignores every later tap during the fade;
     * closing lets close run its body only once.
     */
    boolean touch_off;
    boolean closing;
    boolean offline;
    /**
     * Index of today's tile, 0..6, or 7 when the last claim of a week was made today; on_claim
     * increments it to the 1-based count that gets stored.
     */
    int dayIndex;
    Group offlineG;
    Settings settings;

    /**
     * init must run before handleOffline, because init sets the offline flag and the ta and
     * maskRegion fields that initOffline uses.
     */
    public DailyBonusLayer() {
        //assets
        init();

        handleOffline();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        // Paired with BackKeyObject.pop in close, so the back key routes to onBack while the layer
        // is shown.
        BackKeyObject.push(screen, this);
    }

    void debugLog() {
        PlatformDC context = PlatformDC.get();
        long now = context.getStartServerTime();
        long last = getLastBonusTime(settings);
        boolean claimed = isClaimedToday();
        int dayIndex = getDayIndex(settings);
        int count = getBonusCountDay(settings);
        System.out.printf("server time = %d, last time = %d," +
                " claimed=%b, bonusCount=%d, index = %d\n", now, last, claimed, count, dayIndex);
    }

    /**
     * Yields -1 when no claim was ever stored, which isClaimedToday's last > 0 test treats as
     * unclaimed.
     */
    public static long getLastBonusTime(Settings settings) {
        return settings.getPreferences().getLong(TAG_BONUS_TIME, -1);
    }

    public static int getBonusCountDay(Settings settings) {
        return settings.getPreferences().getInteger(TAG_BONUS_COUNT, 0);
    }

    /**
     * Compares day numbers of the server start time and the last claim. Example: now 172800 gives
     * day 2, last 100000 gives day 1, so the result is false. Day boundaries fall at multiples of
     * 86400 of the server time value.
     */
    public static boolean isClaimedToday() {
        boolean result = false;
        Settings settings_ = PlatformDC.get().getSettings();
        long last = getLastBonusTime(settings_);
        if (last > 0) {
            PlatformDC context = PlatformDC.get();
            long now = context.getStartServerTime();
            long now_day = now / DAY_SECONDS;
            long last_day = last / DAY_SECONDS;
            result = now_day == last_day;
        }
        return result;
    }
    
    /**
     * The day index is the stored claim count. It can be 7 after a full week; init folds it back
     * into 0..7.
     */
    public static int getDayIndex(Settings settings) {
        return getBonusCountDay(settings);
    }

    /**
     * Stores the given 1-based day count together with the current server time and flushes them,
     * so a restart sees today as claimed; then reports a day_N event.
     */
    public void onClaimDailyBonus(int day) {
        PlatformDC context = PlatformDC.get();
        long now = context.getStartServerTime();
        settings.getPreferences().putLong(TAG_BONUS_TIME, now);
        settings.getPreferences().putInteger(TAG_BONUS_COUNT, day);
        settings.flush();

        PlatformUtils.call0(21);

        FlurryMessage message = FlurryMessage.make("VIEW", "daily_bonus", "day_" + day);
        PlatformUtils.flurry(message);
    }

    public static int getAwardPeriod() { return 7; }

    /**
     * finishLoading blocks until the atlas is loaded, so the atlas can be fetched right away.
     */
    void load() {
         Utils.load(dailyAtlas, TextureAtlas.class);
        Utils.finishLoading();
        ta = Utils.getTextureAtlas(dailyAtlas);
    }

    void unload() {
         Utils.unload(dailyAtlas);
    }

    byte bonusType(int idx) { return types[idx]; }

    int number(int idx) { return nums[idx]; }

    void init() {
        load();
        settings = PlatformDC.get().getSettings();

        offline = !PlatformDC.get().isNetOpen();

        // Keeps only the texel at (1,1) inside maskPlane, so stretching it to 800x480 gives one
        // flat colour.
        maskRegion = ta.findRegion("maskPlane");
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);

        check = ta.findRegion("check");


        // Undoes the parent group's scale, so the dimming mask stays 800x480 on screen while the
        // panel itself scales; nothing is drawn before the actor has a parent.
        ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                Group g = getParent();
                if (g!=null) {
                    setScale(1.0f/g.getScaleX(), 1.0f/g.getScaleY());
                    super.draw(batch, parentAlpha);
                }
            }
        };
        mask.setSize(800, 480);
        mask.setColor(Const.mask_color);
        add(mask, 400, 240);

        AnchorActor bg = makeSprite(Utils.load_get("shop.atlas"), "uiBg2");
        add(bg, 400, 240);


        AnchorActor title = makeSprite(ta, "dailyTitle");
        add(title, 400, DailyBonusLayer.yOff + 317+50);
        add(makeSprite(ta, "line"), 400, DailyBonusLayer.yOff + 226+120);

        add(makeButton1(MyScaleButton.class, ta, "btnClaim", TAG_CLAIM), 400, DailyBonusLayer.yOff + 32+78);

        add(makeButton1(MyScaleButton.class, ta, "btnX", TAG_CLOSE), 400 + 246, DailyBonusLayer.yOff + 337+68);

        // Each tile starts inactive with its numbered icon and mask, dbIconO1..7 and mask1..7.
        days = new Day[7];
        dayMask = ta.findRegion("dayMask");
        for (int i=0; i<days.length; i++) {
            Day d = new Day(ta.findRegion("dbIconO" + (i+1)));
            d.state = STATE_INACTIVE;
            d.mask = ta.findRegion("mask" + (i+1));
            d.check = check;
            days[i] = d;
            System.out.printf("day %d region size = %d x %d\n", i+1,
                    d.getTextureRegion().getRegionWidth(),
                    d.getTextureRegion().getRegionHeight());
        }

        int off_y = 0;
        layoutDays(days, 0, off_y);

        dayIndex = getDayIndex(settings);
        int period = getAwardPeriod();

        boolean claimed = isClaimedToday();
        // Folds the stored count into a tile index with period 7. A count of 7 claimed today stays
        // 7, so all tiles show checks. A count of 7 not claimed today becomes 0 and a new week
        // starts. A count of 9 becomes 2.
        if (claimed && (dayIndex%period)==0) {
            dayIndex = period;
        } else if (dayIndex >= period) {
            dayIndex %= period;
        }

        for (int i=0; i<dayIndex; i++) {
            days[i].state = STATE_GOT;
        }

        // In this branch dayIndex is always 0..6, so indexing days is in range. bonus_day and
        // renderer are created only here, and Day.drawMe's ACTIVE case depends on them.
        if (!claimed) {
            days[dayIndex].state = STATE_ACTIVE;

            PlatformDC platform = PlatformDC.get();

            SpineData spineData = platform.csv().getSpineData("Edaily");
            SkeletonData skeletonData = platform.getSkeletonData(spineData, true);
            bonus_day = new SkeletonActor(skeletonData);
            bonus_day.getAnimationState().setAnimation(0, getAnimationName(spineData, dayIndex), true);
            renderer = new SkeletonRenderer();
        }

    }

    /**
     * Index 6 is the seventh tile, which plays the animation2 clip; every other day plays
     * animation.
     */
    String getAnimationName(SpineData spineData, int day) {
        String name;
        if (day==6) {
             name = spineData.s("animation2");
        } else {
             name = spineData.s("animation");
        }
        return name;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advances and applies the Spine animation each frame; Day.drawMe positions and renders
        // the skeleton.
        if (bonus_day!=null) {
            AnimationState state = bonus_day.getAnimationState();
            state.update(delta);
            state.apply(bonus_day.getSkeleton());
        }
    }

    private void layoutDays(AnchorActor[] anchors, int off_x, int off_y) {
        // The first four tiles form a centred row at x 400 with 117 spacing. Tiles five and six
        // sit dy_ (100) below tiles one and two.
        addRowCenter(400, 117,
                DailyBonusLayer.yOff + 192 + 96 + off_y,
                anchors[0], anchors[1], anchors[2], anchors[3]);
        add(anchors[4], anchors[0].getX(), anchors[0].getY() - dy_);
        add(anchors[5], anchors[1].getX(), anchors[1].getY() - dy_);
        // Tile seven goes on the second row, centred between tiles three and four and shifted 1
        // unit left, then widened by 4.
        add(anchors[6], (anchors[2].getX() + anchors[3].getX())/2.0f - 1, anchors[4].getY());

        anchors[6].setWidth(anchors[6].getWidth()+4);
    }


    /**
     * Full-screen black mask anchored at the bottom-left, with its origin at the screen centre so
     * any scaling happens about the middle.
     */
    static ScalableAnchorActor makeMask(TextureRegion region, float alpha) {
        ScalableAnchorActor mask = new ScalableAnchorActor(region);
        mask.setColor(0f, 0f, 0f, alpha);
        mask.setSize(800, 480);
        mask.setAnchor(0f, 0f);
        mask.setOrigin(400, 240);
        mask.setPosition(0f, 0f);
        return mask;
    }

    private void handleOffline() {
        if (offline) {
            showOffline();
        }
    }

    /**
     * Builds the offline overlay. Its dimming mask is a button tagged TAG_OFFLINE, so a tap
     * anywhere removes the overlay through on_click.
     */
    Group initOffline() {
        MySimpleButton mask = new MySimpleButton(maskRegion);
        Group g = new Group();
        g.setBounds(0, 0, 800, 480);

        mask.setClicker(getClicker(), TAG_OFFLINE);
        mask.setColor(0f, 0f, 0f, 0.35f);
        mask.setAnchor(0.5f, 0.5f);
        mask.setPosition(400, 240);
        // Twice the 800x480 layout and centred on it, so the mask still covers the edges when
        // scaled.
        mask.setSize(800*2, 480*2);
        mask.setOrigin(400, 240);
        g.addActor(mask);

        ScalableAnchorActor hint = makeSprite(ta, "noConnection");
        hint.setPosition(400, 240 + 26);
        // The hint ignores touches so taps on it fall through to the mask.
        hint.setTouchable(Touchable.disabled);
        g.addActor(hint);

        return g;
    }

    /**
     * The overlay is built once and re-added on later offline claim attempts.
     */
    void showOffline() {
        if (offlineG==null) {
            offlineG = initOffline();
        }
        addActor(offlineG);
    }

    void fadeOut() {
        // Waits 0.8 s, fades over 0.8 s, then closes. The custom action returns true, so close is
        // called once.
        Action alpha = Actions.alpha(0, 0.8f);
        Action rm = new Action() {
            @Override
            public boolean act(float delta) {
                close();
                return true;
            }
        };

        Action seq = Actions.sequence(alpha, rm);

        addAction(Actions.delay(0.8f, seq));
    }


    /**
     * Example: idx 6 is TYPE_COIN with 3000, so 3000 coins are added; idx 0 adds 3 of buff type 0.
     */
    void addAward(int idx) {
        byte type = bonusType(idx);
        int n = number(idx);
        if (type== TYPE_COIN) {
            settings.addCoin(n);
        } else {
            settings.addBuf(type, n);
        }
    }

    /**
     * Marks the tile GOT before clearing bonus_day and renderer, so drawMe never reaches the
     * ACTIVE case with them null; a check overlay fades in over 0.6 s.
     */
    void updateClaimState() {
        Day d = days[dayIndex];
        days[dayIndex].state = STATE_GOT;
        bonus_day = null;
        renderer = null;

        ScalableAnchorActor ck = new ScalableAnchorActor(check);
        add(ck, d.getX() + check_off_x, d.getY() + check_off_y);
        ck.setColor(1f, 1f, 1f, 0f);
        ck.addAction(Actions.alpha(1, 0.6f));
    }

    /**
     * Claiming again on the same day just closes the layer, and offline attempts show the overlay.
     * Otherwise the award is granted for the current index before ++dayIndex, so the stored count
     * is the 1-based day just claimed.
     */
    void on_claim() {
        if (isClaimedToday()) {
            close();
        } else if (offline) {
            showOffline();
        } else {
            //add award
            addAward(dayIndex);

            days[dayIndex].setTextureRegion(ta.findRegion("dbIconO" + (dayIndex+1)));

            // change display
            updateClaimState();

            // save claim and report it
            onClaimDailyBonus(++dayIndex);

            //ui
            touch_off = true;
            // After a 0.5 s pause, the layer fades over 0.8 s and then closes itself; touch_off
            // keeps buttons inert meanwhile.
            Action alpha = Actions.alpha(0, 0.8f);
            Action close = Actions.run(new Runnable() {
                  @Override
                  public void run() { close(); }
            });
            Action delay0 = Actions.delay(0.5f);
            Action seq = Actions.sequence(delay0, alpha, close);

            addAction(seq);

            S.play(Assets.S_NEWINCOME);
        }
    }

    @Override
    public void onBack(BaseScreen bs) { close(); }

    /**
     * Back key, close button, claim and fadeOut can all reach here; the closing flag makes the
     * pop, removal and unload happen once.
     */
    void close() {
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();

        if (!closing) {
            closing = true;
            BackKeyObject.pop(bs, this);
            remove();
            unload();
            S.play(Assets.S_BUTTON);
        }
    }

   @Override
    protected void on_click(MyBaseButton button, int tag) {
        if (touch_off) {
            return;
        }
        switch(tag) {
            case TAG_CLAIM:
                on_claim();
                break;
            case TAG_CLOSE:
                close();
                break;
            case TAG_OFFLINE:
                // Only hides the overlay; offline stays set, so pressing claim brings the overlay
                // back.
                if (offlineG!=null) {
                    offlineG.remove();
                }
                break;
            default:
        }
    }






    /**
     * A day tile that draws its icon, then a state overlay; it reads the enclosing layer's
     * bonus_day and renderer for the active animation.
     */
    class Day extends ScalableAnchorActor {
        int state;
        TextureRegion mask;
        TextureRegion check;

        public Day(TextureRegion region) {
            super(region);
            setScale(0.9f);
        }

        /**
         * Centres a w x h region on the actor position plus the offset, scaling and rotating about
         * its centre. Example: a 100x80 region at (200,300) with no offset starts at (150,260).
         */
        void drawRegion(Batch batch, TextureRegion region, float off_x, float off_y, float w, float h) {
            float x = getX() + off_x;
            float y = getY() + off_y;
            x -= 0.5f*w;
            y -= 0.5f*h;
            batch.draw(region, x, y, w/2, h/2, w, h,
                    getScaleX(), getScaleY(), getRotation());
        }

        void drawRegion(Batch batch, TextureRegion region, float off_x, float off_y) {
            drawRegion(batch, region, off_x, off_y,
                    region.getRegionWidth(),
                    region.getRegionHeight());
        }


        @Override
        public void drawMe(Batch batch, float parentAlpha) {
            // The icon is drawn at the actor's size rather than the region's size, so the width
            // added in layoutDays takes effect.
            drawRegion(batch, region, 0, 0,
                    getWidth(), getHeight());

            switch (state) {
                case STATE_ACTIVE:
                    Skeleton skeleton = bonus_day.getSkeleton();
                    skeleton.setPosition(getX(), getY());
                    skeleton.updateWorldTransform();
                    renderer.draw(batch, skeleton);
                    break;
                case STATE_GOT:
                    drawRegion(batch, check, check_off_x, check_off_y);
                    break;
                case STATE_INACTIVE:
                    // Falls through into the empty default, so no other state draws anything more.
                    drawRegion(batch, mask, 0, 0);
                default:
            }

        }
    }

}

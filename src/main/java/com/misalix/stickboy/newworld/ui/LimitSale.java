/*
 * Runs a limited-time sale popup together with the static scheduling logic behind it. The
 * scheduling state is a start timestamp, an end timestamp and a show counter, all kept in the
 * settings preferences. shouldShow and getLeftTime read that state to decide whether a sale window
 * is open: the first 48 hours after the first start, and later weekend windows. getLeftTime also
 * writes new start times when it opens a window. onSuccess grants the purchase, records the end
 * time and closes any open popup, which it finds by the name that setup gives it. An instance is
 * built with an end time; setup lays out sprites, buttons, a Spine effect and a countdown, act
 * refreshes the countdown, and close undoes the back-key push and unloads the atlas. The show
 * counter modulo the BUF_TYPE row count picks one of two bundles, and that choice drives the
 * icons, the buffs, the goods index and the animation names.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.Assets;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Date;
import java.util.TimeZone;

public class LimitSale extends UIEffect implements BackKeyObject.BackKeyOp {

    private static final String TAG = "LimitSale";
    /**
     * Tags given to the close and buy buttons and dispatched in on_click.
     */
    public static final int TAG_X = 1;
    public static final int TAG_BUY = 2;

    /**
     * Preference keys for the window start and end timestamps, in epoch milliseconds.
     */
    private static final String START_TIME = "lsS";
    /**
     * 86,400,000 ms, which still fits in int before it widens to long. Since DAY is long, DAY*2
     * below is computed in long.
     */
    public static final long DAY = 24 * 3600 * 1000;
    private static final String END_TIME = "lsE";
    private static final String BUY_CNT = "BuyLimitCount";
    static final String atlas = "sale.atlas";
    private static final short COIN_NUMBER = 5000;
    private static final short BUF_COUNT = 20;

    private static final int HOUR_IN_SECONDS = 3600;
    /**
     * Each row lists the buff IDs granted by one bundle; row idx is used by onSuccess, and the two
     * rows make suffix 0 or 1.
     */
    private static final int[][] BUF_TYPE = {
            {2, 3, 1},
            {0, 4, 5}
    };
    private static final float yOff = 0;
    ComponentActor animation;
    SpineData spineData;

    /** time limit in seconds */
    public static final int TIME_IN_SECONDS = 48 * HOUR_IN_SECONDS;


    Settings settings;
    int suffix;
    TextureAtlas ta;
    /**
     * Reused by every formatTime call to avoid allocating on each refresh; 8 is the length of
     * "hh:mm:ss".
     */
    final StringBuilder sb = new StringBuilder(8);
    TexStringActor time;
    /**
     * Frame countdown that throttles how often act refreshes the displayed time.
     */
    int tick;
    long endTime;
    long left_sec;

    public LimitSale(long endTime) {
        this.endTime = endTime;
        // Whole seconds left. This is negative if endTime has already passed; act clamps it to 0
        // on its first refresh.
        this.left_sec = (endTime - System.currentTimeMillis()) / 1000;
        settings = PlatformDC.get().getSettings();
    }

    TextureAtlas init() {
        return Utils.load_get(atlas);
    }

    public static long getLastStartTime(Settings settings) {

        // A null settings argument falls back to the platform settings. -1 is returned when no
        // start has ever been stored.
        if (settings == null) settings = PlatformDC.get().getSettings();
        return settings.getPreferences().getLong(START_TIME, -1);
    }

    public static long getLastEndTime(Settings settings) {
        if (settings == null) settings = PlatformDC.get().getSettings();
        return settings.getPreferences().getLong(END_TIME, -1);
    }

    public static void setLastStartTime(Settings settings, long time) {
        if (settings == null) settings = PlatformDC.get().getSettings();
        settings.getPreferences().putLong(START_TIME, time);
    }

    public static void setLastEndTime(Settings settings, long time) {
        if (settings == null) settings = PlatformDC.get().getSettings();
        settings.getPreferences().putLong(END_TIME, time);
    }

    /**
     * Requires non-null settings. On first use it seeds the counter with a random 0 or 1 (both
     * bounds inclusive) and stores it without flushing, so the bundle choice stays the same on
     * later calls.
     */
    public static int getShowCount(Settings settings) {
        int n = settings.getPreferences().getInteger(BUY_CNT, -1);
        if (n < 0) {
            n = MathUtils.random(0, 1);
            settings.getPreferences().putInteger(BUY_CNT, n);
        }
        return n;
    }

    public static void addShowCount(Settings settings) {
        if (settings == null) settings = PlatformDC.get().getSettings();
        // Defaults to 0 if unset, unlike the -1 sentinel used by getShowCount.
        int n = settings.getPreferences().getInteger(BUY_CNT, 0);
        settings.getPreferences().putInteger(BUY_CNT, n + 1);
    }

    public static int dayOfWeak(long utc) {
        // Shifts UTC milliseconds by the default zone's raw offset, which ignores daylight saving,
        // then counts whole days and adds 4 before taking mod 7. The result maps 0 to Sunday and 6
        // to Saturday, matching the checks in shouldShow and getLeftTime.
        long ms = utc + TimeZone.getDefault().getRawOffset();
        long week = (ms / DAY + 4) % 7;
        return (int)week;
    }


    /**
     * Read-only check with no preference writes. After the first two days it only tests for Sunday
     * or Monday (week <= 1); it does not apply getLeftTime's end-time or three-day-gap rules.
     */
    public static boolean shouldShow(Settings settings, long curTime) {
        long start = getLastStartTime(settings); // in ms, UTC time
        long end = getLastEndTime(settings);

        boolean show = true;
        if (start <= 0) { // not started
            show = true;
        } else if (curTime <= start) {
            show = false; // system setting error?
        } else if (curTime < start + DAY*2) { // two days
            // Empty branch: show stays true while the first window is open and unbought.
            if (end < start) { // user not click buy, or click cancel
            } else {
                show = false; // done already, first two days
            }
        } else {
            int week = dayOfWeak(curTime);
            if (week <= 1) {
                // on Sunday/Monday
            } else {
                show = false; // not Sunday/Monday, not meet the condition
            }
        }
        return show;
    }

    private static void logShow() {
        FlurryMessage message = FlurryMessage.make2("LTO", "lto_show");
        PlatformUtils.flurry(message);
    }

    /**
     * Returns the seconds left in the current sale window, or -1 when nothing should show. Unlike
     * shouldShow, it writes the start (and on first run the end) to preferences when it opens a
     * window.
     */
    static public long getLeftTime(Settings settings, long curTime) {
        long start = getLastStartTime(settings); // in ms, UTC time
        long end = getLastEndTime(settings);
        long time = -1; // not show

        if (start <= 0) { // not started
            setLastStartTime(settings, curTime);
            // Setting end to one millisecond before start marks the window as "not bought", which
            // is the end < start test used below.
            setLastEndTime(settings, curTime - 1);
            settings.flush();
            time = TIME_IN_SECONDS; // start
            logShow();
        } else if (curTime <= start) {
            time = -1; // system setting error?
        } else if (curTime < start + DAY*2) { // two days
            if (end < start) { // user not click buy, or click cancel
                // Example: 30 hours after start, (48h - 30h) gives 64,800 seconds.
                time = (start + DAY*2 - curTime) / 1000;
            } else {
                time = -1; // done already, first two days
            }
        } else if (curTime < end) {
            time = -1;
        } else {

            int week = dayOfWeak(curTime);
            if (week == 0 || week == 6) {
                // Less than three whole days since the last end keeps the sale hidden, even on a
                // weekend.
                if ((curTime - end)/DAY < 3) {
                    time = -1;
                } else {
                    // on Saturday and Sunday
                    // set new start time
                    Date date = new Date(curTime);
                    // Date's deprecated getters give local wall-clock time in the default zone.
                    // gap is the number of seconds since local midnight.
                    long h = date.getHours();
                    long m = date.getMinutes();
                    long s = date.getSeconds();
                    long gap = h * 3600 + m * 60 + s;
                    // Example: Sunday at 10:00:00 gives gap = 36,000 + 86,400 = 122,400. start
                    // moves back to Saturday's midnight, and time = 172,800 - 122,400 = 50,400
                    // seconds, ending at Monday's midnight.
                    if (week == 0) gap += 24 * 3600; // start from Saturday
                    start = curTime - gap * 1000;
                    // Only start is rewritten. end is at least three days old and so stays below
                    // start, which lets later calls inside the two days take the end < start
                    // branch.
                    setLastStartTime(settings, start);
                    time = 2 * 24 * 3600 - gap;
                    logShow();
                }
            } else time = -1; // not show today
        }
        return time;
    }

    /**
     * Static so it can run without a popup instance. idx is the bundle index: it picks the
     * BUF_TYPE row and GOODS_ID[idx + 6], matching buy()'s suffix + 6.
     */
    public static void onSuccess(int idx) {
        Settings settings = PlatformDC.get().getSettings();
        settings.addCoin(COIN_NUMBER);
        // Ad-free is granted only once; a repeat purchase skips the forced ad close.
        if (!settings.isAdFree()) {
            PlatformUtils.forceCloseAd();
            settings.adFree();
        }
        for (int id : BUF_TYPE[idx]) {
            settings.addBuf(id, BUF_COUNT);
        }

        addShowCount(settings);
        // An end at or after start makes both schedulers treat this window as done.
        setLastEndTime(settings, System.currentTimeMillis());
        settings.flush();
        FlurryMessage message = FlurryMessage.make("LTO", "lto_buy_ok", ShopScreen.GOODS_ID[idx + 6]);
        PlatformUtils.flurry(message);
        // Reuses the same message object for a second event, changing only its key and value.
        message.key = "lto_lv"; // which level?
        message.val = "lv_"+Math.min(Levels.level_count(),settings.getLockedLv()-1);
        PlatformUtils.flurry(message);

        BaseScreen s = Utils.getBaseGame().getBaseScreen();
        Stage stage = s.getStage();
        // Finds the popup by the name that setup assigns.
        Actor actor = stage.getRoot().findActor("LimitSale");
        if (actor != null) {
            ((LimitSale) actor).close();
        }
        if (s instanceof MainMenuScreen) {
            MainMenuScreen mm = (MainMenuScreen) s;
            mm.tryRemoveSale();
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        // Registers this popup so the back key calls onBack; close pops it again.
        BackKeyObject.push(screen, this);
    }

    public void setup() {
        setName("LimitSale");
        Settings settings = this.settings;
        int n = getShowCount(settings);
        // With two BUF_TYPE rows, suffix is 0 or 1 and stays the same because the counter is
        // persisted.
        suffix =n % BUF_TYPE.length;

        TextureAtlas ta = init();
        // add mask
        add(makeMask(ta, "maskPlane"), 400, 240);
        add(makeSprite(ta, "saleBg"), 400, 240);


        // suffix is passed as "day" and picks the bundle's pair of animation names.
        addEffect(ta, suffix);

        add(makeSprite(ta, "saleTitle"), 400, 365);
        add(makeSprite(ta, "line"), 400, 338);
        add(makeSprite(ta, "adfree"), 592, 366);

        add(makeSprite(ta, "off"), 530,280);
        add(makeSprite(ta, "timerIcon"),475, 205);
        add(makeSprite(ta, "timeBg"),545, 205);
        MyBaseButton btn = makeButton1(MySimpleButton.class, ta, "btnX", TAG_X);
        btn.setSoundID(Assets.S_BUTTON);
        add(btn, Const.BTN_X_X, Const.BTN_X_Y);
        btn = makeButton1(MyScaleButton.class, ta, "buy", TAG_BUY);
        btn.setSoundID(Assets.S_BUTTON);
        add(btn, 530, 130);

        setupItems(ta);

        // Glyph map for the digits and ':' that the countdown string needs.
        TextureString ts = new TextureString();
        ts.addDigits(ta, "ls");
        ts.add(':', ta.findRegion("lsColon"));
        // The first text comes from the left_sec computed in the constructor.
        time = new TexStringActor(ts, formatTime(sb));
        time.setScale(0.5f);
        add(time, 545, 205);


    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // tick starts at 0, so the first refresh happens on the second frame. After that the
        // counter resets to 5 and counts down, which gives one refresh every 7 frames.
        if (tick-- < 0) {
            tick = 5;
            long l = (endTime - System.currentTimeMillis()) / 1000;
            // Rebuilds the string only when the whole-second value has changed.
            if (l != left_sec) {
                left_sec = Math.max(0, l);
                time.setString(formatTime(sb));
            }
            if (l < 0) {
                // Once time has run out, refreshes are pushed a million frames away, about 4.6
                // hours at 60 fps.
                tick = 1000000;
            }
        }
    }

    /**
     * Example: 172,800 gives s = 0, then m = 0 and h = 48, so the text is "48:00:00". Hours are
     * not wrapped, so they can run past two digits.
     */
    StringBuilder formatTime(StringBuilder sb) {

        long t = left_sec;
        // hh:mm:ss
        // h: t/3600
        // m: t/60 % 60
        // s: t % 60
        long s = t % 60;
        t = t / 60;
        long m = t % 60;
        t = t / 60;
        long h = t;
        sb.setLength(0);
        if (h < 10) sb.append('0');
        sb.append(h);
        sb.append(':');
        if (m < 10) sb.append('0');
        sb.append(m);
        sb.append(':');
        if (s < 10) sb.append('0');
        sb.append(s);

        return sb;
    }

    void addEffect(TextureAtlas ta, int day) {
        PlatformDC dc = PlatformDC.get();
        SpineData spineData = dc.csv().getSpineData("Lsale");
        ComponentActor actor = new ComponentActor();
        SkeletonComponent skeletonComponent = new SkeletonComponent();
        SkeletonData skeletonData = dc.getSkeletonData(spineData, true);
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
        actor.addComponent(skeletonComponent);
        add(actor, 280, 100);

        final AnimationState state = skeletonComponent.getAnimationState();
        // String concatenation gives keys such as "ani10" and "ani11" for day 1. They are resolved
        // to animation names through the spine data.
        final String name1 = spineData.s("ani" + day + 0);
        final String name2 = spineData.s("ani" + day + 1);

        Action s1 = Actions.run(new Runnable() {
            @Override
            public void run() {
                state.setAnimation(0, name1, true);
            }
        });
        Action s2 = Actions.run(new Runnable() {
            @Override
            public void run() {
                state.setAnimation(0, name2, true);
            }
        });

        // Loops the first animation for 4 seconds, then the second for 2 seconds; a repeat count
        // of -1 repeats this forever.
        Action seq = Actions.sequence(s1, Actions.delay(4), s2, Actions.delay(2));
        actor.addAction(Actions.repeat(-1, seq));
        animation = actor;

        this.spineData = spineData;
    }

    void addM(TextureAtlas ta) {
        // A light sprite spinning a full turn every 8 seconds, with the "baoxiang" sprite placed
        // beside it.
        ScalableAnchorActor actor = makeSprite(ta, "light");
        add(actor, 280, 170);

        add(makeSprite(ta, "baoxiang"), 340, 250);

        actor.addAction(Actions.repeat(-1, Actions.rotateBy(360, 8)));
    }

    void setupItems(TextureAtlas ta) {
        // Example: suffix 1 gives icons saleIcon10 to saleIcon13. The layout arrays must hold at
        // least four entries each.
        String pref = "saleIcon" + suffix;
        ScalableAnchorActor[] aa = new ScalableAnchorActor[4];
        for (int i = 0; i < aa.length; i++) {
            aa[i] = makeSprite(ta, pref + i);
            addActor(aa[i]);
        }
        layoutIcons(aa);

        for (int i = 0; i < aa.length; i++) {
            // The same array is reused for the number sprites once the icons are positioned.
            // addActor is used because the layout methods set the positions.
            aa[i] = makeSprite(ta, "number" + i);
            addActor(aa[i]);
        }
        layoutNumbers(aa);
    }

    void layoutIcons(ScalableAnchorActor[] aa) {
        float[] yy = {
                292.5f, 295, 234.5f, 188.5f
        };
        float[] xx = {
                225, 333, 268, 306.5f
        };

        for (int i = 0; i < aa.length; i++) {
            aa[i].setPosition(xx[i], yy[i] + yOff);
        }
    }

    void layoutNumbers(ScalableAnchorActor[] aa) {
        float[] xx = {
                270, 384, 310, 350
        };
        float[] yy = {
                275, 275,
                220, 176
        };
        for (int i = 0; i < aa.length; i++) {
            aa[i].setPosition(xx[i], yy[i] + yOff);
        }
    }


    void buy() {
        // Requests goods index suffix + 6, the same offset onSuccess uses with GOODS_ID.
        PlatformUtils.buyGoods(suffix + 6);
        String lv = "lv_"+Math.min(Levels.level_count(), settings.getLockedLv() - 1);
        FlurryMessage message = FlurryMessage.make("LTO", "lto_buy_click", lv);
        PlatformUtils.flurry(message);
    }

    void close() {
        // remove
        BaseScreen bs = Utils.getBaseGame().getBaseScreen();
        // Pops the back-key handler first, then detaches the popup and unloads the sale atlas.
        BackKeyObject.pop(bs, this);

        remove();

        Utils.unload(atlas);
    }

    @Override
    public void onBack(BaseScreen bs) {
        // The back key behaves the same as the close button.
        close();
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_X:
                close();
                break;
            case TAG_BUY:
                buy();
                break;
        }
    }

}

/*
 * setup reads the level's bundle to pick which HUD pieces exist. act then eases the bar and the
 * coin counter toward their targets each frame and redraws the timer seconds. Hub messages only
 * move targets or flip state: coin updates set dest_coin, HP updates set the bar's destination,
 * and pause, resume and buff switches go to the BufLayer given by setBufLayer, which must be set
 * before those messages arrive. Submarine buttons send press and release channels like keys,
 * tracking held buttons in one bit mask.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;

import net.misalix.hub.Hub;

/**
 * In-level HUD: the HP or timer bar with its icon and star markers, the enemy (or score) counter,
 * the coin counter, the pause button and, on submarine levels, the left, right and fire buttons.
 * It subscribes to the screen's hub on its first act, when the level screen is current. A plain
 * Group of size 0, so touches it misses reach the game stage.
 */
public class SceneUI extends Group implements Hub.Listener<MessageChannels.Message> {
    final int glv;
    ProgressBar bar;
    /**
     * Non-null only when the bundle carries a Timer under timerObj; act then drives the bar from
     * the timer every frame.
     */
    Timer timer;
    /**
     * -1 matches no seconds count, so the first act always writes the label.
     */
    int shownSeconds = -1;
    TexStringActor seconds, head, bullets, coins;
    Actor coinIcon;
    final ScalableAnchorActor[] stars = new ScalableAnchorActor[3];
    int scoreTarget, bulletN;
    /**
     * coin is the value shown; dest_coin is the value it eases toward.
     */
    long coin, dest_coin;
    BufLayer bufLayer;
    int held; // submarine controls held down, one bit per press channel

    public SceneUI(int glv) {
        this.glv = glv;
        // Returning true removes the action, so the subscription is made only once.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                StickScreen.tryGet().getHub().subscribe(SceneUI.this, MessageChannels.UPDATE_COIN_i2, MessageChannels.UPDATE_HP_f,
                        MessageChannels.UPDATE_SCORE_i, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME,
                        MessageChannels.SUB_BULLET_N_i, MessageChannels.SUB_BULLET_RED,
                        MessageChannels.UPDATE_BAR_STAR_i, MessageChannels.BUF_SWITCH_i);
                return true;
            }
        });
    }

    public SceneUI setup(Bundle b) {
        setName("scene-ui");
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        final float Y = 452;
        Helper.add(this, UI.makeSprite(ta, b.get("flag", "hpIcon")), 45, Y);
        // The bar runs from x 70 for 200 px and eases a tenth of the gap per frame.
        bar = new ProgressBar(200, (float) b.get("s0", 1) / b.get("S", 1));
        bar.setBars(Xpatch.create(ta.findRegion("hpBg0"), 10, 10), Xpatch.create(ta.findRegion("hpFg0"), 10, 10));
        bar.setAnchorX(0);
        bar.setAlpha(0.9f);
        Helper.add(this, bar, 70, Y);
        // Three markers at x 290, 314 and 338.
        for (int i = 0; i < stars.length; i++) {
            stars[i] = UI.makeSprite(ta, "barStar");
            Helper.add(this, stars[i], 290 + i * 24, Y);
        }
        // Digits plus a slash glyph, enough for the "n/m" strings of the seconds and bullet
        // counters.
        TextureString xx = new TextureString();
        xx.addDigits(ta, "xx");
        xx.add('/', ta.findRegion("slash"));
        timer = b.getObject("timerObj", Timer.class);
        if (timer != null) {
            seconds = new TexStringActor(xx);
            Helper.add(this, seconds, 170, Y);
        }
        // Robots count no enemies; the endless robot shows the boss HP ("rh") in the same box.
        boolean robot = Levels.type(glv) == Levels.ROBOT;
        // Plain robot levels get no head counter, leaving head null.
        if (!robot || Levels.isEndlessLv(glv)) {
            head = UiUtils.enemy(this, ta, 370, 150);
            head.setName(robot ? "rh" : "headValue");
        }
        // 0, the default, means no score target; a positive target starts the counter at 0/target.
        scoreTarget = b.get("scoreTarget", 0);
        if (scoreTarget > 0) {
            head.setString("0/" + scoreTarget);
        }
        bulletN = b.get("bulletN", 0);
        if (bulletN > 0) {
            // Starts full, e.g. 8/8, and SUB_BULLET_N_i lowers the first number.
            bullets = new TexStringActor(xx, bulletN + "/" + bulletN);
            Helper.add(this, bullets, 680, 410);
        }
        // addCoinValueSmall adds the background, the icon, then the digits.
        coins = Helper.addCoinValueSmall(this, Utils.load_get("shop.atlas"), 745, Y);
        // Right after addCoinValueSmall the digits are the last child and the icon is the one
        // before; adding anything between the two calls would shift it.
        coinIcon = getChildren().get(getChildren().size - 2);
        // Both start at the stored coins, so nothing eases on the first frame.
        coin = dest_coin = PlatformDC.get().getSettings().getCoin();
        coins.setString(Helper.formatNumberThousandSeparator(coin));
        MySimpleButton pause = new MySimpleButton(ta.findRegion("pause")) {
            @Override
            public void onClick() {
                on_pause(glv);
            }
        };
        pause.setSoundID(Assets.S_BUTTON);
        Helper.add(this, pause, 775, Y);
        if (Levels.type(glv) == Levels.SUBMARINE) {
            TextureAtlas ui = Utils.load_get("ui.atlas");
            addControl(ui.findRegion("xiangzuo"), 50, 60, MessageChannels.PRESS_LEFT, MessageChannels.RELEASE_DIRECTION);
            addControl(ui.findRegion("xiangyou"), 130, 60, MessageChannels.PRESS_RIGHT, MessageChannels.RELEASE_DIRECTION);
            addControl(ta.findRegion("fire"), 740, 60, MessageChannels.PRESS_FIRE, MessageChannels.RELEASE_FIRE);
        }
        return this;
    }

    /**
     * A submarine button: held down it sends press, let go release, as ScreenSubmarine's keys do; a
     * direction let go falls back to the other one still held.
     */
    void addControl(TextureRegion region, float x, float y, final int press, final int release) {
        ScalableAnchorActor b = new ScalableAnchorActor(region);
        b.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The channel number is the bit index, so each held control has its own bit.
                held |= 1 << press;
                StickScreen.tryGet().getHub().sendMessage(null, press);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                held &= ~(1 << press);
                // Fire always sends its release. A direction let go while the other is held
                // resends that press: e.g. hold left, then right, then lift right, and the left
                // bit is still set, so PRESS_LEFT goes out instead of RELEASE_DIRECTION.
                int c = press == MessageChannels.PRESS_FIRE ? release
                        : (held & 1 << MessageChannels.PRESS_LEFT) != 0 ? MessageChannels.PRESS_LEFT
                        : (held & 1 << MessageChannels.PRESS_RIGHT) != 0 ? MessageChannels.PRESS_RIGHT : release;
                StickScreen.tryGet().getHub().sendMessage(null, c);
            }
        });
        Helper.add(this, b, x, y);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (timer != null) {
            float left = timer.getLeftPercent();
            bar.setDestPercent(left);
            // Seconds rounded up from the fraction left, e.g. 0.49 of 60 s is 29.4, shown as 30.
            int s = MathUtils.ceil(left * timer.getDuration());
            if (s != shownSeconds) {
                shownSeconds = s;
                seconds.setString("" + s);
            }
        }
        if (coin != dest_coin) {
            // A twentieth of the gap per frame, at least one coin.
            long d = dest_coin - coin;
            // Steps of d / 20 never pass the target, and the one-coin step closes the last gap:
            // 1000 behind moves 50, 15 behind moves 1, 7 over moves -1.
            coin += d / 20 != 0 ? d / 20 : Long.signum(d);
            coins.setString(Helper.formatNumberThousandSeparator(coin));
        }
    }

    /**
     * The sub-actor registered under name, or null when there is none of that type.
     */
    public <T> T getObject(String name, Class<T> type) {
        // findActor searches all descendants by name, e.g. "headValue" or "rh" for the enemy box.
        Actor actor = findActor(name);
        return type.isInstance(actor) ? type.cast(actor) : null;
    }

    public Actor getCoinIcon() {
        return coinIcon;
    }

    public void setBufLayer(BufLayer layer) {
        bufLayer = layer;
    }

    /**
     * Pauses the level and opens the pause dialog, unless one is already open. The playground fills
     * the bundle with its pause info (channel 150).
     */
    public static void on_pause(int glv) {
        StickScreen ss = StickScreen.tryGet();
        // A second pause while the dialog is open is ignored.
        if (ss.getUi_stage().getRoot().findActor(PauseUI.TAG) != null) {
            return;
        }
        // UI_PAUSE goes out first; this class receives it too and pauses its BufLayer.
        ss.getHub().sendMessage(null, MessageChannels.UI_PAUSE);
        Bundle info = PlatformDC.get().getBundle();
        MessageChannels.Message m = ss.getShareMessage();
        m.object = info;
        ss.getHub().sendMessage(m, MessageChannels.GET_PAUSE_PARAMETER);
        // setup reads info right after the GET_PAUSE_PARAMETER send.
        PauseUI pause = new PauseUI(glv).setup(info);
        ss.getUi_stage().addActor(pause);
        pause.scale_in();
    }

    /**
     * m is null for 160, which CommonScreen.show calls directly. Unhandled channels return false.
     */
    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message m) {
        switch (channel) {
            case MessageChannels.UPDATE_COIN_i2:
                // Only the target moves; act eases the shown count to it.
                dest_coin = m.l2;
                break;
            case MessageChannels.UPDATE_HP_f:
                bar.setDestPercent(m.f);
                break;
            case MessageChannels.UPDATE_SCORE_i:
                head.setString(m.i + "/" + scoreTarget);
                break;
            case MessageChannels.UI_PAUSE:
            case MessageChannels.UI_RESUME:
                // bufLayer comes from setBufLayer; both channels only toggle its pause.
                bufLayer.setPause(channel == MessageChannels.UI_PAUSE);
                break;
            case MessageChannels.SUB_BULLET_N_i:
                bullets.setString(m.i + "/" + bulletN);
                break;
            case MessageChannels.SUB_BULLET_RED:
                // Flashes red at once, then fades back to white over half a second.
                bullets.addAction(Actions.sequence(Actions.color(Color.RED), Actions.color(Color.WHITE, 0.5f)));
                break;
            case MessageChannels.UPDATE_BAR_STAR_i:
                for (int i = 0; i < stars.length; i++) {
                    // m.i markers are lit from the left; m.i 2 lights two and greys the third, and
                    // 0 greys all.
                    stars[i].setColor(i < m.i ? Color.WHITE : Color.DARK_GRAY);
                }
                break;
            case MessageChannels.BUF_SWITCH_i:
                // Only 1 enables; any other value disables.
                bufLayer.setEnable(m.i == 1);
                break;
            case MessageChannels.UPDATE_BUF_NUMBER:
                bufLayer.updateBufNumber();
                // Resyncs the coin target with the stored total, which act then eases toward.
                dest_coin = PlatformDC.get().getSettings().getCoin();
                break;
            default:
                return false;
        }
        return true;
    }
}

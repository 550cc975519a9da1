/*
 * Builds an in-game HUD as a scene2d Group: an HP bar drawn from two nine-patches, a coin counter
 * with its icon, a pause button and four buf buttons. The constructor runs init() to create the
 * actors and then layout() to position and add them. A one-shot action calls on_enter() on the
 * first act to sync the displayed values. Hub messages and the public on_* methods only set
 * targets: hp_proxy's width and dest_coin. Per-frame code then moves current_hp_value and
 * current_coin toward those targets. Button clicks go the other way, as messages sent through the
 * StickScreen hub, and on_collect needs setGround called first.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;

import net.misalix.hub.Hub;

@Deprecated
public class SceneUI extends Group implements Hub.Listener<MessageChannels.Message> {
    /**
     * Assumed pixel width of one digit of the coin string; update_gold_position uses it to place
     * the icon left of the number.
     */
    private static final int digit_width = 28;

    /**
     * One reused instance: on_click_buf overwrites its i before every send instead of allocating a
     * new message.
     */
    final MessageChannels.Message message = new MessageChannels.Message();

    final int glv;

    ScalableAnchorActor hp;
    ScalableAnchorActor gold;

    MyBaseButton pause;
    MyBaseButton buf_btns[];

    Group ground;

    MyNinePatch patch;
    NinePatch bg_9;
    /**
     * Set to 200 in init; the bar's target width is hp_L * percent and its background always spans
     * hp_L.
     */
    float hp_L; // HP实际的最大宽度
    /**
     * Width actually drawn this frame, eased toward hp_proxy's width inside hp_proxy.draw.
     */
    float current_hp_value;
    Actor hp_proxy;

    /**
     * current_coin is the number on screen and dest_coin the target; coin_value.act steps the
     * first toward the second.
     */
    long current_coin, dest_coin;
    TexStringActor coin_value;

    public SceneUI(int lv) {
        this.glv = lv;
        init();
        layout();
        // Returning true ends the action after one call, so on_enter runs once, on the first frame
        // this group acts rather than during construction.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    /**
     * Counts decimal digits by repeated division: 7 gives 1 and 12345 gives 5; zero or negative
     * input stays at 1 because the loop never runs.
     */
    static int digits(long n) {
        int c = 1;
        while (n > 9) {
            n /= 10;
            c++;
        }
        return c;
    }

    void on_enter() {
        on_hp_changed();
        on_gold_changed();

        // Jumps the drawn width to the target so the bar does not ease up from 0 on the first
        // frames.
        current_hp_value = hp_proxy.getWidth();
        // Setting both values equal keeps the counter from counting up from zero on entry.
        current_coin = dest_coin = PlatformDC.get().getSettings().getCoin();
        coin_value.setString("" + current_coin);
        update_gold_position();
    }


    public void on_hp_changed(float percent) {
        // Keeps the width between 0 and hp_L, so 1.5 draws 200 and -0.2 draws 0.
        percent = MathUtils.clamp(percent, 0, 1);
        hp_proxy.setWidth(hp_L * percent);
    }

    public void on_hp_changed() {
        on_hp_changed(1);
    }

    public void on_gold_changed() {
        on_gold_changed(PlatformDC.get().getSettings().getCoin());
    }

    public void on_gold_changed(long coin) {
        // Only the target changes; the shown number catches up gradually in coin_value.act.
        dest_coin = coin;
    }

    private void init() {
        TextureAtlas ta = Utils.load_get("tower.atlas");

        hp = new ScalableAnchorActor(ta.findRegion("HP"));
        gold = new ScalableAnchorActor(ta.findRegion("jinbi"));

        pause = new MySimpleButton(ta.findRegion("pause")) {
            @Override
            public void onClick() {
                SceneUI.this.onPause();
            }
        };

        final TextureRegion hp_bg = ta.findRegion("xueliang1");
        final TextureRegion hp_fg = ta.findRegion("xueliang");
        // 5-pixel borders keep the corners unstretched when the patch is drawn at any width.
        patch = new MyNinePatch(hp_fg, 5, 5, 5, 5);
        patch.setAnchor(0, 0);
        bg_9 = new NinePatch(hp_bg, 5, 5, 5, 5);

        hp_L = 200;
        final float height = hp_bg.getRegionHeight();
        hp_proxy = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                final int h = (int) getHeight();
                float x = getX();
                // The actor's y is treated as the bar's vertical centre, so drawing starts half a
                // height below it.
                float y = getY() - h / 2;

                // Moves 10% of the gap per frame with rounding; from 200 toward 100 the value
                // becomes 190. Near the target the rounding stalls: from 105 toward 100 the result
                // is 105 again. The snap below therefore ends the animation exactly on the target.
                float new_value = (int) (current_hp_value * .9f + getWidth() * .1f + .5f);
                if (Math.abs(current_hp_value - new_value) <= 1) // 足够接近
                    new_value = getWidth(); // 则直接取值
                current_hp_value = new_value;

                // Tints the background and the foreground with this actor's colour.
                batch.setColor(getColor());  // NinePatch不是Actor, 所以需要手工设置颜色
                bg_9.draw(batch, x, y, hp_L, h);
                patch.draw(batch, x, y, (int) current_hp_value, h);

            }
        };
        hp_proxy.setSize(hp_L, height);

        PlatformDC dc = PlatformDC.get();
        coin_value = new TexStringActor(dc.getTextureString("wx")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (current_coin != dest_coin) { // 逼近
                    long d = dest_coin - current_coin;
                    // Step is one twentieth of the gap, truncated toward zero; gaps under 20 give
                    // 0, so the branch below forces ±1 to always finish. Going 0→100 steps by 5,
                    // then 4, and so on.
                    long dc = d / 20;  // 逼近速率
                    if (dc == 0) {
                        if (d > 0) // 大于0, 说明要递增
                            dc = 1;
                        else
                            dc = -1;
                    }
                    current_coin += dc;
                    coin_value.setString("" + current_coin);
                    // The digit count may have changed, so the icon is moved to stay beside the
                    // number.
                    update_gold_position();
                }
            }
        };

        // All four buttons share one region; the captured final idx makes each click report its
        // own index.
        buf_btns = new MyBaseButton[4];
        TextureRegion buf = ta.findRegion("jineng");
        for (int i = 0; i < buf_btns.length; i++) {
            final int idx = i;
            buf_btns[i] = new MySimpleButton(buf) {
                @Override
                public void onClick() {
                    SceneUI.this.on_click_buf(idx);
                }
            };
        }
    }

    private void layout() {
        // Common baseline for the top HUD row.
        final float Y = 452;
        hp.setPosition(45, Y);

        hp_proxy.setPosition(90, Y);

        // Right-anchored so the number grows leftward from x=745, which update_gold_position
        // relies on.
        coin_value.setAnchor(1, 0.5f);
        coin_value.setPosition(745, Y);
        coin_value.setColor(Const.coin_color);
        coin_value.setScale(.7f);
        // Only Y is set here; X depends on the digit count and is computed in
        // update_gold_position.
        gold.setY(Y);

        pause.setPosition(775, Y);

        // Places the buttons along the bottom, 80 apart: x = 280, 360, 440, 520.
        int xx = 280, yy = 35;
        for (int i = 0; i < buf_btns.length; i++) {
            buf_btns[i].setPosition(xx, yy);
            xx += 80;
        }

        // Draw order follows add order.
        addActor(hp);
        addActor(pause);

        addActor(hp_proxy);
        addActor(gold);
        addActor(coin_value);

        for (int i = 0; i < buf_btns.length; i++)
            addActor(buf_btns[i]);
    }

    private void update_gold_position() {
        // With 1234 coins at x=745: 745 - 4*28 - width/2 = 633 - width/2.
        float x = coin_value.getX() - digits(current_coin) * digit_width - gold.getWidth() / 2;
        gold.setX(x);
    }

    /**
     * Spawns a temporary icon in ground at the target's position and flies it to the gold icon;
     * positions are copied as-is, with no conversion between groups.
     */
    public void on_collect(Actor target) {
        TextureRegion region = Utils.getTextureAtlas("tower.atlas").findRegion("jinbi");
        ComponentActor actor = new ComponentActor();
        Image image = new Image();
        image.setRegion(region);
        actor.addComponent(image);

        ground.addActor(actor);
        actor.setPosition(target.getX(), target.getY());

        // Scales up to 1.2 in 0.2s, then shrinks to 0.3 over 1.5s. Running in parallel with the
        // 1.5s move, the pair ends after 1.7s and removeActor then detaches it.
        Action scale = Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, .2f),
                Actions.scaleTo(.3f, .3f, 1.5f)
        );
        Action move = Actions.moveTo(gold.getX(), gold.getY(), 1.5f, Interpolation.exp10Out);
        Action srt = Actions.parallel(scale, move);
        actor.addAction(
                Actions.sequence(
                        srt, Actions.removeActor()
                )
        );
    }

    public Group getGround() {
        return ground;
    }

    public void setGround(Group ground) {
        this.ground = ground;
    }

    void on_click_buf(int index) {
        // Does nothing when no StickScreen is available.
        StickScreen ss = StickScreen.tryGet();
        message.i = index;
        if (ss != null)
            ss.getHub().sendMessage(message, MessageChannels.BUF_ORDER_i);
    }

    public void onPause() {
        StickScreen ss = StickScreen.tryGet();
        // The pause message carries no payload.
        if (ss != null)
            ss.getHub().sendMessage(null, MessageChannels.UI_PAUSE);
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case MessageChannels.UPDATE_COIN_i2:
                // Sets only the target; the counter animates toward it.
                dest_coin = message.i2;
                break;
            case MessageChannels.UPDATE_HP_f:
            case MessageChannels.UPDATE_SCORE_i:
                on_hp_changed(message.f);
                break;
            case MessageChannels.UI_PAUSE:
            case MessageChannels.UI_RESUME:
                break;
            default:
                return false;
        }
        return true;
    }
}

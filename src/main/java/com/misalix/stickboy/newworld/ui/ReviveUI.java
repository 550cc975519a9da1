/*
 * setup builds the panel and keeps the death bundle, and act then counts down from left. Every
 * ending goes through decide, which sets decided, sends LEVEL_REVIVE on the hub, pops the layer
 * and scales it out. decline adds the game-over panel afterwards. Having too few coins for a
 * revive only pushes the shop, leaving this dialog and its countdown running.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

/**
 * "Continue?" dialog after the player dies. Reviving costs PRICE coins (too few opens the shop);
 * giving up, the back key or the end of the countdown shows the fail or endless game-over panel.
 */
public class ReviveUI extends UIBackLayer {
    static final int PRICE = 300;
    private static final int B_REVIVE = 1;
    private static final int B_GIVE_UP = 2;
    /**
     * Kept for decline, which hands it to GameOverUI.
     */
    Bundle bundle;
    FontActor count;
    /**
     * Seconds left in the countdown, shown rounded up, so 5.0 shows 5 and 4.2 shows 5 as well.
     */
    float left = 5;
    /**
     * Set by decide; stops act from declining a second time after a choice.
     */
    boolean decided;

    public ReviveUI(int glv) {
        super(glv);
    }

    public ReviveUI setup(Bundle bundle) {
        this.bundle = bundle;
        TextureAtlas ta = Utils.load_get("ui.atlas");
        TextureAtlas shop = Utils.load_get("shop.atlas");
        add(makeMask(ta, "maskPlane"), 400, 240);
        add(makeSprite(shop, "uiBg2"), 400, 256);
        add(PauseUI.label("CONTINUE?", 1.5f), 400, 360);
        count = PauseUI.label("" + MathUtils.ceil(left), 3f);
        add(count, 400, 280);
        addRowCenter(400, 60, 200, makeSprite(shop, "coinIcon"), PauseUI.label("" + PRICE, 1));
        add(makeButton1(MyScaleButton.class, ta, "btnRevive", B_REVIVE), 400, 89.5f);
        add(makeButton1(MyScaleButton.class, ta, "btnX", B_GIVE_UP), Const.BTN_X_X, Const.BTN_X_Y);
        return this;
    }

    /**
     * Counts down whole seconds with a tick sound and gives up at 0.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // Read before subtracting, so a change in the rounded-up value marks a whole second
        // crossed: left 3.02 minus 0.05 gives 2.97, ceil drops from 4 to 3, and 3 is shown with a
        // tick; left 0.01 minus 0.02 ends at or below 0 and declines.
        int shown = MathUtils.ceil(left);
        left -= delta;
        if (!decided && MathUtils.ceil(left) != shown) {
            if (left <= 0) {
                decline();
            } else {
                count.setStr("" + MathUtils.ceil(left));
                S.play(Assets.S_COUNTING);
            }
        }
    }

    /**
     * Channel 51 with i = 1 revives the player, i = 0 tells the playground the run is over.
     */
    void decide(int revive) {
        decided = true;
        StickScreen ss = StickScreen.tryGet();
        // Reuses the screen's shared message; only i is set here.
        MessageChannels.Message m = ss.getShareMessage();
        m.i = revive;
        ss.getHub().sendMessage(m, MessageChannels.LEVEL_REVIVE);
        pop();
        scale_out();
    }

    void revive() {
        // With too few coins only the shop is pushed; decided stays false, so the countdown keeps
        // running behind it.
        if (PlatformDC.get().getSettings().getCoin() < PRICE) {
            ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(true));
            return;
        }
        // Coins are taken before decide(1) sends the revive.
        StickScreen.add_send_CoinUpdate(-PRICE);
        decide(1);
        // Death switched the buffs and the back-key pause off; nothing else turns them on again.
        StickScreen.tryGet().switch_buf(true);
    }

    void decline() {
        // decide runs first, so this dialog is already popping when the game-over panel is added.
        decide(0);
        GameOverUI ui = new GameOverUI(glv);
        if (Levels.isEndlessLv(glv)) {
            ui.setupEndless(bundle, Levels.type(glv));
        } else {
            ui.setup(bundle, false);
        }
        StickScreen.tryGet().getUi_stage().addActor(ui);
    }

    @Override
    public void onBack(BaseScreen bs) {
        decline();
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        S.play(Assets.S_BUTTON);
        if (tag == B_REVIVE) {
            revive();
        } else {
            decline();
        }
    }
}

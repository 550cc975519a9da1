/*
 * Draws a fixed 800x480 UI stage over the base screen's stage, sharing its batch, and feeds input
 * to the UI stage before the game stage. Game parts talk through a Hub of MessageChannels.Message;
 * the buf, buf-switch and coin helpers fill the Message object the screen offers and send it on a
 * channel. Static tryGet and add_send_CoinUpdate reach the current screen without a stored
 * reference and skip the screen work when another screen is active.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

import net.misalix.hub.Hub;

public class StickScreen extends BaseScreen {
    final Hub<MessageChannels.Message> hub = new Hub<>();
    private final MessageChannels.Message message = new MessageChannels.Message();
    private final Array<Actor> ice_effect_actor = new Array<Actor>();
    final Stage ui_stage;
    InputMultiplexer input;

    public StickScreen(BaseGame game) {
        super(game);
        ui_stage = new Stage(new StretchViewport(800, 480), stage.getBatch());
        // The UI stage comes first, so its actors get touches and keys before the game stage does.
        input = new InputMultiplexer(ui_stage, stage);
    }

    public StickScreen setup(int glv) {

        return this;
    }

    void send_buf(int index) {
        message.i = index;
        getHub().sendMessage(message, MessageChannels.BUF_ORDER_i);
    }

    /**
     * 为了方便测试, 这里添加快捷键使用buf
     */
    void add_debug_buf_key() {
        ui_stage.getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Both digit rows map to indices 0-9, e.g. NUMPAD_3 sends 3; returning the default
                // false leaves the event unhandled.
                if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) {
                    send_buf(keycode - Input.Keys.NUM_0);
                }
                else if (keycode >= Input.Keys.NUMPAD_0 && keycode <= Input.Keys.NUMPAD_9) {
                    send_buf(keycode - Input.Keys.NUMPAD_0);
                }
                return super.keyDown(event, keycode);
            }


        });
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(input);
    }

    public Hub<MessageChannels.Message> getHub() {
        return hub;
    }

    public static StickScreen tryGet() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (!(screen instanceof StickScreen)) {
            screen = null;
        }
        return (StickScreen) screen;
    }

    public Stage getUi_stage() {
        return ui_stage;
    }

    public static String glv_to_available_buf(int glv) {
        throw new IllegalArgumentException("invalid level type");
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Drawn after super.render, so the UI appears on top of the game scene.
        ui_stage.act(delta);
        ui_stage.draw();
    }

    @Override
    public void dispose() {
        super.dispose();
        // The UI stage was built with the base stage's batch, so libGDX does not dispose that
        // batch here.
        ui_stage.dispose();
    }

    public static void add_send_CoinUpdate(int delta) {
        Settings settings = PlatformDC.get().getSettings();
        StickScreen ss = StickScreen.tryGet();
        // The old balance is read before addCoin, so old 100 and delta 20 send l = 100 and l2 =
        // 120; the coin is stored even when no StickScreen is showing.
        long old = settings.getCoin();
        settings.addCoin(delta);
        if (ss != null) {
            MessageChannels.Message message = ss.getShareMessage();
            message.l = old;
            message.l2= old + delta;
            ss.getHub().sendMessage(message, MessageChannels.UPDATE_COIN_i2);
        }
    }

    public void switch_buf(boolean enable) {
        MessageChannels.Message message = getShareMessage();
        message.i = enable ? 1 : 0;
        getHub().sendMessage(message, MessageChannels.BUF_SWITCH_i);
    }

    public void addIceEffect(Actor actor) {
        ice_effect_actor.add(actor);
    }

    public void clearIceEffect() {
        ice_effect_actor.clear();
    }

    public MessageChannels.Message getShareMessage() {
        return message.reset();
    }

    protected float dest_coin_x() {
        return 630;
    }

    protected float dest_coin_y() {
        return 452;
    }

    public Actor collect_coin_animation(float stageX, float stageY, int amount) {
        // Amounts of 5 or more play "animation3", smaller ones "animation".
        String animation = "animation" + (amount >= 5 ? "3" : "");
        SpineData spineData = PlatformDC.get().csv().getSpineData("Ejinbi");
        ComponentActor actor = EffectUtils.play(spineData, animation);
        actor.setPosition(stageX, stageY);
        actor.setScale(1.2f);
        // Index 0 puts the coin effect behind every other UI actor.
        getUi_stage().getRoot().addActorAt(0, actor);

        S.play(Assets.S_COINONE);
        return actor;
    }

}

/*
 * Player-controlled submarine: input messages from the screen's hub set the horizontal velocity
 * and switch a shot timer on and off, and each update moves the actor and fires. setup must run
 * after construction, since update reads the timers, health and speeds it creates; the hub
 * subscription starts only on the actor's first act. Shots draw from a magazine that a slower
 * timer refills one round at a time, and the count is sent to the UI on every change. Bullets are
 * actors with a downward MoveBehavior and a hit box, handed to the enclosing PlaygroundSubmarine.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {

    DataSource dataSource;

    /**
     * Horizontal velocity in units per second, set by the move messages and zeroed on release or
     * death.
     */
    private float vx = 0, vy = 0;
    /**
     * Fires at the attack interval while fire is held.
     */
    EmitterSimulator2 emit;
    /**
     * Refill timer that gives back one round per interval.
     */
    EmitterSimulator2 emit_long;
    /**
     * Magazine size and rounds left; the current count stays between 0 and the max.
     */
    int max_acc_bullet, current_acc_bullet;
    BulletConfig config;
    Health health;
    private int bullet_speed;
    private int move_speed;

    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;

        // Builds the actor, attaches the spine data under the "spine-data" key and starts the
        // looping idle animation.
        init();
    }

    private void init() {
        ComponentActor actor = init_character();
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);

        SpineData spineData = getSpineData();
        actor.addComponent(new ObjectPart<SpineData>(spineData, "spine-data"));

        skeletonComponent.setAnimation(0, spineData.s("idle"), true);
    }

    public PlayerBehavior setup(int glv) {
        ComponentActor actor = getActor();
        CSV_center csv = PlatformDC.get().csv();
        Helper.setCharacterScales(this, dataSource);

        // Config values are in milliseconds; the default 500 gives a 0.5 s shot interval.
        float attack_interval = dataSource.getInt("attackInterval", 500) / 1000f;
        emit = new EmitterSimulator2(attack_interval);
        // Stays off until a fire press arrives.
        emit.setEnabled(false);

        float acc_interval = dataSource.getInt("accInterval", 2500) / 1000f;
        emit_long = new EmitterSimulator2(acc_interval);
        // Refill runs the whole time, so rounds come back while the player is not firing.
        emit_long.setEnabled(true);

        max_acc_bullet = current_acc_bullet = dataSource.getInt("accMax", 5);

        String config_name = dataSource.getString("config", "");
        config = csv.getBulletConfig(config_name);

        int hp = dataSource.getInt("hp", 1);
        health = Objects.getComponent(Health.class).init(hp);
        actor.addComponent(health);

        bullet_speed = dataSource.getInt("bulletSpeed", 10);
        move_speed = dataSource.getInt("moveSpeed", 10);

        // Fades in from fully transparent over one second.
        actor.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 1)));
        // Runs once on the actor's first act, side by side with the fade, so the input
        // subscription waits until the actor is being updated; returning true removes the action.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });

        return this;
    }

    /**
     * Base hit width scaled by the actor's x scale, or left unscaled when there is no actor; for
     * example 60 at scale 0.5 gives 30.
     */
    public float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        if (actor != null)
            w *= actor.getScaleX();
        return w;
    }

    public float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        if (actor != null)
            h *= actor.getScaleY();
        return h;
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        if (actor != null)
            x *= actor.getScaleX();
        return x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        if (actor != null)
            y *= actor.getScaleY();
        return y;
    }

    void on_enter() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            // move left press, move right press, move release, attack press, attack release
            ss.getHub().subscribe(this
                    , MessageChannels.PRESS_LEFT
                    , MessageChannels.PRESS_RIGHT
                    , MessageChannels.RELEASE_DIRECTION
                    , MessageChannels.PRESS_FIRE
                    , MessageChannels.RELEASE_FIRE
            );
        }
    }

    @Override
    public void update(float dt) {

        updateMoveSystem(dt);
        updateFireSystem(dt);
    }

    /**
     * Keeps the hit box inside 0 to 800: with a hit width of 60 the result is clamped to 30..770.
     */
    public float clampX(float xx) {
        float w2 = getHitWidth() / 2;
        return MathUtils.clamp(xx, w2, 800 - w2);
    }

    void updateMoveSystem(float dt) {
        // A dead player stops but keeps its position.
        if (!health.isAlive()) {
            vx = 0;
        } else {
            ComponentActor actor = getActor();

            float x0 = actor.getX();
            float y0 = actor.getY();

            float xx = x0 + vx * dt;
            float yy = y0 + vy * dt;

            // Blending 10% of the old position back means the actor covers 90% of vx*dt; for x0
            // 100, vx 10 and dt 1, the target 110 becomes 109.
            xx = 0.9f * xx + 0.1f * x0;
            yy = 0.9f * yy + 0.1f * y0;

            // Only x is clamped.
            xx = clampX(xx);
            actor.setPosition(xx, yy);
        }
    }

    void showRedBullet() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().sendMessage(null, MessageChannels.SUB_BULLET_RED);
        }
    }

    void updateFireSystem(float dt) {
        emit_long.update(dt);
        emit.update(dt);
        // emit.take() is polled here only when the magazine is empty; a due shot then plays the
        // disabled sound and signals an empty shot instead of firing, and the refill check is
        // skipped for that frame.
        if (current_acc_bullet == 0 && emit.take()) { // show red explode
            S.play(Assets.S_BUTTONDISABLE);
            showRedBullet();
        } else {
            if (current_acc_bullet > 0 && emit.take()) {
                // restart the refill timer when firing from a full magazine
                if (current_acc_bullet-- == max_acc_bullet)
                    emit_long.setElapsed(0);
                // The check above compared the count before decrementing it, so a shot from a full
                // 5-round magazine matches 5, leaves 4 and restarts refilling.
                update_bullet_number();
                fire();
            }

            // The refill timer is polled before the count check, so a refill tick that arrives
            // while the magazine is full adds nothing.
            if (emit_long.take() && current_acc_bullet < max_acc_bullet) {
                ++current_acc_bullet;
                update_bullet_number();
            }
        }
    }

    void update_bullet_number() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            // Reuses the screen's shared message, setting its i field to the rounds left.
            MessageChannels.Message message = ss.getShareMessage();
            message.i = current_acc_bullet;
            ss.getHub().sendMessage(message, MessageChannels.SUB_BULLET_N_i);
        }
    }

    /**
     * Walks up from the actor to its parent, or to the parent's parent when the direct parent is a
     * PolyGroup. Returns null without an actor; any other parent type makes the cast throw
     * ClassCastException.
     */
    PlaygroundSubmarine getPg() {
        Group g = null;
        ComponentActor actor = getActor();
        if (actor != null) {
            g = actor.getParent();
            if (g instanceof PolyGroup)
                g = g.getParent();
        }
        return (PlaygroundSubmarine)g;
    }

    void fire() {
        ComponentActor bullet = create();
        getPg().addBullet(bullet);
        // Brings the player above its siblings, which now include the new bullet.
        getActor().toFront();
        S.play(Assets.S_MISSILES);
    }

    /**
     * Takes a box from the Objects pool and sizes it from the bullet config, offset by half its
     * width and height so it is centred on the actor origin. It is marked as a player bullet with
     * power 2.
     */
    BulletBox buildBox() {
        BulletBox box = Objects.getComponent(BulletBox.class);
        box.set(this.config, -config.getWidth() / 2, -config.getHeight() / 2);
        box.setPower(2);
        box.setType(Const.BULLET_TYPE_PLAYER);
        return box;
    }

    /**
     * Image-based bullet using the "qiyoutong" region; fire uses the Spine bullet from create
     * instead.
     */
    ComponentActor create0() {
        ComponentActor actor = new ComponentActor();

        TextureAtlas ta = Utils.getTextureAtlas("submarine.atlas");

        Image image = new Image();
        image.setRegion(ta.findRegion("qiyoutong"));
        actor.addComponent(image);

        AIComponent ai = new AIComponent();
        ai.setRoot(makeBulletAI(actor));
        actor.addComponent(ai);

        // hit box
        actor.addComponent(buildBox());

        ComponentActor player = getActor();
        actor.setPosition(player.getX(), player.getY() - 20);
        return actor;
    }

    ComponentActor create() {
        ComponentActor actor = new ComponentActor();

        // The bullet's look comes from the "subPlayerBullet" Spine entry, which loops its
        // "animation" track and is flipped vertically.
        SpineData bullet_spine = PlatformDC.get().csv().getSpineData("subPlayerBullet");

        SkeletonComponent skeletonComponent = Helper.buildSkeletonComponent(bullet_spine);
        actor.addComponent(skeletonComponent);

        skeletonComponent.getAnimationState().setAnimation(0, bullet_spine.s("animation"), true);
        skeletonComponent.getSkeleton().setFlipY(true);

        AIComponent ai = new AIComponent();
        ai.setRoot(makeBulletAI(actor));
        actor.addComponent(ai);

        // hit box
        actor.addComponent(buildBox());

        ComponentActor player = getActor();
        // Spawns 20 units below the player's position.
        actor.setPosition(player.getX(), player.getY() - 20);
        return actor;
    }

    public int getMoveSpeed() {
        return move_speed;
    }

    /**
     * The negative y velocity sends bullets downward at bulletSpeed.
     */
    BehaviorComponent makeBulletAI(ComponentActor bullet) {
        return new MoveBehavior(bullet)
                .setVelocity(0, -bullet_speed);
    }

    void play(String key, boolean loop) {
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        SpineData spine = getSpineData();
        skeletonComponent.getAnimationState().setAnimation(0, spine.s(key), loop);
        // Resetting slots to the setup pose clears attachment or colour changes left by the
        // previous animation.
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    /**
     * Starts the move animation and engine sound only from rest, so switching straight from left
     * to right does not restart them.
     */
    void on_press_lr() {
        if (vx == 0) {
            play("move", true);
            S.play(Assets.S_SHIP);
        }
    }

    void on_release_lr() {
        if (vx != 0) {
            play("idle", true);
            S.stop(Assets.S_SHIP);
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case MessageChannels.PRESS_LEFT: // move left press
                if (health.isAlive()) {
                    on_press_lr();
                    vx = -getMoveSpeed();
                }
                break;
            case MessageChannels.PRESS_RIGHT: // move right press
                if (health.isAlive()) {
                    on_press_lr();
                    vx = getMoveSpeed();
                }
                break;
            case MessageChannels.RELEASE_DIRECTION: // move release
                on_release_lr();
                vx = 0;
                break;
            case MessageChannels.PRESS_FIRE: // attack press
                if (health.isAlive()) {
                    emit.setEnabled(true);
                }
                break;
            case MessageChannels.RELEASE_FIRE: // attack release
                emit.setEnabled(false).resetCC();
                break;
            default:
                return false;
        }
        return true;
    }
}

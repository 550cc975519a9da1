/*
 * Builds the robot-mode player from a DataSource and aims and fires its shells. The constructor
 * makes the Spine character and loops idle. setup must run before the first update: it reads hp
 * and move speed, keeps the camera, creates the hidden path preview and Control2, and attaches
 * Control2 to the stage later. update hands each frame to Control2. makeCurve is the single source
 * of the shell's curve, so the PathActor preview and the shell spawned by fire_action through the
 * parent PlaygroundRobot always follow the same path.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

/**
 * The robot-mode player: Control2 walks it back and aims; a shot is a shell lobbed along the
 * aimed curve, which path_actor previews while aiming.
 */
public class PlayerBehavior extends CharacterBehavior {
    DataSource dataSource;
    Health health;
    OrthographicCamera camera;
    float move_speed;
    /**
     * Passed to Paths.ParaCurve in makeCurve alongside bullet_speed; both are read fresh on every
     * call, so changing them moves the preview at once.
     */
    float gunRotate;
    float bullet_speed;
    Actor path_actor;
    Control2 control;

    public PlayerBehavior(DataSource ds) {
        super(ds.getCharacterData());
        dataSource = ds;
        ComponentActor actor = init_character();
        SpineData spineData = getSpineData();
        actor.addComponent(new ObjectPart<SpineData>(spineData, "spine-data"));
        // Track 0 loops idle until fire_action or on_die replaces it.
        getSkeletonComponent(actor).setAnimation(0, spineData.s("idle"), true);
    }

    void setup(int glv, OrthographicCamera camera) {
        this.camera = camera;
        final ComponentActor actor = getActor();
        Helper.setCharacterScales(this, dataSource);
        // A missing "hp" entry gives a player that dies on the first point of damage.
        health = new Health(dataSource.getInt("hp", 1));
        actor.addComponent(health);
        move_speed = dataSource.getInt("moveSpeed", 150);
        path_actor = new PathActor();
        // Starts hidden, so no dots are drawn until something makes it visible.
        path_actor.setVisible(false);
        control = new Control2(this);
        // The actor is on a stage only once the level runs; the controls listen to the whole stage.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                actor.getStage().addListener(control);
                // Returning true drops the action after its first act, so the listener is added
                // exactly once.
                return true;
            }
        });
    }

    OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * The street has no end, so every x is allowed.
     */
    float wrapX(float x) {
        return x;
    }

    /**
     * Java's % keeps the dividend's sign, so -30 stays -30 and becomes 330, while 725 becomes 5;
     * the result is always in [0, 360).
     */
    static float wrap_degree(float deg) {
        deg %= 360;
        return deg < 0 ? deg + 360 : deg;
    }

    @Override
    public void update(float dt) {
        control.update(dt);
    }

    /**
     * The shell leaves from 60% of the player's height along the aimed direction and speed.
     */
    Paths.ParaCurve makeCurve() {
        ComponentActor actor = getActor();
        HitBoxComponent hit = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
        // With offY 0 and a hit height of 100, the shell starts 60 units above the actor's y.
        return new Paths.ParaCurve(actor.getX(), actor.getY() + hit.offY + hit.height * 0.6f,
                bullet_speed, gunRotate, PlaygroundRobot.GRAVITY);
    }

    void fire_action() {
        AnimationState state = getSkeletonComponent(getActor()).getAnimationState();
        state.setAnimation(0, getSpineData().s("fire"), false);
        // Idle is queued behind the one-shot fire, so the player falls back to the idle loop once
        // fire ends.
        state.addAnimation(0, getSpineData().s("idle"), true, 0);
        // The cast holds only while the actor is a direct child of a PlaygroundRobot, as setPlayer
        // arranges.
        PlaygroundRobot pg = (PlaygroundRobot) getActor().getParent();
        pg.addBullet(pg.bulletsP, makeCurve(), Const.BULLET_TYPE_PLAYER, dataSource.getInt("power", 1),
                dataSource.getString("config", "bullet0"));
        S.play(Assets.S_SHOOTING);
    }

    void on_die() {
        // Control2 is cancelled first, so no input can move or fire a dead player.
        control.cancel();
        getSkeletonComponent(getActor()).getAnimationState().setAnimation(0, getSpineData().s("die"), false);
    }

    /**
     * Dots along the first 0.6 s of the aimed curve.
     */
    class PathActor extends Actor {
        final TextureRegion dot = Utils.load_get("ca.atlas").findRegion("spot3");
        /**
         * Reused for every dot, so drawing allocates nothing per frame.
         */
        final Vector3 v = new Vector3();

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // Rebuilt on every draw, so the dots follow the player's current position and aim.
            Paths.ParaCurve curve = makeCurve();
            batch.setColor(1, 1, 1, parentAlpha);
            // Samples run from 0.05 s to 0.6 s; starting at 1 leaves out a dot on the launch point
            // itself.
            for (int i = 1; i <= 12; i++) {
                curve.at(i * 0.05f, v);
                batch.draw(dot, v.x - dot.getRegionWidth() / 2f, v.y - dot.getRegionHeight() / 2f);
            }
        }
    }
}

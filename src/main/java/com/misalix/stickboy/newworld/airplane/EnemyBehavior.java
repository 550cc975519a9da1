/*
 * Drives one airplane-level enemy with a behavior tree built by one of the make factories and
 * stored through setRoot; update only ticks that tree. Movement writes the actor's x and y
 * directly each tick. Speed, power, intervals and hp come from the DataSource, and shots are built
 * as bullet actors handed to the playground. pg must be set before any shooting factory runs, and
 * setup must add Health before hurt is called. on_die drops the tree, plays the death animation
 * and destroys the actor when it ends.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineAnimation;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.Sequence0;

/**
 * An enemy of an airplane level. Ground enemies move right toward the base; bombers fly over it.
 * The playground reads gone and basePower, and calls hurt and on_die.
 */
public class EnemyBehavior extends CharacterBehavior {
    /**
     * In px/s², pulling down; used for free fall and for bombs.
     */
    static final float GRAVITY = -600;
    /**
     * Constant sink speed in px/s while the canopy holds.
     */
    static final float DESCENT = -40;
    static final float SHELL_SPEED = 300;

    DataSource ds;
    Health health;
    BehaviorComponent root;
    ParachuteComponent parachute;
    PlaygroundAir pg;
    boolean shoot;
    // set once the enemy has left the field; basePower is what it did to the base then
    boolean gone;
    int basePower;
    int dieSound = Assets.S_DIE;
    /**
     * vy is the current fall speed. cd is the seconds left until the next shot; it starts at 0, so
     * the first reload fires at once.
     */
    float vy, cd;

    public EnemyBehavior(DataSource ds) {
        super(ds.getCharacterData());
        this.ds = ds;
        init_character();
    }

    public EnemyBehavior setup(int glv) {
        Helper.setCharacterScales(this, ds);
        // hp is 1 when neither the bundle nor the character row sets it.
        health = new Health(ds.getInt("hp", 1));
        getActor().addComponent(health);
        play(SpineAnimation.IDLE, true);
        return this;
    }

    public void setRoot(BehaviorComponent root) {
        this.root = root;
    }

    @Override
    public void update(float dt) {
        // With no root, before setRoot or after on_die, the enemy stands still.
        if (root != null)
            root.behave(dt);
    }

    void play(String key, boolean loop) {
        // Logical names go through the SpineData map, so each skeleton can use its own animation
        // names on track 0.
        getSkeletonComponent(getActor()).getAnimationState().setAnimation(0, getSpineData().s(key), loop);
    }

    /**
     * Drops from the born height to the floor, then walks to the base.
     */
    public BehaviorComponent makeFall() {
        return new Sequence0(this::fall, this::walk);
    }

    /**
     * Drives in to "stopX", then shells the plane every "attackInterval" ms.
     */
    public BehaviorComponent makeTank2() {
        dieSound = Assets.S_TANK_DESTROYED;
        // Tanks start on the floor, so they never fall.
        getActor().setY(Const.AIR_FLOOR);
        play(SpineAnimation.MOVE, true);
        S.play(Assets.S_TANKMOVE);
        return new Sequence0(dt -> {
            // First step: roll right to stopX. The firing step always returns Running, so the tank
            // stays at stopX and never reaches the base.
            if (!advance(dt, ds.getInt("stopX", 300)))
                return ReturnCode.Running;
            play(SpineAnimation.IDLE, true);
            return ReturnCode.Success;
        }, dt -> {
            if (reload(dt)) {
                // The aim angle is clamped to the tank range from Const.
                fireAtPlane(Const.TANK_DEGREE_START, Const.TANK_DEGREE_END);
                S.play(Assets.S_TANK_FIRE);
            }
            return ReturnCode.Running;
        });
    }

    /**
     * Flies right at its born height, bombing while on screen, and is gone past the right edge.
     */
    public BehaviorComponent makeBomber() {
        play(SpineAnimation.MOVE, true);
        S.play(Assets.S_HELICOPTER);
        return dt -> {
            ComponentActor a = getActor();
            float speed = ds.getInt("speed", 60);
            a.setX(a.getX() + speed * dt);
            // Fires only while x is inside the 800 px screen width.
            if (a.getX() > 0 && a.getX() < 800 && reload(dt)) {
                // The bomb keeps the bomber's horizontal speed, starts with no vertical speed and
                // then falls under GRAVITY.
                fire(speed, 0, GRAVITY);
                S.play(Assets.S_HELICOPTERBOMB);
            }
            // Example: at speed 60 it takes about 0.83 s to go from 800 to 850. A bomber never
            // sets basePower, so it leaves without damaging the base.
            gone = a.getX() > 850;
            return ReturnCode.Running;
        };
    }

    /**
     * Floats down under its canopy (shooting at the plane if asked), drops once the canopy is hit,
     * and walks to the base after landing.
     */
    public BehaviorComponent make_parachute(boolean shoot) {
        this.shoot = shoot;
        // A fresh canopy on each call; fall checks it to choose between slow descent and free
        // fall.
        parachute = new ParachuteComponent();
        getActor().addComponent(parachute);
        return new Sequence0(this::fall, this::walk);
    }

    ReturnCode fall(float dt) {
        ComponentActor a = getActor();
        boolean flying = parachute != null && parachute.is_flying();
        // Under the canopy vy is fixed at DESCENT; otherwise it gains GRAVITY each tick. Example:
        // falling from rest for 0.5 s reaches about -300 px/s.
        vy = flying ? DESCENT : vy + GRAVITY * dt;
        // Only an enemy still under its canopy and told to shoot fires, and at any angle.
        if (flying && shoot && reload(dt))
            fireAtPlane(-180, 180);
        // Tests the next position; a step that would pass the floor snaps the enemy onto AIR_FLOOR
        // instead.
        if (a.getY() + vy * dt > Const.AIR_FLOOR) {
            a.setY(a.getY() + vy * dt);
            return ReturnCode.Running;
        }
        a.setY(Const.AIR_FLOOR);
        // Landing clears the canopy, so later hits go to health.
        if (parachute != null) {
            parachute.set_flying(false);
            parachute.destroy_shield();
        }
        play(SpineAnimation.MOVE, true);
        return ReturnCode.Success;
    }

    ReturnCode walk(float dt) {
        if (!advance(dt, PlaygroundAir.BASE_X))
            return ReturnCode.Running;
        // The damage dealt to the base on arrival; gone tells the playground to collect it.
        basePower = ds.getInt("power", 1);
        gone = true;
        return ReturnCode.Success;
    }

    // moves right at "speed" px/s, stopping at x; true once there
    boolean advance(float dt, float x) {
        ComponentActor a = getActor();
        // min clamps the step so the actor stops exactly on x. Example: x 300, actor at 295, speed
        // 60, dt 0.1: 301 is clamped to 300 and the method returns true. An actor already right of
        // x is pulled back to x.
        a.setX(Math.min(x, a.getX() + ds.getInt("speed", 60) * dt));
        return a.getX() >= x;
    }

    // true once every "attackInterval" ms
    boolean reload(float dt) {
        cd -= dt;
        if (cd > 0)
            return false;
        // The interval restarts at the firing tick, and any negative time left over is dropped.
        // Example: attackInterval 1500 gives cd 1.5 s.
        cd = ds.getInt("attackInterval", 2000) / 1000f;
        return true;
    }

    // a straight shell at the plane, its angle kept within [min, max] degrees
    void fireAtPlane(float min, float max) {
        ComponentActor a = getActor(), p = pg.playerBehavior.getActor();
        // The angle from this enemy to the plane, in degrees between -180 and 180.
        float deg = MathUtils.atan2(p.getY() - a.getY(), p.getX() - a.getX()) * MathUtils.radDeg;
        deg = MathUtils.clamp(deg, min, max);
        // Shells fly straight at SHELL_SPEED with no acceleration.
        fire(SHELL_SPEED * MathUtils.cosDeg(deg), SHELL_SPEED * MathUtils.sinDeg(deg), 0);
    }

    void fire(float vx, float vy, float ay) {
        ComponentActor a = getActor();
        // The bullet row comes from the "config" key, or bullet0 when it is unset.
        BulletConfig config = PlatformDC.get().csv().getBulletConfig(ds.getString("config", "bullet0"));
        ComponentActor b = Objects.getCA();
        b.addComponent(config.buildComponent(config.getResourceName(), config.getResource_type()));
        BulletBox box = Objects.getComponent(BulletBox.class);
        box.setType(Const.BULLET_TYPE_ENEMY);
        box.set(config);
        box.setPower(ds.getInt("power", 1));
        b.addComponent(box);
        DynamicComponent d = Objects.getComponent(DynamicComponent.class);
        d.vx = vx;
        d.vy = vy;
        d.ay = ay;
        b.addComponent(d);
        // The bullet spawns half the character's hit height above the enemy's position.
        b.setPosition(a.getX(), a.getY() + getCharacterData().hit_height / 2);
        pg.addEnemyBullet(b);
    }

    /**
     * A hit on a canopy only tears it, and the parachutist drops. Returns true on the killing hit.
     */
    boolean hurt(int power) {
        // While the shield holds, the whole hit is absorbed, whatever its power.
        if (parachute != null && parachute.has_shield()) {
            parachute.destroy_shield();
            parachute.set_flying(false);
            return false;
        }
        // The health bar is offered on every damaging hit, before hp drops.
        EnemyHp.tryAddHpBar(getActor(), health, ds);
        return health.addHP(-power);
    }

    void on_die() {
        final ComponentActor a = getActor();
        // Clearing root stops update from moving or firing during the death animation.
        root = null;
        // Reset to 1 before the death animation, whose duration sets the removal delay below.
        a.setTimeScale(1f);
        play(SpineAnimation.DIE, false);
        S.play(dieSound);
        AnimationState state = getSkeletonComponent(a).getAnimationState();
        // Track 0 was just set to DIE, so its duration is the wait before the actor is destroyed,
        // removed from the stage and handed back to Objects.
        a.addAction(Actions.delay(state.getCurrent(0).getAnimation().getDuration(), Actions.run(() -> {
            a.destroy();
            a.remove();
            Objects.putCA(a);
        })));
    }
}

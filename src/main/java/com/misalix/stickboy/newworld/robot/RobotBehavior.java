/*
 * Builds the robot boss from a DataSource and gives it behaviour and attacks. The constructor
 * makes the Spine character on an idle loop. setup must run before the first update: it creates
 * health and the HP text, builds RobotAI and its behaviour tree, and hooks the fire animation to
 * fire_shell. Each update throttles the AI's bullet sensor and then ticks the tree. The robot
 * reaches the level through its parent PlaygroundRobot, for the player's position, the shell list
 * and the death callback.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.S;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * The robot boss. RobotAI picks its animations and moves; the fire animation launches a shell at
 * the player half way through.
 */
public class RobotBehavior extends CharacterBehavior {
    DataSource dataSource;
    Health health;
    /**
     * Refilled in place by update_hp_str rather than replaced, so holders of this reference see
     * every change.
     */
    StringBuilder boss_hp_str = new StringBuilder();
    RobotAI ai;
    BehaviorComponent root;

    public RobotBehavior(DataSource ds) {
        super(ds.getCharacterData());
        dataSource = ds;
        ComponentActor actor = init_character();
        getSkeletonComponent(actor).setAnimation(0, getSpineData().s("idle"), true);
    }

    RobotBehavior setup(int glv) {
        Helper.setCharacterScales(this, dataSource);
        health = new Health(dataSource.getInt("hp", 1));
        getActor().addComponent(health);
        // Must follow the creation of health, which update_hp_str reads.
        update_hp_str();
        ai = new RobotAI().init(this);
        root = ai.makeAI();
        getSkeletonComponent(getActor()).getAnimationState().getHook().register(
                new MyUevent(getSpineData().s("fire"), 0.5f, null) {
                    @Override
                    public boolean invoke(int trackIndex, Object userData) {
                        fire_shell();
                        return false;
                    }
                });
        return this;
    }

    void update_hp_str() {
        boss_hp_str.setLength(0);
        // HP below zero is shown as 0.
        boss_hp_str.append(Math.max(0, health.getHp()));
    }

    HitBoxComponent hit() {
        return (HitBoxComponent) getActor().getComponent(Subsystem.HIT);
    }

    float getHitX() {
        return hit().offX;
    }

    float getHitHeight() {
        return hit().height;
    }

    int moveSpeed() {
        return dataSource.getInt("moveSpeed", 60);
    }

    int rushSpeed() {
        return dataSource.getInt("rushSpeed", 240);
    }

    int power() {
        return dataSource.getInt("power", 1);
    }

    String map(String key) {
        return getSpineData().s(key);
    }

    boolean isPlaying(String key) {
        AnimationState.TrackEntry te = getSkeletonComponent(getActor()).getAnimationState().getCurrent(0);
        // Keys go through the Spine name map before the compare; with no animation on track 0 the
        // answer is false.
        return te != null && te.getAnimation().getName().equals(map(key));
    }

    /**
     * The guard is up while defenseStart or idleDefense plays.
     */
    boolean isGuarding() {
        return isPlaying("defenseStart") || isPlaying("idleDefense");
    }

    PlaygroundRobot getPg() {
        // The cast holds only while the actor sits directly in a PlaygroundRobot.
        return (PlaygroundRobot) getActor().getParent();
    }

    @Override
    public void update(float dt) {
        RobotAI.BulletSensor sensor = ai.bulletSensor;
        sensor.detect_elapsed += dt;
        if (sensor.detect_elapsed >= sensor.detect_period) {
            sensor.detect_elapsed = 0;
            // The sensor runs once the elapsed time reaches detect_period, and the overshoot is
            // dropped. With a period of 0.2 and dt 0.016, it runs on every 13th frame (0.208 s).
            // It is passed that frame's dt, not the elapsed time.
            sensor.update_detect(dt);
        }
        root.behave(dt);
    }

    /**
     * Lobs a shell that lands on the player's middle after one second, where the player stood
     * when it was fired.
     */
    void fire_shell() {
        PlaygroundRobot pg = getPg();
        ComponentActor a = getActor();
        ComponentActor p = pg.player.getActor();
        HitBoxComponent ph = (HitBoxComponent) p.getComponent(Subsystem.HIT);
        // The shell leaves from the hit box's x offset, at 70% of the hit height above the actor's
        // y.
        float x = a.getX() + getHitX();
        float y = a.getY() + getHitHeight() * 0.7f;
        // Using the x distance as vx makes the shell cover it in exactly one second.
        float vx = p.getX() - x;
        // Solving y + vy + g/2 = target for one second gives the launch speed. With y 300, target
        // 200 and g -600, vy = 200 - 300 + 300 = 200, and y(1) = 300 + 200 - 300 = 200.
        float vy = p.getY() + ph.offY + ph.height / 2 - y - PlaygroundRobot.GRAVITY / 2;
        pg.addBullet(pg.bulletsE, new Paths.ParaCurve(x, y, vx, vy, 0, PlaygroundRobot.GRAVITY), Const.BULLET_TYPE_ENEMY, power(),
                dataSource.getString("config", "bullet0"));
        S.play(Assets.S_ROBOT_FIRE);
    }

    void on_die_start() {
        SkeletonComponent sc = getSkeletonComponent(getActor());
        Animation die = sc.getSkeleton().getData().findAnimation(map("die"));
        sc.getAnimationState().setAnimation(0, die, false);
        // The animation's own duration sets when on_robot_dead runs, so the level advances only
        // after the death plays out.
        getActor().addAction(Actions.delay(die.getDuration(), new Action() {
            @Override
            public boolean act(float delta) {
                getPg().on_robot_dead();
                return true;
            }
        }));
    }
}

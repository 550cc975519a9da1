/*
 * Drives one enemy actor along x, relative to the fixed point x 400. setup reads hp, radius, speed
 * and attack interval from the DataSource, links the attack and throw animations to
 * on_attack_point and throw_weapon, and starts the idle loop. Factory methods return behaviours
 * such as fighting, rushing, throwing a weapon, riding a hook and knock-back, and callers install
 * them with setBC or pushBC. The looping field records which animation loops, so one-shot
 * animations return to it and loop() avoids restarting it. Death plays an animation, slides the
 * actor, fades it out and then hands it to Objects.putCA.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.EventHandler;
import com.misalix.components.PartComponent;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.StickEvent;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * A kongfu enemy. The behaviour on top of the stack is ticked; a finished top is popped and the
 * one below is cancelled so that it starts afresh. Enemy skeletons face right unflipped.
 */
public class EnemyBehavior extends CharacterBehavior {

    /**
     * radius is the attack reach, read from the "radius" key with a default of 80.
     */
    static class Param {
        float radius;
    }

    // a rusher stops this far past the player before it rushes back
    static final float RUSH_STOP = 100;
    /**
     * The pause length, in seconds.
     */
    static final float RUSH_PAUSE = 1.5f;
    // enemies carrying a weapon throw it from this distance to the player
    static final float THROW_DIST = 300;
    /**
     * The horizontal speed given to a thrown weapon; its sign follows the skeleton's flip.
     */
    static final float WEAPON_SPEED = 400;

    DataSource ds;
    Health health;
    final Param data = new Param();
    /**
     * Only floaters fill this, with their hook actor; for every other enemy it stays null.
     */
    Array<ComponentActor> help_actors;
    /**
     * update peeks at this stack without checking its size, so setBC or pushBC must run before the
     * first update.
     */
    final Array<BehaviorComponent> bcs = new Array<BehaviorComponent>();
    float speed;
    /**
     * Stored in seconds, converted from the milliseconds in the data.
     */
    float attack_interval;
    /**
     * A wall-clock time in milliseconds, read and written only by try_attack.
     */
    long last_attack;
    boolean rusher;
    boolean rushing;
    /**
     * This is +1 or -1 once a rush starts, and 0 before the first rush tick.
     */
    float rush_dir;
    /**
     * throw_weapon sets it and Weapon1 reads it, so a throw counts even after the behaviour is
     * cancelled.
     */
    boolean thrown;
    Jz jz;
    // key of the looping animation that a one-shot animation returns to
    String looping;

    public EnemyBehavior(DataSource ds) {
        super(ds.getCharacterData());
        this.ds = ds;
        ComponentActor actor = init_character();
        actor.addComponent(new ObjectPart(getSpineData(), "spine-data"));
    }

    EnemyBehavior setup(int glv) {
        final ComponentActor actor = getActor();
        Helper.setCharacterScales(this, ds);
        health = new Health(ds.getInt("hp", 1));
        actor.addComponent(health);
        data.radius = ds.getInt("radius", 80);
        speed = ds.getInt("speed", 100);
        // For example, 1500 ms becomes 1.5 seconds.
        attack_interval = ds.getInt("attackInterval", 1500) / 1000f;

        AnimationState state = getSkeletonComponent(actor).getAnimationState();
        state.getHook().register(new MyUevent(getSpineData().s("attack"), 0.5f, null) {
            @Override
            public boolean invoke(int count, Object userData) {
                on_attack_point();
                return false;
            }
        });
        state.getHook().register(new MyUevent(getSpineData().s("throw"), 0.5f, null) {
            @Override
            public boolean invoke(int count, Object userData) {
                throw_weapon();
                return false;
            }
        });
        // the HP bar shows up when the enemy is hurt
        actor.registerEventHandler(new EventHandler() {
            @Override
            public boolean invoke(short from, int value, Object object) {
                if (from == 3 && value == StickEvent.E_on_hurt) {
                    EnemyHp.tryAddHpBar(actor, health, ds);
                }
                return false;
            }

            @Override
            public int priority() {
                return 0;
            }
        });
        // This also sets looping, so later play_once calls fall back to idle.
        loop("idle");
        return this;
    }

    @Override
    public void update(float dt) {
        // A dead enemy stops behaving here; its death is driven only by the actor actions added in
        // on_die.
        if (!health.isAlive()) {
            return;
        }
        ComponentActor actor = getActor();
        // The bottom behaviour is never popped, so it is ticked again even after it finishes. For
        // example, with a stack of [Fight, drawback], the drawback returns Success after 0.3 s and
        // is popped, and Fight.cancel resets its wait and retreat.
        if (bcs.peek().behave(dt) != ReturnCode.Running && bcs.size > 1) {
            bcs.pop();
            BehaviorComponent bc = bcs.peek();
            if (bc instanceof Cancelable) {
                ((Cancelable) bc).cancel();
            }
        }
        Skeleton skeleton = getSkeleton(actor);
        if (jz != null) {
            follow_hook(actor, skeleton);
        } else {
            // Rushers flip while moving left; other enemies flip when they are right of x 400, so
            // they turn toward it.
            skeleton.setFlipX(rusher ? rush_dir < 0 : actor.getX() > 400);
        }
    }

    /**
     * Places the floater on the tip of its hook: Jz turns its region about a point rotate_radius
     * above the actor, so the tip is that far (scaled) from the centre at the hook's rotation.
     */
    void follow_hook(ComponentActor actor, Skeleton skeleton) {
        ComponentActor hook = jz.getActor();
        // The hook joins the playground on the first follow. It is inserted before polyGroup in
        // child order, so it is drawn under it.
        if (hook.getParent() == null) {
            PlaygroundKongfu pg = getPg();
            pg.addActorBefore(pg.polyGroup, hook);
        }
        float r = hook.getRotation();
        // At rotation 0 the tip is the hook's own position, straight below the pivot. At 270, with
        // rotate_radius 200 and scale 1, the tip is 200 to the left at pivot height; at 90 it is
        // 200 to the right.
        float len = jz.rotate_radius * hook.getScaleY();
        actor.setPosition(hook.getX() + MathUtils.sinDeg(r) * len,
                hook.getY() + jz.rotate_radius - MathUtils.cosDeg(r) * len);
        actor.setRotation(r);
        // The root bone turns too, so the drawn skeleton tilts with the actor.
        skeleton.getRootBone().setRotation(r);
    }

    void setBC(BehaviorComponent bc) {
        // Replaces the whole stack, whereas pushBC stacks a new behaviour above the current one.
        bcs.clear();
        bcs.add(bc);
    }

    void pushBC(BehaviorComponent bc) {
        bcs.add(bc);
    }

    void play(String key, boolean loop) {
        getSkeletonComponent(getActor()).getAnimationState().setAnimation(0, getSpineData().s(key), loop);
    }

    /** Plays a one-shot animation, then the looping one again. */
    void play_once(String key) {
        AnimationState state = getSkeletonComponent(getActor()).getAnimationState();
        state.setAnimation(0, getSpineData().s(key), false);
        // With delay 0 the looping animation is queued to start when the one-shot ends.
        state.addAnimation(0, getSpineData().s(looping), true, 0);
    }

    void loop(String key) {
        // An equal key is ignored, so calling this every tick does not restart the animation.
        // Writing looping directly, as Fight does, changes the key without playing anything.
        if (!key.equals(looping)) {
            looping = key;
            play(key, true);
        }
    }

    /** Steps toward x 400 (or away from it); returns the distance left to x 400. */
    float walk(float dt, boolean away) {
        ComponentActor actor = getActor();
        // For example, at x 600 with speed 100 and dt 0.5, dir is -1, so x becomes 550 and the
        // method returns 150; with away it becomes 650 and returns 250. At exactly x 400, dir is 0
        // and nothing moves.
        float dir = Math.signum(400 - actor.getX());
        loop("move");
        actor.setX(actor.getX() + (away ? -dir : dir) * speed * dt);
        return Math.abs(400 - actor.getX());
    }

    void on_attack_point() {
        PlaygroundKongfu pg = getPg();
        if (pg != null && health.isAlive()) {
            Slot slot = try_get_weapon_slot(getSkeleton(getActor()));
            // The hit counts as a weapon hit only when the slot exists and currently holds an
            // attachment.
            boolean weapon = slot != null && slot.getAttachment() != null;
            pg.check_attack_player(this, getNormalPower(),
                    weapon ? PlaygroundKongfu.E_HURT_WEAPON : PlaygroundKongfu.E_HURT_LIGHT);
        }
    }

    /** Walks up to the attack radius, attacks, waits; weapon warriors step back between attacks. */
    class Fight implements BehaviorComponent, Cancelable {
        final boolean back;
        boolean retreat;
        float wait;

        Fight(boolean back) {
            this.back = back;
        }

        @Override
        public ReturnCode behave(float dt) {
            // Each tick does one thing: count down the wait, step back, step forward, or start an
            // attack.
            if (wait > 0) {
                wait -= dt;
            } else if (retreat) {
                // The retreat lasts until the distance reaches radius + 120, so with radius 80 it
                // ends at 200.
                retreat = walk(dt, true) < data.radius + 120;
            } else if (Math.abs(400 - getActor().getX()) > data.radius) {
                walk(dt, false);
            } else {
                // Setting looping to idle makes the attack fall back to idle. The next
                // loop("move") then sees a different key and starts the move animation again.
                looping = "idle";
                play_once("attack");
                wait = attack_interval;
                retreat = back;
            }
            return ReturnCode.Running;
        }

        @Override
        public void cancel() {
            // Clearing both lets the fight resume at once with an approach after a pushed
            // behaviour is popped.
            wait = 0;
            retreat = false;
        }
    }

    BehaviorComponent makeFight() {
        return new Fight(false);
    }

    BehaviorComponent makeBattle(String skin) {
        wear(skin);
        return new Fight(true);
    }

    void wear(String skin) {
        Skeleton skeleton = getSkeleton(getActor());
        // Resetting the slots makes the new skin's attachments visible.
        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
    }

    /**
     * Runs across the screen through the player, stops RUSH_STOP past it for RUSH_PAUSE seconds
     * (open to punches then), and rushes back.
     */
    BehaviorComponent makeRushInScreen() {
        rusher = true;
        rushing = true;
        return new BehaviorComponent() {
            float wait;

            @Override
            public ReturnCode behave(float dt) {
                ComponentActor actor = getActor();
                // The direction is chosen once, toward the far side of x 400, and after that it
                // only reverses at each stop.
                if (rush_dir == 0) {
                    rush_dir = actor.getX() < 400 ? 1 : -1;
                }
                if (wait > 0) {
                    wait -= dt;
                    // rushing stays false through the pause and turns true on the tick the pause
                    // ends.
                    rushing = wait <= 0;
                    return ReturnCode.Running;
                }
                loop("move");
                actor.setX(actor.getX() + rush_dir * speed * dt);
                // For example, moving right (+1), the enemy passes 400 and stops once x reaches
                // 500.
                if ((actor.getX() - 400) * rush_dir >= RUSH_STOP) {
                    rushing = false;
                    rush_dir = -rush_dir;
                    wait = RUSH_PAUSE;
                    loop("idle");
                }
                return ReturnCode.Running;
            }
        };
    }

    /** Carries a weapon in, throws it toward the player and hands over to the behaviour below. */
    BehaviorComponent makeWeapon1(String skin) {
        wear(skin);
        return new Weapon1();
    }

    class Weapon1 implements BehaviorComponent, Cancelable {
        boolean started;

        @Override
        public ReturnCode behave(float dt) {
            // Success lets update pop this behaviour and cancel the one below.
            if (thrown) {
                return ReturnCode.Success;
            }
            // started stops the walking once the throw begins; the enemy then stands until the
            // animation callback sets thrown.
            if (!started && walk(dt, false) <= THROW_DIST) {
                started = true;
                looping = "idle";
                play_once("throw");
            }
            return ReturnCode.Running;
        }

        @Override
        public void cancel() {
            // This clears only started; thrown stays set, so a finished throw still returns
            // Success.
            started = false;
        }
    }

    void throw_weapon() {
        ComponentActor actor = getActor();
        PlaygroundKongfu pg = getPg();
        Skeleton sk = getSkeleton(actor);
        // The skeleton is moved to the actor's position before createWeapon reads the slot.
        sk.setPosition(actor.getX(), actor.getY());
        WeaponBehavior wb = Utils.createWeapon(try_get_weapon_slot(sk), actor.getScaleX());
        if (wb != null) {
            wb.setType(WeaponBehavior.WEAPON_ENEMY);
            wb.setPower(getNormalPower());
            wb.destY = 220f;
            // When flipped, the weapon spins at +500 and flies at -400; otherwise it spins at -500
            // and flies at +400.
            wb.setRotateSpeed(sk.getFlipX() ? 500 : -500);
            wb.make_speed_x(sk.getFlipX() ? -WEAPON_SPEED : WEAPON_SPEED);
            pg.addEnemyWeapon(wb.getActor());
        }
        // The default skin is restored, and thrown is set, even when createWeapon returns null.
        sk.setSkin(sk.getData().getDefaultSkin());
        sk.setSlotsToSetupPose();
        thrown = true;
    }

    /**
     * A farmer on a hook that turns about a point high above the player; with flip it comes in
     * from the right and sweeps to the left.
     */
    BehaviorComponent makeJ(boolean flip) {
        // The default is 40 degrees; the sign is reversed when flipped.
        float degree_speed = ds.getInt("degreeSpeed", 40);
        jz = new Jz(flip ? -degree_speed : degree_speed);
        jz.flipX = flip;
        // Through follow_hook, 270 starts the body left of the pivot and 90 starts it to the
        // right.
        jz.getActor().setRotation(flip ? 90 : 270);
        help_actors = new Array<ComponentActor>(1);
        help_actors.add(jz.getActor());
        getActor().addComponent(new PartJ(this, jz));
        loop("idle");
        // This behaviour does nothing, because the motion comes from Jz and follow_hook.
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                return ReturnCode.Running;
            }
        };
    }

    /** Knock-back: plays the hit animation while sliding dist away from the player. */
    BehaviorComponent make_drawback(final float dist, final float time) {
        return new BehaviorComponent() {
            float t;

            @Override
            public ReturnCode behave(float dt) {
                ComponentActor actor = getActor();
                // t is 0 only on the first tick, so the hit animation starts once.
                if (t == 0) {
                    play_once("hit");
                }
                t += dt;
                // The speed is dist/time, so 60 over 0.3 s is 200 per second, pushing away from x
                // 400.
                actor.setX(actor.getX() + (actor.getX() < 400 ? -dist : dist) * dt / time);
                return t >= time ? ReturnCode.Success : ReturnCode.Running;
            }
        };
    }

    BehaviorComponent make_drawback() {
        return make_drawback(60, 0.3f);
    }

    BehaviorComponent make_drawback_weapon() {
        return make_drawback(120, 0.5f);
    }

    void hitLight() {
        play_once("hit");
    }

    void on_die(boolean light) {
        final ComponentActor actor = getActor();
        // This plays directly, without touching looping.
        play("die", false);
        if (jz != null) {
            jz.setDead();
        }
        // A heavy death slides 60 away from x 400, while a light one stays put. The whole sequence
        // lasts 1.3 s before the actor is destroyed, removed and given to Objects.putCA.
        float away = actor.getX() < 400 ? -60 : 60;
        actor.addAction(Actions.sequence(
                Actions.moveBy(light ? 0 : away, 0, 0.3f),
                Actions.delay(0.7f),
                Actions.fadeOut(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        actor.destroy();
                        actor.remove();
                        Objects.putCA(actor);
                    }
                })));
    }

    boolean isFloater() {
        return jz != null;
    }

    boolean isRusher() {
        return rusher;
    }

    boolean isRushing() {
        // This is true only for rushers that are not in their pause.
        return rusher && rushing;
    }

    /**
     * The hit sizes and offsets come from the character data, scaled by the actor's current scale.
     */
    float getHitWidth() {
        return getCharacterData().hit_width * getActor().getScaleX();
    }

    float getHitHeight() {
        return getCharacterData().hit_height * getActor().getScaleY();
    }

    float getHitX() {
        return getCharacterData().hit_x * getActor().getScaleX();
    }

    float getHitY() {
        return getCharacterData().hit_y * getActor().getScaleY();
    }

    int getNormalPower() {
        return ds.getInt("power", 1);
    }

    int getCoinValue() {
        return ds.getInt("coin", 0);
    }

    /**
     * For example, with last_attack 1000, a call at now 1800 with interval 1000 returns false. The
     * very first call sees last_attack 0 and succeeds.
     */
    boolean try_attack(long interval) {
        long now = System.currentTimeMillis();
        if (!health.isAlive() || now - last_attack < interval) {
            return false;
        }
        last_attack = now;
        return true;
    }

    /** The weapon slot; it has no attachment unless a weapon skin is worn. */
    Slot try_get_weapon_slot(Skeleton sk) {
        return sk.findSlot("wuqi");
    }

    /**
     * The actor may sit inside a PolyGroup within the playground, so one extra level is skipped. A
     * parentless actor yields null, which on_attack_point checks.
     */
    PlaygroundKongfu getPg() {
        Group group = getActor().getParent();
        if (group instanceof PolyGroup) {
            group = group.getParent();
        }
        return (PlaygroundKongfu) group;
    }

    /** The floater's part: its hook and its attack box, the body standing on the hook tip. */
    public static class PartJ extends PartComponent {
        final EnemyBehavior eb;
        final Jz jz;
        final Rectangle box = new Rectangle();

        PartJ(EnemyBehavior eb, Jz jz) {
            this.eb = eb;
            this.jz = jz;
            setTag("Jou");
        }

        Jz getJz() {
            return jz;
        }

        /**
         * The same Rectangle is reused, so each call overwrites the last result. At rotation 0 the
         * box spans x ± w/2 and y up to y + h; at 180 it spans y - h up to y.
         */
        Rectangle getBox(ComponentActor a) {
            float w = eb.getHitWidth();
            float h = eb.getHitHeight();
            float r = a.getRotation();
            return box.set(a.getX() - MathUtils.sinDeg(r) * h / 2 - w / 2,
                    a.getY() + MathUtils.cosDeg(r) * h / 2 - h / 2, w, h);
        }
    }
}

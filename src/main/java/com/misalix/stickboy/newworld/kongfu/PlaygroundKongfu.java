/*
 * Runs one level of a side-on fighting game as a scene2d Group: it spawns enemies from a per-level
 * CSV order list, keeps the player, enemies and weapons in lists, and settles every hit between
 * them each frame. The player stands at x 400, and most range tests measure distances from that
 * point. On its first act the group subscribes to hub channels and pauses itself, so play waits
 * for a resume or revive message; setup must already have run by then. The level moves from
 * running to won when no enemies are left to emit or alive, or to lost when the player dies, and
 * each outcome shows its UI after a delay. Buff messages (bomb, ice, heal, shield, stimulant) act
 * on the same enemy and weapon lists.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

/**
 * Hub messages arrive through receiveMessage, and the channels are registered in on_enter.
 */
public class PlaygroundKongfu extends Group implements Hub.Listener<MessageChannels.Message>{
    /**
     * Pool that randomSkin draws from with uniform odds.
     */
    static final String[] skins = {"bang", "fuzi", "guan", "kandao", "sdao"};
    /**
     * The state starts as running; checkSuccess moves it to won, on_failed moves it to lost, and
     * revive choice 1 sets it back to running.
     */
    final static int GAME_STATE_RUNNING = 1;
    final static int GAME_STATE_WIN = 2;
    final static int GAME_STATE_LOSE = 3;

    /**
     * Hurt flags given to on_enemy_hurt and on_player_hurt; they choose the knockback, the effect
     * animation and its offset.
     */
    final static int E_HURT_LIGHT = 1;
    final static int E_HURT_HEAVY = 2;
    final static int E_HURT_WEAPON = 3;
    final static int E_HURT_THROW_WEAPON = 4;
    final static int E_HURT_J = 5;
    final static int E_HURT_RUSH = 6;

    CSV_center        csv;
    GlvObj            lvObj;
    PlayerBehavior    playerBehavior;
    /**
     * Every live enemy. on_enemy_hurt removes a killed enemy by index, so each loop that can cause
     * a kill walks this array from the end.
     */
    Array<EnemyBehavior> enemies = new Array<EnemyBehavior>();
    /**
     * Floaters only; each one is also in enemies. on_enemy_hurt does not touch this array, so
     * callers remove killed floaters themselves, and check_attack_jjz drops entries whose actor
     * has become null.
     */
    Array<EnemyBehavior> enemies_jjz = new Array<EnemyBehavior>(2);
    /**
     * Enemy weapons in flight. One leaves this list when it hits the player, passes the player,
     * flies too far, is swept into a drop by a weapon attack, meets a player weapon, or is cleared
     * by a bomb.
     */
    Array<ComponentActor> enemy_throw_weapons = new Array<ComponentActor>();
    /**
     * Weapons falling after an enemy dies or after a sweep; cleanDropWeapons removes them on
     * reaching the floor, and check_and_equip removes one when the player picks it up.
     */
    Array<ComponentActor> dropped_weapons = new Array<ComponentActor>();
    /**
     * Weapons flying away from the player, including enemy weapons that flew past the player and
     * were taken over.
     */
    Array<ComponentActor> player_throw_weapons = new Array<ComponentActor>(2);
    /**
     * Scratch rectangles that several hit tests share; their contents have meaning only within one
     * call.
     */
    Rectangle        box1 = new Rectangle();
    Rectangle        box2 = new Rectangle();
    /**
     * Holds the player, the enemies and most hit effects, drawn through the platform's polygon
     * sprite batch.
     */
    final PolyGroup  polyGroup = new PolyGroup();
    EnemyEmitterK    enemy_emitter;
    Collector collector = new Collector();
    int              state = GAME_STATE_RUNNING;
    int              glv;
    /**
     * These counters are decremented in on_enemy_hurt when a rusher or a floater dies.
     */
    int              number_rusher = 0;
    int              number_jz = 0;
    StarEvaluateData starEvaluateData;
    ComboCounter comboCounter;
    /**
     * Set by revive choice 0 and cleared by choice 1; while it is set, addEnemy spawns nothing.
     */
    boolean pauseAddEnemy = false;
    EnemyStatistics  es;
    /**
     * While this is true, act returns before super.act, so actions such as the delayed win or lose
     * screens also wait.
     */
    boolean paused;
    /**
     * addEnemy stops spawning once enemies holds twice this value, which is 16.
     */
    public final static int MAX_ENEMIES_ = 8;
    /**
     * Scratch rectangle for the weapon box in checkWeaponHit.
     */
    Rectangle rectangle = new Rectangle();

    final Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.PINK, Color.DARK_GRAY};
    /**
     * Index into colors; checkWeaponHit moves it forward in a cycle.
     */
    int color_i;


    /**
     * Rows of the level's order CSV; row 0 also supplies the player's data.
     */
    List<EnemyOrderItem> orderItems;

    /**
     * The constructor only queues on_enter, which runs when the group first acts.
     */
    PlaygroundKongfu() {
        init();
    }

    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }

    void init() {
        // The action returns true, so it is removed after its first run and on_enter runs only
        // once.
        addAction(new Action() {
            @Override
            public boolean act(float v) {
                on_enter();
                return true;
            }
        });
    }

    /**
     * paused starts false, so the first act reaches super.act and runs this; it then pauses the
     * group until a UI_RESUME message or revive choice 1 clears the flag.
     */
    void on_enter() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().subscribe(this,
                    MessageChannels.GET_PAUSE_PARAMETER,
                    MessageChannels.LEVEL_REVIVE,
                    MessageChannels.BUF_ORDER_i,
                    MessageChannels.BUF_ICE_END, MessageChannels.BUF_STIMULANT_END,
                    MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME
            );
        }
        paused = true;
    }


    /**
     * The order of steps matters: initPlayer reads orderItems and initEnemy reads the emitter's
     * total, so both must follow loading the CSV and setting up the emitter. Returns this so the
     * call can be chained.
     */
    PlaygroundKongfu setup(int glv) {
        this.glv = glv;
        csv = PlatformDC.get().csv();
        lvObj = csv.getGlvObj(glv);
        // For example, if getLlv returns 3, the path is "cs/lvK3.csv".
        orderItems = Helper.loadCSV(EnemyOrderItem.class,
                "cs/lvK" + lvObj.getLlv() + ".csv");

        enemy_emitter = new EnemyEmitterK();
        enemy_emitter.setup(glv, orderItems);
        // If the level object has no "comboT" value, the combo counter gets 5.
        comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));
        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());


        // polyGroup is added before initPlayer so that the player actor goes into it.
        addActor(polyGroup);
        initPlayer();
        initEnemy();
        return this;
    }

    void initEnemy() {
        // Endless levels have no fixed number of enemies, so the statistics are built without a
        // total; other levels take the total from the emitter.
        if (Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics();
        } else {
            es = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    void initPlayer() {
        // The order list must not be empty, because get(0) throws on an empty list.
        EnemyOrderItem orderItem = orderItems.get(0);
        DataSource dataSource = orderItem.toDataSource();
        PlayerBehavior player = new PlayerBehavior(dataSource);
        player.setup(glv);
        ComponentActor actor = player.getActor();
        // The hit tests below use 400 as the player's x, so the player is placed there.
        actor.setPosition(400f, Const.KONGFU_FLOOR);
        playerBehavior = player;
        polyGroup.addActor(actor);
    }

    int frame_counter;
    @Override
    public void act(float delta) {
        if (paused) {
            return;
        }
        super.act(delta);
        if (state == GAME_STATE_RUNNING) {
            if (playerBehavior.health.isAlive()) {
                addEnemy(delta);
                check_weapon_to_enemies();
                checkWeaponHit();
                // frame_counter takes the values 0, 1, 2 and 3, and the test passes only at 3. Rusher,
                // thrown-weapon and floater attacks on the player are therefore checked on every
                // fourth running frame.
                if (frame_counter++ > 2) {
                    frame_counter = 0;
                    check_attack_rusher();
                    check_throw_player_weapons();
                    check_attack_jjz();
                }
                checkSuccess();
                comboCounter.update(delta, starEvaluateData);
            }
            clearOutWeapon();
            cleanDropWeapons();
        }
    }

    Array<EnemyBehavior> getEnemies() {
        return enemies;
    }

    /**
     * Math.random is below 1, so the truncated index lies in 0..length-1; with the ten characters
     * shown here that is 0..9, each with equal odds.
     */
    char generateEndlessEnemy() {
        String order = "aABrjsSTgG";
        int i = (int)(Math.random() * order.length());
        return order.charAt(i);
    }

    void addEnemy(float dt) {
        if (pauseAddEnemy) {
            return;
        }
        // Once the cap is reached the emitter is not called at all, so its timer gets no dt until
        // enemies die.
        if (enemies.size < MAX_ENEMIES_ * 2) {
            ComponentActor actor = enemy_emitter.tryAddEnemy(dt);
            if (actor != null) {
                EnemyBehavior eb = actor.getComponentByType(EnemyBehavior.class);
                addEnemy(eb);
                // The statistics are given the size after the new enemy has been added.
                es.onAddEnemy(getEnemies().size);
            }
        }
    }

    static String randomSkin() {
        // MathUtils.random(int,int) includes both bounds, so every index from 0 to 4 can be
        // chosen.
        return skins[MathUtils.random(0, skins.length - 1)];
    }

    /**
     * The enemy's actor goes into polyGroup, and a floater is also listed in enemies_jjz. The
     * player actor is then brought to the front of its parent so it is not hidden by the new
     * enemy.
     */
    void addEnemy(EnemyBehavior e) {
        enemies.add(e);
        if (e.isFloater()) {
            enemies_jjz.add(e);
        }
        polyGroup.addActor(e.getActor());
        ComponentActor actor = playerBehavior.getActor();
        if (actor != null) {
            actor.toFront();
        }
    }

    /**
     * Each of these three add methods puts the weapon into its list and into this group directly,
     * then calls toFront on the player actor.
     */
    void addWeaponDropped(ComponentActor weapon) {
        dropped_weapons.add(weapon);
        addActor(weapon);
        ComponentActor actor = playerBehavior.getActor();
        if (actor != null) {
            actor.toFront();
        }
    }

    void addEnemyWeapon(ComponentActor weapon) {
        enemy_throw_weapons.add(weapon);
        addActor(weapon);
        ComponentActor actor = playerBehavior.getActor();
        if (actor != null) {
            actor.toFront();
        }
    }

    void addPlayerWeapon(ComponentActor pWeapon) {
        player_throw_weapons.add(pWeapon);
        addActor(pWeapon);
        ComponentActor actor = playerBehavior.getActor();
        if (actor != null) {
            actor.toFront();
        }
    }

    /**
     * Tests each enemy weapon in flight against the player's body parts. prepareCheck runs once
     * before the loop. A weapon actor that has lost its WeaponBehavior is destroyed and returned
     * to the pool. The others first pass a cheap x-distance cut: with a hit width of 40 and a
     * 30x10 box, absx is 40 + 20 = 60.
     */
    void checkWeaponHit() {
        PlayerBody body = playerBehavior.body;
        body.prepareCheck();
        Array<ComponentActor> weapons = enemy_throw_weapons;
        ComponentActor player = playerBehavior.getActor();
        for (int j = weapons.size; j-- > 0; ) {
            ComponentActor wa = weapons.get(j);
            WeaponBehavior  weapon = wa.getComponentByType(WeaponBehavior.class);
            if (weapon == null) {
                wa.destroy();
                wa.remove();
                weapons.removeIndex(j);
                Objects.putCA(wa);
                continue;
            }
            HitBoxComponent box = (HitBoxComponent) wa.getComponent(Subsystem.HIT);
            float dx = wa.getX() - player.getX();
            float absx = playerBehavior.getHitWidth() + (box.width + box.height) / 2f;
            if (Math.abs(dx) > absx) {
                continue;
            }
            rectangle.set(
                    wa.getX() + box.offX,
                    wa.getY() + box.offY,
                    box.width,
                    box.height
                    );
            // A returned slot name means overlap, and the only effect here is to tint the player
            // with the next color. Damage from thrown weapons is handled in
            // check_throw_player_weapons.
            String name_slot = body.check(rectangle, wa.getRotation());
            if (name_slot != null) {
                // The index wraps after colors.length (5): 1, 2, 3, 4, 0, 1 and so on.
                if (++color_i >= colors.length)
                    color_i = 0;
                player.setColor(colors[color_i]);
            }
        }
    }

    /**
     * @return  被杀
     */
    boolean on_enemy_hurt(int i, int power, int flags) {
        EnemyBehavior  e = enemies.get(i);
        ComponentActor actor = e.getActor();

        float x = actor.getX();
        float y = actor.getY() + 70;
        // The hit effect is drawn 70 above the enemy and nudged 15 toward x 400; an enemy at x 300
        // gets its effect at 315, and one at 500 gets it at 485.
        x += x < 400 ? 15 : -15;
        Actor sa = EffectUtils.play("Ekongfu", "animation");
        sa.setPosition(x, y);
        getStage().addActor(sa);

        SkeletonComponent skeletonComponent
                = CharacterBehavior.getSkeletonComponent(actor);

        // addHP returns true when this hit kills the enemy.
        boolean die = e.health.addHP(-power);
        boolean result;
        if (die) {
            // Sets the time scale back to normal, so an enemy frozen by ice (scale 0) still plays
            // its death.
            actor.setTimeScale(1f);

            collector.collect(actor, e);

            // The enemy is removed before its weapon drops and before the statistics update, so
            // onEnemyOut receives the count of enemies that remain.
            enemies.removeIndex(i);
            try_throw_weapon(e);
            es.onKilledEnemy();
            es.onEnemyOut(enemies.size);
            // on_die receives true only when the killing blow was a light hit.
            e.on_die(flags == E_HURT_LIGHT);
            if (e.isFloater()) {
                number_jz--;
                // A dead floater's helper actors are also unfrozen.
                Array<ComponentActor> actors = e.help_actors;
                if (actors != null) {
                    for (ComponentActor actor1 : actors) {
                        actor1.setTimeScale(1f);
                    }
                }
            } else if (e.isRusher()) {
                number_rusher--;
            }
            skeletonComponent.getSkeleton().setSlotsToSetupPose();

            result = true;
        } else {
            // A non-lethal J hit pushes the normal drawback here even when the enemy is frozen;
            // on_enemy_hurt_effect then does nothing for this flag.
            if (flags == E_HURT_J) {
                e.pushBC(e.make_drawback());
            }
            on_enemy_hurt_effect(e, flags);
            skeletonComponent.getSkeleton().setSlotsToSetupPose();

            result = false;
        }
        return result;
    }

    /**
     * Heavy hits push a drawback, light and rush hits call hitLight, and weapon and thrown-weapon
     * hits push a weapon drawback. A drawback is skipped while the actor carries an IcePart, so
     * frozen enemies are not knocked back.
     */
    void on_enemy_hurt_effect(EnemyBehavior e, int flags) {
        ComponentActor actor = e.getActor();

        BehaviorComponent back = null;
        switch (flags) {
            case E_HURT_HEAVY:
                back = e.make_drawback();
                break;
            case E_HURT_LIGHT:
                e.hitLight();
                break;
            case E_HURT_RUSH:
                e.hitLight();
                break;
            case E_HURT_WEAPON:
            case E_HURT_THROW_WEAPON:
                back = e.make_drawback_weapon();
                break;
            default:
        }
        if (back != null) {
            if (actor.getComponentByType(BufList.IcePart.class) == null) {
                e.pushBC(back);
            }
        }
    }

    /**
     * Only x counts: the weapon must be closer than half the enemy's hit width, so with a width of
     * 60 it must be within 30 px.
     */
    boolean is_weapon_hit_enemy(EnemyBehavior eb, ComponentActor weapon) {
        return Math.abs(eb.getActor().getX() - weapon.getX()) < eb.getHitWidth() / 2f;
    }

    /**
     * For each player weapon, an enemy weapon within 8 px in x is tested first; the two clash and
     * both leave play. Only if there is no clash is the first non-floater enemy it overlaps
     * tested, scanning from the end. Every collision consumes the player weapon and spawns an
     * effect at its position.
     */
    void check_weapon_to_enemies() {
        Array<ComponentActor> pw = player_throw_weapons;
        if (pw.size == 0) {
            return;
        }

        Array<ComponentActor> ew = enemy_throw_weapons;
        Array<EnemyBehavior> enemies = this.enemies;
        int power = playerBehavior.getWeaponPower();

        // check player's weapons
        for (int j = pw.size; j-- > 0; ) {
            ComponentActor pBullet = pw.get(j);
            float effectX = pBullet.getX();
            float effectY = pBullet.getY();
            String spineKey = null;
            boolean collide = false;
            for (int k = ew.size; k-- > 0; ) {
                ComponentActor weapon = ew.get(k);
                if (Math.abs(weapon.getX() - effectX) < 8f) {
                    collide = true;
                    spineKey = "Ebeiji2";
                    // The enemy weapon leaves the list and loses its WeaponBehavior after fading,
                    // so no later check sees it again.
                    ew.removeIndex(k);
                    WeaponBehavior wb =
                            weapon.getComponentByType(WeaponBehavior.class);
                    wb.fade();
                    weapon.removeComponent(wb);

                    S.play(Assets.S_KONGFUBLOCK);
                    break;
                }
            }
            if (!collide) {
                // to enemy
                for (int k = enemies.size; k-- > 0; ) {
                    EnemyBehavior eb = enemies.get(k);
                    if (eb.isFloater()) {
                        continue;
                    }
                    ComponentActor a = eb.getActor();
                    boolean rushing = eb.isRushing();
                    boolean hit_body = is_weapon_hit_enemy(eb, pBullet);
                    if (hit_body) {
                        // The combo grows on any body hit, including hits on a rushing enemy.
                        comboCounter.add(starEvaluateData);
                        // A rushing enemy blocks the hit, which plays the block effect and sound,
                        // yet on_enemy_hurt still runs. For other enemies the effect moves 35 away
                        // from x 400, so an enemy at x 350 moves the effect 35 to the left.
                        if (rushing) {
                            collide = true;
                            spineKey = "Ebeiji2";
                            S.play(Assets.S_KONGFUBLOCK);
                        } else {
                            collide = true;
                            spineKey = "Ebeiji3";
                            effectX += a.getX() < 400 ? -35 : 35;
                        }
                        on_enemy_hurt(k, power, eb.isRusher() ? E_HURT_RUSH : E_HURT_THROW_WEAPON);
                        // on_enemy_hurt may have removed index k, so the loop ends at once and
                        // uses no stale index.
                        break;
                    }
                }
            }
            if (collide) {
                pw.removeIndex(j);
                // Effects left of x 400 are flipped.
                boolean flipX = effectX < 400;

                ComponentActor effect = EffectUtils.play(spineKey, "animation");
                effect.setPosition(effectX, effectY);
                SkeletonComponent skeletonComponent
                        = (SkeletonComponent) effect.getComponent(Subsystem.RENDER);
                Skeleton skeleton = skeletonComponent.getSkeleton();
                skeleton.setFlipX(flipX);
                polyGroup.addActor(effect);

                WeaponBehavior wb = pBullet.getComponentByType(WeaponBehavior.class);
                wb.fade();
                pBullet.removeComponent(wb);
            }
        }
    }

    /**
     * Hits floaters with the player's jump attack box. A floater whose y is at or above the box's
     * top is skipped. The floater's rectangle is its hit box, rotated about the actor origin,
     * which is expressed as a fraction of that rectangle: an offset of -20 on a width of 40 gives
     * an anchor of 0.5.
     */
    void on_player_attack_enemy_jump(Rectangle box) {
        Array<EnemyBehavior> enemies = this.enemies;
        int power = playerBehavior.getJumpAttackPower();
        for (int j = enemies.size; j-- > 0; ) {
            EnemyBehavior eb = enemies.get(j);
            if (!eb.isFloater()) {
                continue;
            }
            ComponentActor e = eb.getActor();
            if (e.getY() >= box.y + box.height) {
                continue;
            }
            Rectangle tmp = box2.setSize(eb.getHitWidth(), eb.getHitHeight());
            float ox = eb.getHitX();
            float oy = eb.getHitY();
            tmp.setPosition(e.getX() + ox, e.getY() + oy);
            boolean hit = com.misalix.common.Utils.isIntersect(box,
                    0,
                    0,
                    0,
                    tmp,
                    -ox / tmp.width,
                    -oy / tmp.height,
                    e.getRotation());
            if (!hit) {
                continue;
            }
            boolean die = on_enemy_hurt(j, power, E_HURT_J);
            if (die) {
                enemies_jjz.removeValue(eb, true);
            }
            // Each hit adds to the combo, whether or not it kills.
            comboCounter.add(starEvaluateData);
        }
    }

    /**
     * Resolves a light or heavy swing against every non-floater that is not rushing. An enemy with
     * no actor is removed instead. The reach is half the sum of the two hit widths plus the attack
     * radius, on the side the player faces: with a flipped skeleton the enemy must lie to the
     * left, 0 < dx < reach.
     */
    void on_player_attack_enemies(SkeletonComponent skeletonComponent, boolean heavy) {
        Skeleton    skeleton = skeletonComponent.getSkeleton();
        PlayerBehavior       player = playerBehavior;
        Array<EnemyBehavior> enemyBehaviors = enemies;
        boolean flipX = skeleton.getFlipX();
        int  power = heavy
                ? player.getHeavyPower()
                : player.getLightPower();
        ComponentActor playerA = player.getActor();
        float playerX = playerA.getX();

        for (int j = enemyBehaviors.size; j-- > 0; ) {
            EnemyBehavior e = enemyBehaviors.get(j);
            if (e.isFloater()) {
                continue;
            }
            if (e.isRushing()) {
                continue;
            }
            ComponentActor ea = e.getActor();
            if (ea == null) {
                enemyBehaviors.removeIndex(j);
                continue;
            }
            float dx = playerX - ea.getX();
            float width = (player.getHitWidth() + e.getHitWidth()) / 2f;
            float weapon_x = Const.KONGFU_PLAYER_ATTACK_RADIUS;
            boolean hit;
            if (flipX) {
                // Example: with hit widths of 40 and 60 and a radius of 50, reach is 50 + 50 =
                // 100, so a flipped player at 400 hits enemies whose x is above 300 and below 400.
                hit = dx > 0 && dx < width + weapon_x;
            } else {
                hit = dx < 0 && dx > -(width + weapon_x);
            }
            if (hit) {
                on_enemy_hurt(j, power,
                        e.isRusher() ? E_HURT_RUSH :
                            (heavy ? E_HURT_HEAVY : E_HURT_LIGHT));

                S.play(Assets.S_HIT);
                comboCounter.add(starEvaluateData);
            } else {
                // The miss sound plays for each enemy tested that is out of range, so one swing
                // can play hit and miss sounds together.
                S.play(Assets.S_MISS);
            }
        }
    }

    /**
     * The weapon's width is fixed at 60 and the reach in front is 65. With a player hit width of
     * 40, width is 50, so facing left a weapon hits when 0 < 400 - x < 115, that is, for x in
     * (285, 400).
     */
    boolean is_hit_throw_weapons(ComponentActor weapon, boolean left) {
        float wX = weapon.getX();
        float dx = 400 - wX;
        float width = (playerBehavior.getHitWidth() + 60) / 2f;
        float weapon_x = 65;    // front
        if (left) {
            return dx > 0 && dx < width + weapon_x;
        } else {
            return dx < 0 && dx > -(width + weapon_x);
        }
    }

    /**
     * The caller has already taken the weapon out of enemy_throw_weapons. The actor stays a child
     * of this group; it only changes type, starts falling, and joins the dropped list.
     */
    void throw_weapon_to_drop__internal(ComponentActor w) {
        WeaponBehavior wb = w.getComponentByType(WeaponBehavior.class);
        wb.setType(WeaponBehavior.WEAPON_DROP);
        wb.make_drop2();
        dropped_weapons.add(w);
    }

    /**
     * Same window as is_hit_throw_weapons, but using the enemy's own hit width in place of the
     * fixed 60.
     */
    boolean is_hit_enemy(EnemyBehavior e, boolean left) {
        ComponentActor ea = e.getActor();
        float x = ea.getX();
        float dx = 400 - x;
        float width = (playerBehavior.getHitWidth() + e.getHitWidth()) / 2f;
        float weapon_x = 65;    // front
        if (left) {
            return dx > 0 && dx < width + weapon_x;
        } else {
            return dx < 0 && dx > -(width + weapon_x);
        }
    }

    /**
     * A weapon swing first turns every enemy weapon in reach into a falling drop, then hurts each
     * enemy in reach that is not rushing, floaters included. Returns true if anything was hit.
     */
    boolean on_player_attack_enemies_weapon(SkeletonComponent skeletonComponent) {
        Skeleton skeleton = skeletonComponent.getSkeleton();
        PlayerBehavior player = playerBehavior;
        boolean flipX = skeleton.getFlipX();
        int power = player.getWeaponPower();

        Array<EnemyBehavior> enemyBehaviors = enemies;

        boolean attack = false;

        // check player武器是否扫到 enemy武器
        Array<ComponentActor> weapons = enemy_throw_weapons;
        for (int j = weapons.size; j-- > 0;) {
            ComponentActor w = weapons.get(j);
            if (is_hit_throw_weapons(w, flipX)) {
                weapons.removeIndex(j);
                throw_weapon_to_drop__internal(w);
                attack = true;
                continue;
            }
        }

        for (int i = enemyBehaviors.size; i-- > 0;) {
            EnemyBehavior e = enemyBehaviors.get(i);
            if (e.isRushing()) {
                continue;
            }
            if (is_hit_enemy(e, flipX)) {
                // A killed floater must also leave enemies_jjz, because on_enemy_hurt only removes
                // it from enemies.
                if (on_enemy_hurt(i, power, E_HURT_WEAPON) && e.isFloater()) {
                    enemies_jjz.removeValue(e, true);
                }
                attack = true;
                comboCounter.add(starEvaluateData);
            }
        }

        return attack;
    }

    /**
     * Called when an enemy dies. The skeleton is moved to the actor's position first, so the
     * weapon slot's position is current before the weapon is built from it. If a weapon is built,
     * it starts falling and the enemy skeleton returns to its default skin and setup slots.
     */
    void try_throw_weapon(EnemyBehavior e) {
        // create weapon if enemy have
        ComponentActor ca = e.getActor();
        SkeletonComponent skeletonComponent
                = CharacterBehavior.getSkeletonComponent(ca);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        skeleton.setPosition(ca.getX(), ca.getY());
        WeaponBehavior wb = Utils.createWeapon(
                e.try_get_weapon_slot(skeleton), ca.getScaleX());
        if(wb != null) {
            wb.setType(WeaponBehavior.WEAPON_DROP);
            wb.make_drop2();
            addWeaponDropped(wb.getActor());

            skeleton.setSkin(skeleton.getData().getDefaultSkin());
            skeleton.setSlotsToSetupPose();
        }
    }

    /**
     * Picks up at most one dropped weapon. It proceeds only when the player's weapon slot is
     * missing or empty and the skin is null or the default skin. A weapon qualifies when its y
     * lies between the player's feet and 10 above the hit height, and it is 1..70 px in front on
     * the facing side.
     */
    void check_and_equip() {
        Array<ComponentActor> drop_weapons = this.dropped_weapons;
        ComponentActor player = playerBehavior.getActor();
        if (player == null) {
            return;
        }
        SkeletonComponent skeletonComponent
                = CharacterBehavior.getSkeletonComponent(player);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        Slot weapon_slot =
                playerBehavior.try_get_weapon_slot();
        // If the slot holds an attachment, the method returns; if the slot is empty but a
        // non-default skin is set, it also returns.
        if (weapon_slot == null || weapon_slot.getAttachment() == null) {
            if (skeleton.getSkin() != null
                    && skeleton.getSkin() != skeleton.getData().getDefaultSkin()) {
                return;
            }
        } else {
            return;
        }
        boolean flipX = skeleton.getFlipX();
        float px = player.getX();
        float py = player.getY();
        float py2 = py + playerBehavior.getHitHeight() + 10;     // 检查范围
        float weapon_x = 70;
        for (int j = drop_weapons.size; j-- > 0; ) {
            ComponentActor wa = drop_weapons.get(j);
            float wX = wa.getX();
            float dx = wX - px;
            float wY = wa.getY();
            if (wY < py) {
                continue;
            } else if (wY > py2) {
                continue;
            }
            if (flipX) {
                if (dx >= 0) {
                    continue;
                } else if (dx < -weapon_x) {
                    continue;
                }
            } else {
                if (dx <= 0) {
                    continue;
                } else if (dx > weapon_x) {
                    continue;
                }
            }
            WeaponBehavior wb = wa.getComponentByType(WeaponBehavior.class);
            playerBehavior.action_take_weapon(skeleton, wb.getName());
            drop_weapons.removeIndex(j);
            // The picked-up actor is destroyed, detached and pooled, and the method returns at
            // once.
            wa.destroy();
            wa.remove();
            Objects.putCA(wa);
            return;
        }
    }

    /**
     * Enemy weapons more than 480 from x 400 (x below -80 or above 880) are destroyed and pooled.
     */
    void clearOutWeapon() {
        for (int i = enemy_throw_weapons.size; i-- > 0;) {
            ComponentActor actor = enemy_throw_weapons.get(i);
            float dx = actor.getX() - 400f;
            if (Math.abs(dx) > 480f) {
                enemy_throw_weapons.removeIndex(i);
                actor.destroy();
                actor.remove();
                Objects.putCA(actor);
            }
        }
    }

    /**
     * A falling weapon that reaches or passes below the floor is pooled, and an effect plays where
     * it landed.
     */
    void cleanDropWeapons() {
        Array<ComponentActor> weapons = this.dropped_weapons;
        for(int i = weapons.size; i-- > 0; ) {
            ComponentActor actor = weapons.get(i);
            float y = actor.getY();
            if (y > Const.KONGFU_FLOOR) {
                continue;
            }
            float x = actor.getX();
            weapons.removeIndex(i);
            actor.destroy();
            actor.remove();
            Objects.putCA(actor);

            Actor effect = EffectUtils.play("Ebeiji2", "animation");
            effect.setPosition(x, y);
            polyGroup.addActor(effect);
        }
    }

    /**
     * @param enemy_x target x
     * @return true 表示 player 被杀
     */
    boolean on_player_hurt(
            SkeletonComponent skeletonComponent,
            float enemy_x,
            int power,
            int flags)
    {
        // Returns true at once if the player is already dead, so a second lethal hit does not run
        // the death path twice.
        PlayerBehavior player = playerBehavior;
        Health health = player.health;

        if (!health.isAlive()) {
            return true;        // has been killed
        }
        ComponentActor actor = player.getActor();

        float x = actor.getX();
        float y = actor.getY() + player.getHitHeight() - 20;

        boolean enemy_left = enemy_x < x;

        int old_hp = player.health.getHp();
        boolean die = player.health.addHP(-power);

        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            MessageChannels.Message message = ss.getShareMessage();
            // The HP ratio is broadcast before the death check; for example, 30 of 120 sends 0.25.
            message.f = (float)health.getHp() / health.getMax();
            ss.getHub().sendMessage(message, MessageChannels.UPDATE_HP_f);
        }

        // On death the combo is flushed, the damage is recorded, the skeleton faces the enemy
        // side, the death animation starts, and on_failed schedules the lose screen.
        if (die) {
            comboCounter.flush(starEvaluateData);
            S.play(Assets.S_DIE);
            starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, power);

            skeletonComponent.getSkeleton().setFlipX(enemy_left);
            player.on_die(skeletonComponent);
            on_failed();
            return true;
        }
        // The hurt sound, the combo flush and the damage record happen only if HP actually fell.
        if (health.getHp() < old_hp) {
            S.play(Assets.S_HURT);
            comboCounter.flush(starEvaluateData);
            starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, power);
        }

        // The effect moves toward the enemy, by 20 if HP fell and by 40 if not. A J hit instead
        // raises the effect by 20. A rush-flagged hit shows no effect.
        String effect = null;
        switch (flags) {
            case E_HURT_LIGHT:
            case E_HURT_HEAVY:
            case E_HURT_WEAPON:
                effect = "Ekongfu";
                if (old_hp != health.getHp()) {
                    x += enemy_left ? -20 : 20;
                } else {
                    x += enemy_left ? -40 : 40;
                }
                break;
            case E_HURT_THROW_WEAPON:
                effect = "Ebeiji3";
                if (old_hp != health.getHp()) {
                    x += enemy_left ? -20 : 20;
                } else {
                    x += enemy_left ? -40 : 40;
                }
                break;
            case E_HURT_J:
                effect = "Ebeiji3";
                y += 20;
                break;
            default:
        }
        if (effect != null) {
            ComponentActor sa = EffectUtils.play(effect, "animation");
            sa.setPosition(x, y);
            SkeletonComponent sk = (SkeletonComponent) sa.getComponent(Subsystem.RENDER);
            Skeleton skeleton = sk.getSkeleton();
            skeleton.setFlipX(enemy_left);
            polyGroup.addActor(sa);
        }
        return false;
    }

    /**
     * @param eb   enemy
     */
    void check_attack_player(EnemyBehavior eb, int power, int flags) {
        // Enemy melee test. The enemy must be within its radius of x 400. The attack box is 60
        // high from the enemy's feet and one radius wide on the side the enemy faces: for an
        // unflipped skeleton at x 450 with radius 80 it spans 450..530, and for a flipped one
        // 370..450.
        ComponentActor actor = eb.getActor();
        if (actor == null) {
            return;
        }
        float eX = actor.getX();
        if (Math.abs(eX - 400f) > eb.data.radius) {
            return;
        }

        PlayerBehavior playerBehavior = this.playerBehavior;
        if (playerBehavior == null || !playerBehavior.health.isAlive()) {
            return;
        }

        ComponentActor player = playerBehavior.getActor();

        SkeletonComponent pSkeletonC = CharacterBehavior.getSkeletonComponent(player);
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        boolean flipX = !skeleton.getFlipX();

        Rectangle box = box1;
        box.y = actor.getY();
        box.height = 60f;

        box.x = eX;
        box.width = eb.data.radius;
        if(flipX) {
        } else {
            box.x -= box.width;
        }

        if(is_hit_player(box, pSkeletonC)) {
            on_player_hurt(pSkeletonC, eX, power, flags);
        }
    }

    /**
     * Runs check_attack_rusher_ for every rusher in enemies, passing its index.
     */
    void check_attack_rusher() {
        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size; i-- > 0; ) {
            EnemyBehavior eb = enemies.get(i);
            if (eb.isRusher()) {
                check_attack_rusher_(i);
            }
        }
    }

    /**
     * Floaters are tested only when y < 400 and x is in [240, 560]. The loop stops after the first
     * floater whose attack kills the player.
     */
    void check_attack_jjz() {
        Array<EnemyBehavior> jjz = enemies_jjz;
        for (int i = jjz.size; i-- > 0; ) {
            EnemyBehavior eb = jjz.get(i);
            ComponentActor actor = eb.getActor();
            if (actor == null) {
                jjz.removeIndex(i);
                continue;
            }
            float x = actor.getX();
            if (actor.getY() >= 400) {
                continue;
            } else if (x < 240 || x > 560) {
                continue;
            }
            if (check_attack_jjz_(eb, actor)) {
                break;
            }
        }
    }

    /**
     * The J part reaches one side of x 400: when flipped it covers enemies with x in [200, 400),
     * otherwise (400, 600]. The enemy's hit rectangle is then tested against the part's box.
     */
    boolean is_J_hit_enemy(EnemyBehavior.PartJ pj, EnemyBehavior e, ComponentActor a) {
        float x = a.getX();
        boolean flipX = pj.getJz().flipX;
        if (flipX) {
            if (x < 200) {
                return false;
            } else if (x >= 400) {
                return false;
            }
        } else {
            if (x <= 400) {
                return false;
            } else if (x > 600) {
                return false;
            }
        }
        Rectangle box = box1.setSize(e.getHitWidth(), e.getHitHeight());
        box.setPosition(a.getX() + e.getHitX(), a.getY() + e.getHitY());

        return com.misalix.common.Utils.isIntersect(box, 0, 0, 0,
                pj.getBox(pj.getActor()));
    }

    /**
     * The part tagged "Jou" is tested against the player with a centre anchor and the actor's
     * rotation; try_attack limits how often it can deal damage. The same part then strikes every
     * ordinary enemy it overlaps with zero power and the J flag, which pushes a drawback.
     */
    boolean check_attack_jjz_(EnemyBehavior eb, ComponentActor e) {
        EnemyBehavior.PartJ pj =
                (EnemyBehavior.PartJ)e.getPartComponentByTag("Jou");
        if (pj == null) {
            return false;
        }
        Rectangle box = pj.getBox(e);
        PlayerBehavior player = playerBehavior;
        ComponentActor pa = player.getActor();
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(pa);

        boolean hit = is_hit_player(box, 0.5f, 0.5f, e.getRotation(), skeletonComponent);
        if (hit) {
            if (eb.try_attack(Const.KONGFU_TIEGOU_ATTACK_INTERVAL)) {
                int power = eb.getNormalPower();
                // Returns true only when this hit killed the player, and check_attack_jjz then
                // stops testing other floaters.
                boolean die = on_player_hurt(skeletonComponent,
                        e.getX(), power, E_HURT_J);
                if (die) {
                    return true;
                }
            }
        }

        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size; i-- > 0;) {
            EnemyBehavior ee = enemies.get(i);
            if (ee.isFloater()) {
                continue;
            }
            if (ee.isRusher()) {
                continue;
            }
            ComponentActor ea = ee.getActor();

            if (is_J_hit_enemy(pj, ee, ea)) {
                on_enemy_hurt(i, 0, E_HURT_J);
            }
        }
        return false;
    }


    /**
     * Convenience form with no anchor and no rotation.
     */
    boolean is_hit_player(Rectangle box, SkeletonComponent skeletonComponent) {
        return is_hit_player(box, 0, 0, 0, skeletonComponent);
    }

    /**
     * A quick horizontal overlap with the player's hit box, placed at x 400 + offX, comes first;
     * only boxes that overlap reach the skeleton test. For example, offX -20 and width 40 give
     * 380..420, which overlaps a box at 370..450.
     */
    boolean is_hit_player0(Rectangle box,
                          float ax, float ay, float rotation,
                          SkeletonComponent skeletonComponent) {
        ComponentActor player = playerBehavior.getActor();
        if (player == null) {
            return false;
        }
        HitBoxComponent pBox = (HitBoxComponent) player.getComponent(Subsystem.HIT);

        PlayerBehavior pb = playerBehavior;

        float px = 400 + pBox.offX;
        float px2 = px + pBox.width;

        float ex1 = box.x;
        float ex2 = ex1 + box.width;

        boolean hit = ex1 < px2 && px < ex2;

        if (!hit) {
            return false;
        }

        hit = pb.is_hit_skeleton(box, ax, ay, rotation, box2, skeletonComponent);
        return hit;
    }

    /**
     * While a shield buff is active, the body test is replaced by a circle: its radius is half the
     * shield effect's scaled width, its centre is 50 above the player's feet, and the tested point
     * is the box's anchor point.
     */
    boolean is_hit_player(Rectangle box,
                          float ax, float ay, float rotation,
                          SkeletonComponent skeletonComponent) {
        ComponentActor actor = playerBehavior.getActor();
        BufList bl = actor.getComponentByType(BufList.class);
        if (bl == null) {
            return is_hit_player0(box, ax, ay, rotation, skeletonComponent);
        }
        Buf.Shield shield
                = bl.getBufByType(Buf.Shield.class);
        if (shield == null) {
            return is_hit_player0(box, ax, ay, rotation, skeletonComponent);
        }
        ScalableAnchorActor effect = shield.getEffect();
        float r = effect.getWidth() * effect.getScaleX() / 2f;

        float x = box.x + box.width * ax;
        float y = box.y + box.height * ay;
        float dx = x - actor.getX();
        float dy = y - (actor.getY() + 50);

        // Example: an effect width of 200 at scale 0.5 gives r = 50, so a point 30 across and 30
        // up gives 900 + 900 = 1800 ≤ 2500, a hit.
        return dx * dx + dy * dy <= r * r;
    }

    /**
     * Builds the rusher's box from its HitBoxComponent offsets. A hit deals the enemy's normal
     * power as a light hit, at most once per rusher attack interval as try_attack allows.
     */
    void check_attack_rusher_(int i) {
        Array<EnemyBehavior> enemies = this.enemies;
        EnemyBehavior eb = enemies.get(i);
        ComponentActor ea = eb.getActor();
        HitBoxComponent eBox = (HitBoxComponent) ea.getComponent(Subsystem.HIT);

        PlayerBehavior player = playerBehavior;
        ComponentActor pa = player.getActor();
        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(pa);

        Rectangle box = box1;
        box.x = ea.getX() + eBox.offX;
        box.y = ea.getY() + eBox.offY;
        box.width = eBox.width;
        box.height = eBox.height;

        float ex = ea.getX();

        boolean hit = is_hit_player(box, skeletonComponent);

        if (hit) {
            if (eb.try_attack(Const.KONGFU_RUSHER_ATTACK_INTERVAL)) {
                int power = eb.getNormalPower();
                on_player_hurt(skeletonComponent, ex, power, E_HURT_LIGHT);
            }
        }
    }

    /**
     * A weapon moving toward lower x has passed once its right edge is left of x; otherwise once
     * its left edge is right of x.
     */
    boolean is_weapon_over_player(WeaponBehavior wb, Rectangle box, float x) {
        if (wb.getSpeedX() < 0) {
            return (box.x + box.width < x);
        } else {
            return (box.x > x);
        }
    }

    /**
     * A thrown weapon that hits the player deals its own power and is pooled. One that has flown
     * past the player without a hit becomes a player weapon and moves to player_throw_weapons, so
     * check_weapon_to_enemies can then strike enemies with it.
     */
    void check_throw_player_weapons() {
        PlayerBehavior playerBehavior = this.playerBehavior;
        if (playerBehavior == null || !playerBehavior.health.isAlive()) {
            return;
        }
        ComponentActor player = playerBehavior.getActor();
        SkeletonComponent pSkeletonC = CharacterBehavior.getSkeletonComponent(player);
        Array<ComponentActor> weapons = enemy_throw_weapons;
        float px = player.getX();
        for (int i = weapons.size; i-- > 0;) {
            ComponentActor wa = weapons.get(i);
            WeaponBehavior wb =
                    wa.getComponentByType(WeaponBehavior.class);
            Rectangle box = wb.toRectangle(box1);
            boolean hit = is_hit_player(box, 0.5f, 0.5f, wa.getRotation(), pSkeletonC);
            if (hit) {
                on_player_hurt(pSkeletonC, wa.getX(), wb.power, E_HURT_THROW_WEAPON);
                weapons.removeIndex(i);
                wa.destroy();
                wa.remove();
                Objects.putCA(wa);
            } else if (is_weapon_over_player(wb, box, px)) {
                weapons.removeIndex(i);
                wb.setType(WeaponBehavior.WEAPON_PLAYER);
                player_throw_weapons.add(wa);
            }
        }
    }

    void add_debug_key_() {
        // getStage is null until the group is on a stage, which is why add_debug_key defers this
        // call to the first act.
        this.getStage().getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return super.keyDown(event, keycode);
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return debug_key(keycode);
            }
        });
    }

    void add_debug_key() {
        this.addAction(new Action() {
            @Override
            public boolean act(float v) {
                add_debug_key_();
                return true;
            }
        });
    }

    /**
     * A and D flip the player to face one way or the other. H and W play their animation once and
     * then queue a looping idle. S plays down with nothing queued. Every key is reported as
     * handled.
     */
    boolean debug_key(int keycode) {
        ComponentActor player = playerBehavior.getActor();
        SkeletonComponent skeletonComponent
                = CharacterBehavior.getSkeletonComponent(player);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        AnimationState state = skeletonComponent.getAnimationState();

        SpineData spineData = playerBehavior.getSpineData();
        switch (keycode) {
            case Input.Keys.A:
            case Input.Keys.D:
                skeleton.setFlipX(keycode == Input.Keys.A);
                break;
            case Input.Keys.H:
                state.setAnimation(0,
                                spineData.s("hit"), false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
                break;
            case Input.Keys.W:
                state.setAnimation(0, spineData.s("jump"), false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
                break;
            case Input.Keys.S:
                state.setAnimation(0, spineData.s("down"), false);
                break;
            default:
                break;
        }

        return true;
    }

    void checkSuccess() {
        if (state == GAME_STATE_RUNNING) {
            // A win needs both an emitter with nothing left to send and no enemy still alive.
            if (!enemy_emitter.hasEnemy() &&
                    enemies.size <= 0) {
                state = GAME_STATE_WIN;
                starEvaluateData.updateValue(StarEvaluateData.SET_COMPLETE, null);
                show_win(0.8f);
            }
        }
    }

    int calculateStars(Health health) {
        return starEvaluateData.calculateStars();
    }

    /**
     * The bundle is filled at once with stars, the evaluator and the HP or score info; the UI
     * itself is built after the delay. Delays do not advance while the group is paused.
     */
    void show_win(float delay) {
        final Bundle bundle = PlatformDC.get().getBundle();
        Health health = playerBehavior.health;
        int stars = calculateStars(health);
        bundle.put("starN", stars);
        bundle.putObject("starEvaluator", starEvaluateData);
        info(bundle);

        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float v) {
                show_win_(bundle);
                return true;
            }
        }));
    }

    /**
     * The true flag tells GameOverUI to build the win variant of its screen. This assumes a
     * StickScreen is present when the delayed action runs.
     */
    void show_win_(Bundle bundle) {
        StickScreen    ss = StickScreen.tryGet();
        GameOverUI win = new GameOverUI(glv);
        ss.getUi_stage().addActor(win.setup(bundle, true));
    }

    /**
     * Once the state is lost, act stops all hit checks, and the failure screen shows after 1.2 s
     * with the kill count.
     */
    void on_failed() {
        state = GAME_STATE_LOSE;
        show_lose(1.2f);
    }

    void show_lose(float delay) {
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float v) {
                show_lose_();
                return true;
            }
        }));
    }

    void show_lose_() {
        CommonScreen.showFailed(
                glv, es.getKilled());
    }

    /**
     * Choice 0 only stops spawning. Choice 1 restores health, adds a shield, resets the skeleton,
     * sets the state back to running, unpauses, records the revive and flushes the combo. Any
     * other value is ignored.
     */
    void onRevive(int i) {
        switch (i) {
            case 0:
                pauseAddEnemy = true;
                break;
            case 1:
                ComponentActor actor = getPlayerBehavior().getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(actor);
                Revive.resetSkeleton(actor);
                state = GAME_STATE_RUNNING;
                paused = false;
                pauseAddEnemy = false;
                S.play(Assets.S_REBORN);
                starEvaluateData.updateValue(StarEvaluateData.USE_REVIVE, null);
                comboCounter.flush(starEvaluateData);
                break;
            default:
        }
    }

    void on_buf_hp(BufList bl, MessageChannels.Message message) {
        bl.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
        Helper.trySendHpUpdate(playerBehavior.health);
    }

    /**
     * The message is not used.
     */
    void on_buf_bomb(MessageChannels.Message m) {
        on_buf_bomb();
    }

    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("BufBomb", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    /**
     * The damage is tied to a hook at 0.5 in the bomb animation, so enemies are hurt partway
     * through the effect rather than when it starts.
     */
    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor bomb_actor = EffectUtils.play(spineData, "animation");
        bomb_actor.setPosition(400, 0);
        addActor(bomb_actor);
        SkeletonComponent sk = (SkeletonComponent) bomb_actor.getComponent(Subsystem.RENDER);
        sk.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                on_buf_bomb();
                return true;
            }
        });
    }

    /**
     * Enemy weapons fade over 0.15 s and are then destroyed and pooled. The list is cleared at
     * once, so no faded weapon can hit during the fade. Enemies outside x 0..800 are spared, and
     * actors that have become null are removed.
     */
    void on_buf_bomb() {
        int power = Const.getBombPower(glv);

        // clean enemy bullets
        Array<ComponentActor> eBullets = enemy_throw_weapons;
        for (int i = eBullets.size - 1; i >= 0; i--) {
            final ComponentActor actor = eBullets.get(i);
            playBomb(actor.getX(), actor.getY());

            Action alpha = Actions.alpha(0f, 0.15f);
            Action destroy = Actions.run(new Runnable() {
                @Override
                public void run() {
                    actor.destroy();
                    actor.remove();
                    Objects.putCA(actor);
                }
            });
            actor.addAction(Actions.sequence(alpha, destroy));
        }
        eBullets.clear();

        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size; i-- > 0; ) {
            EnemyBehavior eb = enemies.get(i);
            ComponentActor e = eb.getActor();
            if (e == null) {
                enemies.removeIndex(i);
                continue;
            }
            float x = e.getX();
            if (x < 0 || x > 800) {
                continue;
            }
            playBomb(x, e.getY());

            if (eb.isFloater()) {
                // A killed floater also leaves enemies_jjz, so it can no longer attack.
                if (on_enemy_hurt(i, power, E_HURT_J)) {
                    enemies_jjz.removeValue(eb, true);
                }
            } else {
                on_enemy_hurt(i, power, E_HURT_LIGHT);
            }
        }
    }

    /**
     * The shield is positioned by a provider that follows the player's body bone: the bone's local
     * origin is converted to world space, offset by the actor position, and lowered by 60. The
     * Vector2 it fills is playerBehavior's own. Its duration depends on the level.
     */
    void on_buf_shield(BufList bl, MessageChannels.Message message) {
        Buf.ShieldOld proxy = new Buf.ShieldOld();

        Buf.PosIntf pos = new Buf.PosIntf() {
            Bone bone = playerBehavior.bone_body;
            Vector2 v = playerBehavior.v;
            Actor actor = playerBehavior.getActor();
            float x;
            float y;

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }

            @Override
            public void beginGetPos() {
                Bone bone = this.bone;
                bone.localToWorld(v.set(0, 0)).add(actor.getX(), actor.getY());
                x = v.x;
                y = v.y - 60;
            }

            @Override
            public void endGetPos() {
            }
        };
        proxy.setPos(pos);

        Buf.Shield shield = new Buf.Shield(
                Const.getPersistentTime(Const.BUF_ID_SHIELD, glv),
                proxy);
        bl.addBuf(shield);
    }

    /**
     * Freezes every living enemy, and each floater's helpers, by setting their time scale to 0;
     * actors that have become null are removed from the list. The per-enemy ice visuals are added
     * 0.1 s later by show_buf_ice_.
     */
    void on_buf_ice(BufList bl) {
        Buf.Ice ice = new Buf.Ice(
                Const.getPersistentTime(Const.BUF_ID_ICE, glv));
        bl.addBuf(ice);
        Array<EnemyBehavior> eb = this.enemies;
        for (int i = eb.size - 1; i >= 0; i--) {
            EnemyBehavior e = eb.get(i);
            if (!e.health.isAlive()) {
                continue;
            }
            ComponentActor actor = e.getActor();
            if (actor == null) {
                eb.removeIndex(i);
                continue;
            }
            if (e.isFloater()) {
                Array<ComponentActor> actors = e.help_actors;
                if (actors != null) {
                    for (ComponentActor a : actors) {
                        a.setTimeScale(0f);
                    }
                }
            }
            actor.setTimeScale(0f);
        }

        BufList.start_buf_ice();

        addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float v) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    /**
     * Adds the visuals only when a StickScreen is present.
     */
    void show_buf_ice_() {
        Array<EnemyBehavior> eb = this.enemies;
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            for (int i = eb.size - 1; i >= 0; i--) {
                EnemyBehavior e = eb.get(i);
                ComponentActor actor = e.getActor();
                if (actor == null) {
                    eb.removeIndex(i);
                    continue;
                }

                Actor a = BufList.start_buf_ice(actor);
                ss.addIceEffect(a);
            }
        }
    }

    /**
     * Handles BUF_ICE_END: it restores the floaters' helpers, ends the ice on each enemy actor,
     * ends the global ice, and clears the screen's ice effects.
     */
    void on_buf_ice_end() {
        Array<EnemyBehavior> eb = this.enemies;
        for (int i = eb.size - 1; i >= 0; i--) {
            EnemyBehavior e = eb.get(i);
            ComponentActor actor = e.getActor();
            if (actor == null) {
                eb.removeIndex(i);
                continue;
            }
            if (e.isFloater()) {
                Array<ComponentActor> actors = e.help_actors;
                if (actors != null) {
                    for (ComponentActor a : actors) {
                        a.setTimeScale(1f);
                    }
                }
            }
            BufList.end_buf_ice(actor);
        }

        BufList.end_buf_ice();

        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.clearIceEffect();
        }
    }

    /**
     * Uses the same bone-following position provider as the shield. It speeds the player up by the
     * level's stimulant factor and raises their attack powers; on_buf_stimulant_end sets the time
     * scale back to 1 and reloads the powers from the character data.
     */
    void on_buf_stimulant(BufList bl) {
        Buf.StimulantOld proxy = new Buf.StimulantOld();
        Buf.PosIntf      pos = new Buf.PosIntf() {
            Bone bone = playerBehavior.bone_body;
            Vector2 v = playerBehavior.v;
            Actor actor = playerBehavior.getActor();
            float x;
            float y;

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }

            @Override
            public void beginGetPos() {
                Bone bone = this.bone;
                bone.localToWorld(v.set(0, 0)).add(actor.getX(), actor.getY());
                x = v.x;
                y = v.y - 60;
            }

            @Override
            public void endGetPos() {
            }
        };
        proxy.setPos(pos);

        Buf.Stimulant st = new Buf.Stimulant(Const.getPersistentTime(Const.BUF_ID_STIMULANT, glv), proxy);
        bl.addBuf(st);

        ComponentActor player = playerBehavior.getActor();
        player.setTimeScale(Const.getStimulantSpeed(glv));

        playerBehavior.addPowerByStimulant();
    }

    void on_buf_stimulant_end() {
        playerBehavior.getActor().setTimeScale(1f);
        playerBehavior.resetPowers(playerBehavior.getCharacterData());
    }

    /**
     * Creates the player's BufList on first use. An unknown id returns before the statistics
     * update, so only recognised buffs are counted. The bomb's damage comes later, from its
     * animation hook.
     */
    void invoke_buf(MessageChannels.Message message) {
        ComponentActor player = playerBehavior.getActor();
        BufList bl = player.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            player.addComponent(bl);
        }
        int id = message.i;
        switch (message.i) {
            case Const.BUF_ID_BOMB:
                start_buf_bomb();
                break;
            case Const.BUF_ID_ICE:
                on_buf_ice(bl);
                break;
            case Const.BUF_ID_HEAL:
                on_buf_hp(bl, message);
                break;
            case Const.BUF_ID_SHIELD:
                on_buf_shield(bl, message);
                break;
            case Const.BUF_ID_STIMULANT:
                on_buf_stimulant(bl);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(StarEvaluateData.USE_BUF, id);
    }

    /**
     * Endless levels report the kill count as the score string. Other levels report current HP,
     * clamped at 0, with max HP and the icon key. A null bundle is replaced by one from
     * PlatformDC.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }
        if (Levels.isEndlessLv(glv)) {
            bundle.put(Const.ENDLESS_SCORE, "" + es.getKilled());
        } else {
            Health health = playerBehavior.health;
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iHP");
        }
        return bundle;
    }

    /**
     * The reply is written into message.object only when that object is null or a Bundle; any
     * other object is left as it is.
     */
    void pause_message(MessageChannels.Message message) {
        Object o = message.object;
        if (o == null || o instanceof Bundle) {
            message.object =
                    info((Bundle) o);
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        boolean result = false;
        switch (channel) {
            case MessageChannels.LEVEL_REVIVE:
                onRevive(message.i);
                result = true;
                break;
            case MessageChannels.BUF_ORDER_i:
                invoke_buf(message);
                result = true;
                break;
            case MessageChannels.UI_PAUSE:
                paused = true;
                result = true;
                break;
            case MessageChannels.UI_RESUME:
                paused = false;
                result = true;
                break;
            case MessageChannels.BUF_ICE_END:
                on_buf_ice_end();
                result = true;
                break;
            case MessageChannels.BUF_STIMULANT_END:
                on_buf_stimulant_end();
                result = true;
                break;
            case MessageChannels.GET_PAUSE_PARAMETER:
                pause_message(message);
                result = true;
                break;
            default:
        }
        return result;
    }
}

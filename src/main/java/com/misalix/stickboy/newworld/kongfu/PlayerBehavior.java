/*
 * Drives a kung-fu player character: it builds the Spine-skinned actor, sets its attack powers and
 * health, and turns touch gestures into punch, jump, down and weapon animations. Taps and swipes
 * go through InputHandler, which either starts an action at once or stores it as a pending action.
 * Hook events fired at fixed fractions of the punch, weapon, jump and throw animations call the
 * hit handlers. Those handlers, and the animation-complete listener, call execute_pending_action
 * to decide what plays next. Hits are resolved by the enclosing PlaygroundKongfu, and buf messages
 * from the screen hub add healing or defence bufs to the actor.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.Chooser;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.Assets;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import java.util.HashMap;
import java.util.Map;

import net.misalix.hub.Hub;

public class PlayerBehavior  extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {
    /**
     * Per-attack damage values; resetPowers fills them from the data source and the stimulant and
     * absolute adders change them in place.
     */
    private int lightPower_;
    private int heavyPower_;
    private int jumpPower_;
    private int weaponPower_;

    /**
     * Level passed to setup; addPowerByStimulant uses it to look up the multiplier and offset.
     */
    int glv;

    Health health;

    /**
     * Keys of the three punch animations; spineData.s turns each into the real animation name, and
     * register_hook uses the same order for the hit-point tables.
     */
    final String[] punches = {"punch1", "punch2", "punch3"};
    Chooser<String> punch_chooser;

    PlayerBody body;

    /**
     * Looked up once in setup and reused by the hit test and the weapon logic, so setup must run
     * before either.
     */
    Bone bone_body;
    Slot slot_wuqi;
    Slot slot_head;

    DataSource dataSource;

    /**
     * Last facing set through flipX(boolean); take_action sets the skeleton's flip directly
     * without touching this field.
     */
    private boolean flipX;
    private boolean shield;

    /**
     * Tracks the held weapon and picks the attack animation; cleared whenever the skin reverts or
     * a new weapon is taken.
     */
    WeaponState weaponState = new WeaponState();

    /**
     * Stage listener added in on_enter, kept so it stays reachable after registration.
     */
    InputListener listener;

    InputHandler inputHandler;

    /**
     * Animation names resolved once by cache_names; register_hook and the action methods read
     * these, so cache_names must run first.
     */
    String cache_idle;
    String cache_jump;
    String cache_down;
    String cache_attack_w;
    String cache_throw;


    public PlayerBehavior(DataSource dataSource) {

        // The character data comes from the same source that later supplies powers, hp and slot
        // names.
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();

    }

    void init() {

        ComponentActor actor = init_character();

        // The actor takes no touches itself; all input arrives through the stage listener added in
        // on_enter.
        actor.setTouchable(Touchable.disabled);

        actor.addComponent(new ObjectPart(getSpineData(), "spine-data"));
    }

    void resetPowers(CharacterData cd) {
        // Any specific power that is missing or zero falls back to the base power, e.g. power=5
        // with no lightPower gives lightPower_ 5 while heavyPower=8 stays 8.
        final int basePower = dataSource.getInt("power", 1);

        lightPower_ = dataSource.getInt("lightPower", 0);
        heavyPower_ = dataSource.getInt("heavyPower", 0);
        jumpPower_ = dataSource.getInt("jumpPower", 0);
        weaponPower_ = dataSource.getInt("weaponPower", 0);

        if (lightPower_ == 0) lightPower_ = basePower;
        if (heavyPower_ == 0) heavyPower_ = basePower;
        if (jumpPower_ == 0) jumpPower_ = basePower;
        if (weaponPower_ == 0) weaponPower_ = basePower;
    }

    void addPowerByStimulant() {
        // Each power becomes (int)(power * k + b), truncated toward zero; e.g. k=1.5, b=2 turns 10
        // into 17.
        float k = Const.getStimulantPowerK(glv);
        int b = Const.getStimulantPowerB(glv);

        lightPower_ = (int) (lightPower_ * k + b);
        heavyPower_ = (int) (heavyPower_ * k + b);
        jumpPower_ = (int) (jumpPower_ * k + b);
        weaponPower_ = (int) (weaponPower_ * k + b);
    }

    void addPowerAbs(int add) {
        // Adds the same amount to all four powers; a negative amount lowers them.
        lightPower_ += add;
        heavyPower_ += add;
        jumpPower_ += add;
        weaponPower_ += add;
    }

    /**
     * Order matters here: names must be cached before register_hook reads them, and inputHandler
     * must exist before any hook or listener calls execute_pending_action.
     */
    public void setup(int glv) {
        this.glv = glv;

        CharacterData cd = getCharacterData();

        ComponentActor actor = getActor();

        Helper.setCharacterScales(this, dataSource);

        SkeletonComponent sc = getSkeletonComponent(actor);

        Skeleton skeleton = sc.getSkeleton();
        skeleton.setToSetupPose();

        // Picks among the three punch keys for randomAttackKey.
        punch_chooser = new Chooser<String>(punches, punches.length);

        flipX = skeleton.getFlipX();

        slot_wuqi = skeleton.findSlot("wuqi");
        slot_head = skeleton.findSlot("roletou");
        bone_body = skeleton.findBone("bone");

        resetPowers(cd);

        // An empty string still splits into one empty name, so PlayerBody always receives at least
        // one entry.
        String slots = dataSource.getString("slots", "");
        String[] name_slots = slots.split(",");
        body = new PlayerBody(skeleton, name_slots);
        body.actor = actor;

        // Falls back to 1 hp when no value is given.
        int hp = dataSource.getInt("hp", 1);
        health = new Health(hp);
        actor.addComponent(health);

        cache_names(getSpineData());

        // One-shot action: it returns true, so it runs on the actor's first act after setup and is
        // then removed, subscribing input and messages only once the actor is live on a stage.
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
        inputHandler = new InputHandler();
        register_hook();
    }


    /**
     * Test loop: every 5.5 seconds it plays a random punch once, then queues the looping idle,
     * forever.
     */
    void debug_animation() {
        final ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        final SkeletonComponent sc = getSkeletonComponent(actor);
        final Skeleton skeleton = sc.getSkeleton();
        final AnimationState state = sc.getAnimationState();

        actor.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                String key = PlayerBehavior.this.randomAttackKey();
                String name = spineData.s(key);
                state.setAnimation(0, name, false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
                skeleton.setSlotsToSetupPose();
            }
        }), Actions.delay(5.5f))));

    }

    void cache_names(SpineData spineData) {
        cache_idle = spineData.s("idle");
        cache_jump = spineData.s("jump");
        cache_down = spineData.s("down");
        cache_attack_w = spineData.s("attackW");
        cache_throw = spineData.s("throw");
    }

    void register_hook() {
        ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        final SkeletonComponent sc = getSkeletonComponent(actor);
        final Skeleton skeleton = sc.getSkeleton();
        final AnimationState state = sc.getAnimationState();

        // Starts the looping idle on track 0 before any input arrives.
        String name_idle = cache_idle;
        state.setAnimation(0, name_idle, true);

        MyUevent prev_uevent = null;

        String punch_1 = spineData.s(punches[0]);
        // Hit frames of the first punch over a 55-frame length, so 7 fires at about 0.127 of the
        // animation; the last entry gets true as user data and counts as the heavy hit.
        int[] points_1 = {7, 18, 30, 45};
        for (int i = 0; i < points_1.length; i++) {
            state.getHook().register(prev_uevent = new MyUevent(punch_1, points_1[i]/55f, i + 1 == points_1.length) {
                @Override
                public boolean invoke(int count, Object userData) {
                    PlayerBehavior.this.handleAttackPoint(this);
                    return false;
                }
            });
        }

        String punch_2 = spineData.s(punches[1]);
        int[] points_2 = {7, 16, 26, 45};
        for (int i = 0; i < points_2.length; i++) {
            state.getHook().register(prev_uevent = new MyUevent(punch_2, points_2[i]/55f, i + 1 == points_2.length) {
                @Override
                public boolean invoke(int count, Object userData) {
                    PlayerBehavior.this.handleAttackPoint(this);
                    return false;
                }
            });
        }

        String punch_3 = spineData.s(punches[2]);
        // The third punch uses a 53-frame length, so its final hit at 40 fires at about 0.755 of
        // the animation.
        int[] points_3 = {6, 16, 25, 40};
        for (int i = 0; i < points_3.length; i++) {
            state.getHook().register(prev_uevent = new MyUevent(punch_3, points_3[i]/53f, i + 1 == points_3.length) {
                @Override
                public boolean invoke(int count, Object userData) {
                    PlayerBehavior.this.handleAttackPoint(this);
                    return false;
                }
            });
        }

        final String name_atkw = cache_attack_w;
        // The weapon strike fires halfway through the animation, 0.29 of 0.58 seconds; the throw
        // hook below fires at 0.48.
        state.getHook().register(new MyUevent(name_atkw, .29f/0.580f, this) {
            @Override
            public boolean invoke(int count, Object userData) {
                PlayerBehavior.this.handleAttackW();
                return false;
            }
        });

        final String name_throw = cache_throw;
        state.getHook().register(new MyUevent(name_throw, 0.48f, this) {
            @Override
            public boolean invoke(int count, Object userData) {
                PlayerBehavior.this.handleThrowWeapon();
                return false;
            }
        });
        // Any completed animation lets the pending input decide what plays next; after a throw the
        // slots go back to setup pose so the thrown weapon's attachment no longer shows.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                execute_pending_action(true);

                AnimationState.TrackEntry te = state.getCurrent(0);
                if (te != null && name_throw.equals(te.getAnimation().getName())) {
                    skeleton.setSlotsToSetupPose();
                }
            }

        });

        String name_jump = cache_jump;

        // The jump attack resolves at 0.07 of 0.3 seconds, about 0.233 of the jump.
        state.getHook().register(new MyUevent(name_jump, 0.070f/0.3f, this) {
            @Override
            public boolean invoke(int count, Object userData) {
                PlayerBehavior.this.handleAttackJ();
                return false;
            }
        });

        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event(int trackIndex, Event event) {
                // Plays the fall sound when the animation carries the "playerFall" event.
                if (event.getData().getName().equals("playerFall")) {
                    S.play(Assets.S_KF_FALL);
                }
            }
        });
    }


    /**
     * Turns off buf display, goes back to the default skin if a weapon skin is on, plays the die
     * animation once, then drops all input and weapon state and ends active bufs.
     */
    void on_die(SkeletonComponent sc) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.switch_buf(false);
        }

        ComponentActor actor = getActor();
        Skeleton skeleton = sc.getSkeleton();
        if (skeleton.getSkin() != skeleton.getData().getDefaultSkin()) {
            skeleton.setSkin(skeleton.getData().getDefaultSkin());
            skeleton.setSlotsToSetupPose();
        }

        AnimationState state = sc.getAnimationState();
        state.setAnimation(0, getSpineData().s("die"), false);


        inputHandler.reset();
        weaponState.clear();

        BufList bl = actor.getComponentByType(BufList.class);
        if (bl != null) {
            bl.end();
        }
    }


    /**
     * Tests rect against two boxes on the skeleton: the head slot's region attachment, then a
     * fixed 80x40 box centred on the body bone. The head slot must hold a RegionAttachment or the
     * cast fails. The px, py, pr values reach only the body test. The shared field v is reused as
     * scratch, so this must not run from two threads at once.
     */
    boolean is_hit_skeleton(Rectangle rect, float px, float py, float pr, Rectangle tmp,
                            SkeletonComponent sc) {
        ComponentActor actor = getActor();
        if (sc == null) {
            sc = getSkeletonComponent(actor);
        }
        float world_x = actor.getX();
        float world_y = actor.getY();

        Skeleton sk = sc.getSkeleton();
        // World transforms are refreshed first so the bone positions match the current pose.
        sk.updateWorldTransform();

        boolean hit = false;

        final float la_x = 0.5f;
        final float la_y = 0.5f;


        Slot slot = slot_head;
        Bone bone = slot.getBone();
        RegionAttachment attachment = (RegionAttachment) slot.getAttachment();


        // Takes the attachment's offset, scaled and rotated, into bone space and then into stage
        // space by adding the actor's position.
        v.set(attachment.getX(), attachment.getY()).
                scl(attachment.getScaleX(), attachment.getScaleY()).rotate(attachment.getRotation());
        bone.localToWorld(v);
        v.add(world_x, world_y);

        float sx = attachment.getScaleX() * bone.getWorldScaleX();
        float sy = attachment.getScaleY() * bone.getWorldScaleY();
        float rot = attachment.getRotation() + bone.getWorldRotation();

        // Box is centred on that point; e.g. width 60 with combined scale 1.2 gives 72, so x
        // starts 36 left of the centre.
        tmp.width = attachment.getWidth() * sx;
        tmp.height = attachment.getHeight() * sy;
        tmp.x = v.x - tmp.width / 2f;
        tmp.y = v.y - tmp.height / 2f;

        hit = com.misalix.common.Utils.isIntersect(rect, 0, 0, 0, tmp,
                la_x, la_y, rot);

        if (hit) return true;

        // Body box size before the bone's world scale is applied.
        float pw = 80;
        float ph = 40;
        bone = bone_body;
        v.set(0, 0);
        bone.localToWorld(v);
        v.add(world_x, world_y);
        rot = bone.getWorldRotation();
        sx = bone.getWorldScaleX();
        sy = bone.getWorldScaleY();
        tmp.width = pw * sx;
        tmp.height = ph * sy;
        tmp.x = v.x - tmp.width / 2;
        tmp.y = v.y - tmp.height / 2;

        hit = com.misalix.common.Utils.isIntersect(rect, px, py, pr, tmp,
                la_x, la_y, rot);
        if (hit) return true;

        return hit;
    }

    public boolean isShield() {
        return shield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    /**
     * Same test with no extra offset or radius for the body box.
     */
    boolean is_hit_skeleton(Rectangle rect, Rectangle tmp, SkeletonComponent sc) {
        return is_hit_skeleton(rect, 0, 0, 0, tmp, sc);
    }

    void handleAttackPoint(MyUevent uevent) {
        // Only the last hit point of each punch was registered with true as user data, so only
        // that one counts as heavy.
        boolean last = uevent.getUserData() == Boolean.TRUE;

        //音效
        if (last) {
            S.play(Assets.S_KF_HIT_HEAVY);
        } else {
            S.play(Assets.S_KF_HIT_LIGHT);
        }

        final ComponentActor p = getActor();
        SkeletonComponent sc = getSkeletonComponent(p);
        Skeleton sk = sc.getSkeleton();
        // The hit effect sits 70 up and 40 ahead of the actor in its facing direction; the heavy
        // hit moves it 15 further, e.g. x=300 facing right gives 355.
        float startX = p.getX();
        float startY = p.getY() + 70;
        if (sk.getFlipX()) {
            startX -= 40;
        } else {
            startX += 40;
        }
        if (last) {

            startX += sk.getFlipX() ? -15 : 15;

            Actor effect = EffectUtils.play("Ekongfu", "animation2");
            effect.setPosition(startX, startY);
            p.getStage().addActor(effect);

        }

        // Input is handled at each hit point, before enemies are checked, so a queued swipe can
        // cut the punch short here.
        execute_pending_action(false);
        handleAttackCheckout(sc, last);

        // After the hit check, the playground gets a chance to equip the player.
        PlaygroundKongfu pg = getPg();
        if (pg != null) {
            pg.check_and_equip();
        }
    }

    /**
     * Parent is either the playground or a PolyGroup inside it; any other non-null parent type
     * makes the cast throw ClassCastException.
     */
    PlaygroundKongfu getPg() {
        ComponentActor actor = getActor();
        if (actor == null) return null;
        Group group = actor.getParent();
        if (group instanceof  PolyGroup) {
            group = group.getParent();
        }
        if (group == null) return null;
        return (PlaygroundKongfu) group;
    }

    /**
     * Base hit sizes and offsets are multiplied by the actor's scale, e.g. hit_width 100 at scaleX
     * 0.8 gives 80; with no actor the raw value is returned.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        if (actor != null) {
            w *= actor.getScaleX();
        }
        return w;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        if (actor != null) {
            h *= actor.getScaleY();
        }
        return h;
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        if (actor != null) {
            x *= actor.getScaleX();
        }
        return x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        if (actor != null) {
            y *= actor.getScaleY();
        }
        return y;
    }

    int getLightPower() {
        return lightPower_;
    }

    int getHeavyPower() {
        return heavyPower_;
    }

    int getWeaponPower() {
        return weaponPower_;
    }

    /**
     * Every weapon name yields the same weapon power.
     */
    int getWeaponPower(String weaponName) {
        return weaponPower_;
    }

    int getJumpAttackPower() {
        return jumpPower_;
    }

    void handleAttackCheckout(SkeletonComponent sc, boolean heavyPunch) {
        PlaygroundKongfu pg = getPg();
        if (pg != null) {
            pg.on_player_attack_enemies(sc, heavyPunch);
        }
    }


    /**
     * The attack counts when there is no playground or the playground reports a weapon hit; the
     * weapon sound plays in every case.
     */
    void handleAttackW() {
        boolean ok = false;

        final ComponentActor p = getActor();
        SkeletonComponent sc = getSkeletonComponent(p);

        execute_pending_action(false);

        PlaygroundKongfu pg = getPg();
        if (pg == null || pg.on_player_attack_enemies_weapon(sc)) {
            ok = true;
        }

        if (ok) weaponState.addAttackCount();

        S.play(Assets.S_KF_WEAPON_ATK);
    }

    final Vector2 v = new Vector2();


    /**
     * Jump attack area is 140x180 at (400, 240), shifted by facing: facing left x becomes 400 -
     * (140 - 20) = 280, facing right it becomes 380.
     */
    void handleAttackJ() {
        PlaygroundKongfu pg = getPg();
        if (pg == null) return;
        if (!health.isAlive()) return;
        ComponentActor actor = getActor();
        Skeleton sk = getSkeleton(actor);
        Rectangle rect = new Rectangle();

        float w = 140f;
        float h = 180f;
        rect.setSize(w, h);
        float sx = 400f;
        float sy = 240f;
        rect.setPosition(sx, sy);

        float offset = -20;
        if (sk.getFlipX()) {
            rect.x -= rect.width + offset;
        } else {
            rect.x += offset;
        }

        pg.on_player_attack_enemy_jump(rect);
    }

    int getWeaponRotateSpeed(Skeleton sk) {
        return 500;
    }

    /**
     * True only when the weapon slot exists and currently shows an attachment.
     */
    boolean isHoldWeapon() {
        Slot slot = try_get_weapon_slot();
        return slot != null && slot.getAttachment() != null;
    }

    Slot try_get_weapon_slot() {
        return slot_wuqi;
    }

    /**
     * Spawns a flying weapon from the weapon slot at 700 units per second toward the facing side,
     * then reverts to the default skin. If no weapon object is created, the throw sound has
     * already played but the skin is left unchanged.
     */
    void handleThrowWeapon() {
        PlaygroundKongfu pg = getPg();
        if (pg == null) return;

        final ComponentActor actor = getActor();
        final SkeletonComponent sc = getSkeletonComponent(actor);
        Skeleton sk = sc.getSkeleton();

        Skin old_skin = sk.getSkin();
        if (old_skin == null) return;


        Slot slot = try_get_weapon_slot();

        S.play(Assets.S_THROW);

        WeaponBehavior wb = Utils.createWeapon(slot, actor.getScaleX());
        if (wb == null) return;

        ComponentActor wa = wb.getActor();
        // Weapon settles at height 220, carries the weapon power and spins at the fixed rate from
        // getWeaponRotateSpeed.
        wb.destY = 220f;
        wb.setType(WeaponBehavior.WEAPON_PLAYER);

        wb.setPower(getWeaponPower());

        wb.setRotateSpeed(getWeaponRotateSpeed(sk));

        float speed = 700;
        if (sk.getFlipX()) {
            speed = -speed;
        }
        wb.make_speed_x(speed);

        pg.addPlayerWeapon(wa);

        // Without the weapon skin the slot shows no weapon, and the weapon state is reset to
        // match.
        sk.setSkin(sk.getData().getDefaultSkin());
        sk.setSlotsToSetupPose();
        weaponState.clear();
    }

    void on_enter() {

        // Subscribes to the direction and buf channels; only BUF_ORDER_i is acted on in
        // receiveMessage.
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().subscribe(this, MessageChannels.PRESS_LEFT, MessageChannels.RELEASE_LEFT,
                    MessageChannels.PRESS_RIGHT, MessageChannels.RELEASE_RIGHT, MessageChannels.BUF_ORDER_i);
        }
        getActor().getStage().addListener(listener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Touches count only while the player is alive and the playground is running.
                // Because touchDown returns true in that case, scene2d keeps sending drag and up
                // events for that pointer to this listener.
                if (health.isAlive()) {
                    PlaygroundKongfu pg = getPg();
                    if (pg != null && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING) {
                        return inputHandler.down(event, pointer);
                    }
                }
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (health.isAlive()) {
                    PlaygroundKongfu pg = getPg();
                    if (pg != null && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING) {
                        inputHandler.drag(event, pointer);
                    }
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (health.isAlive()) {
                    PlaygroundKongfu pg = getPg();
                    if (pg != null && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING) {
                        inputHandler.up(event, pointer);
                    }
                }
            }
        });
    }

    /**
     * Per-pointer gesture state: the stage position at touch-down decides swipe direction and tap
     * side. Instances are pooled and reused, so down overwrites all fields.
     */
    static class PointerHandler {
        int pointer;
        float x0, y0;

        boolean down(InputEvent event, int pointer) {
            this.pointer = pointer;
            x0 = event.getStageX();
            y0 = event.getStageY();

            return true;
        }

        int check(InputEvent event) {
            // Vertical movement over 30 units up is a jump toward the half of an 800-wide split
            // given by the current x, more than 30 down is DOWN, anything less is -1; e.g. y0=100,
            // now y=140 at x=500 gives JUMP_RIGHT.
            float deltaY = event.getStageY() - y0;
            int action = -1;
            if (deltaY > 30) {
                action = event.getStageX() > 400f ? JUMP_RIGHT : JUMP_LEFT;
            } else if (deltaY < -30) {
                action = DOWN;
            }
            return action;
        }

        int up(InputEvent event) {
            // A tap attacks toward the side where the touch began, right when x0 > 400.
            return  x0 > 400f ? ATTACK_RIGHT : ATTACK_LEFT;
        }
    }

    /**
     * All action codes are positive, so code checks use > 0 for "some action" and -1 for none.
     */
    final static int ATTACK_LEFT = 0x8001;
    final static int ATTACK_RIGHT = 0x8002;
    final static int JUMP_LEFT = 0x8201;
    final static int JUMP_RIGHT = 0x8302; // right
    final static int DOWN = 0x8140;

    /**
     * True only when both codes are attacks, letting a new tap continue the current punch instead
     * of restarting it.
     */
    static boolean isPairOrEq(int a, int b) {
        boolean result = false;
        switch (a) {
            case ATTACK_LEFT:
            case ATTACK_RIGHT:
                result = b == ATTACK_LEFT || b == ATTACK_RIGHT;
                break;
        }
        return result;
    }

    /**
     * Every path yields new_pending, so the newest gesture replaces any earlier pending one.
     */
    static int decide_pending_action(int a, int new_pending) {
        int result = new_pending;
        switch (a) {
            case JUMP_LEFT:
            case JUMP_RIGHT:
            case DOWN:
                switch (new_pending) {
                    case JUMP_LEFT:
                    case JUMP_RIGHT:
                    case DOWN:
                        result = new_pending;
                        break;
                }
        }
        return result;
    }

    /**
     * A non-positive request never interrupts. A running attack can be interrupted only by a jump
     * or down; a running jump or down cannot be interrupted; with nothing running (a <= 0) any
     * positive request goes ahead.
     */
    static boolean may_interrupt(int a, int new_pending) {
        boolean result;
        if (new_pending <= 0) return false;

        if (a > 0) {
            boolean canPunch = a == ATTACK_LEFT || a == ATTACK_RIGHT;
            boolean canJumpDown = new_pending == JUMP_LEFT || new_pending == JUMP_RIGHT || new_pending == DOWN;
            result = canPunch && canJumpDown;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Debug label; both jump codes print as "JUMP".
     */
    static String action_to_str(int action) {
        String result = "unknown";
        switch (action) {
            case -1: result = "-1"; break;
            case ATTACK_LEFT: result = "ATTACK_LEFT"; break;
            case ATTACK_RIGHT: result = "ATTACK_RIGHT"; break;
            case JUMP_LEFT: result = "JUMP";  break;
            case JUMP_RIGHT: result = "JUMP";  break;
            case DOWN: result = "DOWN"; break;
        }
        return result;
    }

    /**
     * The animation change is queued as a one-shot actor action, so it happens during the actor's
     * next act rather than inside input or animation callbacks.
     */
    void take_action(final int action) {
        final ComponentActor c_actor = getActor();
        if (c_actor == null) return;

        c_actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                SkeletonComponent sc = getSkeletonComponent(c_actor);
                AnimationState state = sc.getAnimationState();
                Skeleton skeleton = sc.getSkeleton();

                SpineData spineData = getSpineData();
                switch (action) {
                    case JUMP_LEFT:
                    case JUMP_RIGHT:

                        // Jump and attack set facing from their direction, left meaning flipped;
                        // DOWN keeps the current facing.
                        skeleton.setFlipX(action == JUMP_LEFT);
                        action_jump(sc, spineData);
                        break;
                    case DOWN:

                        action_down(sc, spineData);
                        break;
                    case ATTACK_LEFT:
                    case ATTACK_RIGHT:

                        skeleton.setFlipX(action == ATTACK_LEFT);
                        action_attack(sc, spineData, action);
                        break;
                    default:
                        state.setAnimation(0, spineData.s("idle"), true);
                        break;

                }
                // Resets bones and slots to setup pose after the new animation is set.
                skeleton.setToSetupPose();

                return true;
            }
        });
    }

    void action_attack(SkeletonComponent sc, SpineData spineData, int action) {
        AnimationState state = sc.getAnimationState();
        state.clearTrack(0);

        // Weapon state picks the attack animation, e.g. a punch or the weapon strike, and looping
        // idle is queued after it.
        String key = weaponState.decide_attack_action(getPg(), sc);
        state.setAnimation(0, key, false);

        state.addAnimation(0, cache_idle, true, 0);
    }

    void action_take_weapon(Skeleton skeleton, String weapon_name) {
        skeleton.setSkin(weapon_name);
        skeleton.setToSetupPose();
        weaponState.clear();
    }

    void action_jump(SkeletonComponent sc, SpineData spineData) {
        AnimationState state = sc.getAnimationState();
        state.setAnimation(0, cache_jump, false);
        state.addAnimation(0, cache_idle, true, 0);
    }

    void action_down(SkeletonComponent sc, SpineData spineData) {
        AnimationState state = sc.getAnimationState();
        // No idle is queued after down; the complete listener decides what follows.
        state.setAnimation(0, cache_down, false);
    }

    void flipX(boolean flip) {
        // Compared with the cached field, so a call matching the last value set here does nothing;
        // with no actor nothing changes.
        if (flip != flipX) {
            ComponentActor actor = getActor();
            if (actor != null) {
                SkeletonComponent sc = getSkeletonComponent(actor);
                sc.getSkeleton().setFlipX(flip);
                flipX = flip;
            }
        }
    }

    void execute_pending_action(boolean end) {
        final PlayerBehavior.InputHandler h = inputHandler;
        // Pending input older than 300 ms is dropped; e.g. a swipe stored 350 ms before this call
        // is ignored.
        if (h.pending_action > 0) {
            if (System.currentTimeMillis() - h.timestamp > 300) {
                h.pending_action = -1;
            }
        }

        int old_action = h.current_action;
        int new_action = h.pending_action;
        // On animation end a new action always starts, and a finished jump or attack with no new
        // input falls back to idle through take_action(-1).
        if (end) {
            /**
             * 对于有接续的动画，不中断
             */
            if (new_action > 0 || (old_action  == JUMP_LEFT || old_action == JUMP_RIGHT) ||
                    (old_action == ATTACK_RIGHT || old_action == ATTACK_LEFT)) {
                take_action(new_action);
            }
        } else {
            // At a hit point with no input, any action but DOWN goes back to idle; a new action
            // starts unless it is an attack following an attack.
            if (new_action < 0) {
                /** 没有新的指令 */
                if (old_action != DOWN) {
                    take_action(-1);
                }
            } else if (!isPairOrEq(old_action, new_action)) {
                take_action(new_action);
            }

        }

        // The pending action is consumed in every path and becomes the current action, -1 when
        // none.
        h.current_action = new_action;
        h.pending_action = -1;
    }

    String randomAttackKey() {
        return punch_chooser.choose();
    }

    /**
     * Holds the running and pending action codes plus the time the pending one was stored. Both
     * start at 0, which the > 0 checks treat as none, until reset sets them to -1.
     */
    class InputHandler {
        int current_action, pending_action;
        long timestamp;

        /**
         * Active pointers map to their handlers; released handlers go back to the pool for reuse.
         */
        Map<Integer, PointerHandler> handlerMap = new HashMap<Integer, PointerHandler>();
        Array<PointerHandler> pool = new Array<PointerHandler>(8);


        PointerHandler getPointerHandler() {
            if (pool.size != 0) {
                return pool.pop();
            }

            return new PointerHandler();
        }

        void putPointerHandler(PointerHandler h) {
            pool.add(h);
        }

        int validPendingAction() {
            return pending_action;
        }

        void reset() {
            current_action = pending_action = -1;
            handlerMap.clear();
        }

        /**
         * Reads the current action through the outer field, which refers to this same handler; a
         * blocked request is stored with a timestamp for execute_pending_action, otherwise it
         * becomes current and starts at once.
         */
        void updatePendingAction(int newAction) {
            int old_action = inputHandler.current_action;
            if (old_action > 0 && !may_interrupt(old_action, newAction)) {
                pending_action = decide_pending_action(pending_action, newAction);
                timestamp = System.currentTimeMillis();
            } else {
                inputHandler.current_action = newAction;
                take_action(newAction);
            }
        }

        boolean down(InputEvent event, int pointer) {

            PointerHandler h = getPointerHandler();
            boolean ans = h.down(event, pointer);

            if (ans) handlerMap.put(pointer, h);

            return ans;
        }

        /**
         * Once a swipe is recognised the pointer's handler is released, so the later touch-up
         * finds nothing and does not also trigger an attack.
         */
        PointerHandler drag(InputEvent event, int pointer) {
            PointerHandler h = handlerMap.get(pointer);
            if (h != null) {
                int new_action = h.check(event);
                if (new_action > 0) {
                    updatePendingAction(new_action);

                    handlerMap.remove(pointer);
                    putPointerHandler(h);
                }
            }
            return h;
        }

        void up(InputEvent event, int pointer) {
            PointerHandler h = handlerMap.get(pointer);
            if (h != null) {
                int new_action = h.up(event);
                if (new_action > 0) {
                    // Taps turn the character toward the attack side at once, before the action is
                    // queued or started.
                    if (new_action == ATTACK_LEFT || new_action == ATTACK_RIGHT) {
                        flipX(new_action == ATTACK_LEFT);
                    }

                    updatePendingAction(new_action);
                }
                handlerMap.remove(pointer);
                putPointerHandler(h);
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("InputHandler: [")
                .append(" current_action=").append(current_action)
                .append(", pending_action=").append(pending_action)
                .append(", timestamp=").append(timestamp)
                .append(", pointerMap size=").append(handlerMap.size())
                .append(", pool size=").append(pool.size)
                .append(" ]");
            return sb.toString();
        }
    }

    void receive_buf(final MessageChannels.Message message) {
        ComponentActor player = getActor();
        // The buf list is created on first use, even for an id that matches no case.
        BufList bl = player.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            player.addComponent(bl);
        }
        switch (message.i) {
            case Const.BUF_ID_HEAL:
                // Heal adds a BufHP of 50; shield adds a Defence buf with 100 and 10.
                bl.addBuf(new Buf.BufHP(50));
                break;
            case Const.BUF_ID_SHIELD:
                bl.addBuf(new Buf.Defence(100f, 10));
                break;
        }
    }

    /**
     * Only channel 5 is handled; other channels return false.
     */
    @Override
    public boolean receiveMessage (int channel, MessageChannels.Message message) {
        boolean handled = false;
        switch (channel) {
            // The buf id travels in the message's i field.
            case MessageChannels.BUF_ORDER_i: {
                receive_buf(message);
                handled = true;
                break;
            }
        }
        return handled;
    }
}

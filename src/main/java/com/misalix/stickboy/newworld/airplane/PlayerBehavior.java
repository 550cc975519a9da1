/*
 * Controls the player's aircraft: it builds the Spine character with a looping idle animation and
 * rotor sound, eases the aircraft toward a target height every frame, fires missiles, and plays
 * the death sequence. Construction prepares the actor, but setup(levelIdx) must run before firing,
 * because release_fire and fire_missile use the health, bullet config, missile skeleton data and
 * parameters that only setup assigns. A missile is fired in one of two ways: release_fire fires
 * when the emitter simulator enabled by press_fire lets a shot through, and the "shoot" animation
 * event fires through addFireListener. Each missile copies its velocity and acceleration from a
 * PathLine and then moves itself. A die event received while the playground is running switches to
 * the die animation and reports the failure to the playground.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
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
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickEvent;

public class PlayerBehavior extends CharacterBehavior {
    SkeletonData daodanData;
    PlayerParameter data;
    int glv;
    Health health;
    PathLine pathLine;
    EmitterSimulator2 simulator2;
    BulletConfig bulletConfig;
    SpineData daodan_spinedata;
    DataSource dataSource;

    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
        init2();
    }

    private void init() {
        ComponentActor actor = init_character();
        SkeletonComponent sc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        SpineData spineData = getSpineData();
        sc.setAnimation(0, spineData.s("idle"), true);
        actor.addComponent(new ObjectPart<SpineData>(spineData, "spine-data"));
        sc.getAnimationState().setTimeScale(1.0007505f) ;

        // Each time the idle track passes this event time, the rotor sound plays, but only when
        // the playground exists and allows sounds.
        sc.getAnimationState().getHook().register(new MyUevent(spineData.s("idle"), 0.01f, null){
            @Override
            public boolean invoke (int trackIndex, Object userData) {
                PlaygroundAir pg = getPg();
                if(pg != null && pg.showPlaySound())
                    S.play(Assets.S_HELICOPTERPLAYER);
                return false;
            }
        });
    }

    void init2() {
        ComponentActor actor = getActor();
        SkeletonComponent sc = getSkeletonComponent(actor);
        Skeleton skel = sc.getSkeleton();
        // The skeleton is mirrored horizontally, and the target height starts at 200 until initY
        // or init_Y_by_alpha replaces it.
        skel.setFlipX(true);
        setDestY(200);

        // The simulator gates shots: press_fire enables it, and release_fire fires only when
        // take() succeeds.
        simulator2 = new EmitterSimulator2(0.5f);
    }

    void setup(int levelIdx) {
        this.glv = levelIdx;
        ComponentActor actor = getActor();
        CSV_center dc = PlatformDC.get().csv();
        data = new PlayerParameter();

        Helper.setCharacterScales(this, dataSource);

        data.hp = 200;
        data.power = dataSource.getInt("power", 1);
        data.scale = dataSource.getInt("scale", 100);
        data.emit_slot_name = dataSource.getString("emitSlot", null);

        // The Health component reads its own "hp" key, which defaults to 1, separately from
        // data.hp.
        health = new Health(dataSource.getInt("hp", 1));
        actor.addComponent(health);

        // Every missile's BulletBox is given this one config.
        bulletConfig = dc.getBulletConfig(dataSource.getString("config", null));

        daodan_spinedata = dc.getSpineData("EairMissile");
        // daodan_spinedata has to be assigned first, because initRoleDaodan loads the missile
        // skeleton from it and also registers the shoot listener.
        initRoleDaodan();

        // The handler is kept in a field so that exit can unregister the same instance.
        register_handler();
    }

    EventHandler eventHandler;
    void register_handler() {
        eventHandler = new EventHandler() {
            @Override
            public boolean invoke(short message, int subject, Object payload) {
                return PlayerBehavior.this.handleEvent(message, subject, payload);
            }
            @Override
            public int priority() {
                return 1;
            }
        };
        getActor().registerEventHandler(eventHandler);
    }

    void update_stars() {
    }

    @Override
    public void exit() {
        getActor().unregisterEventHandler(eventHandler);
        super.exit();
    }

    /**
     * Only message 3 with subject E_on_die does anything here; the method returns true for every
     * event.
     */
    boolean handleEvent(short message, int subject, Object payload) {
        if(message == 3) {
            switch (subject) {
                case StickEvent.E_on_die:
                    onDie();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    void onDie() {
        PlaygroundAir pg = getPg();
        // A die event is ignored when there is no playground or the playground is not in the
        // Running state.
        if(pg != null && pg.getState() == PlaygroundAir.State.Running) {
            SkeletonComponent sc = getSkeletonComponent(getActor());
            SpineData spineData = getSpineData();
            AnimationState as = sc.getAnimationState();
            as.setAnimation(0, spineData.s("die"), false);
            as.setAnimation(0, spineData.s("die"), false);
            if(pathLine != null)
                pathLine.setVisible(false);

            getPg().onFailed(1.2f);
            S.play(Assets.S_BOOMDIE);
            S.stop(Assets.S_HELICOPTERPLAYER);
        }
    }

    public PathLine getPathLine() {
        return pathLine;
    }

    public void setPathLine(PathLine pathLine) {
        this.pathLine = pathLine;
    }

    void initRoleDaodan() {
        // 战机导弹
        PlatformDC dc = PlatformDC.get();
        daodanData = dc.getSkeletonData(daodan_spinedata, false);

        addFireListener();
    }

    public void initY(float y) {
        destY = y;
        getActor().setY(y);
    }

    public void init_Y_by_alpha(float heightAlpha) {
        // The fraction is mapped to a y coordinate by the playground; ScreenAir passes the level's
        // heightAlpha divided by 1000.
        initY(PlaygroundAir.heightAlphaToY(heightAlpha));
    }

    float destY;
    public void setDestY(float y) {
        destY = y;
    }

    AnimationState getAnimationState() {
        ComponentActor actor = getActor();
        return actor == null ? null
                : ((SkeletonComponent)actor.getComponent(Subsystem.RENDER)).getAnimationState();
    }

    /**
     * The actor may be nested inside a PolyGroup, so one extra parent step is taken to reach the
     * playground. The method returns null when there is no actor or no parent.
     */
    PlaygroundAir getPg() {
        Group parent = getActor() == null ? null : getActor().getParent();
        if(parent instanceof PolyGroup) {
            parent = parent.getParent();
        }
        return (PlaygroundAir) parent;
    }

    public void press_fire() {
        simulator2.setEnabled(true);
    }

    public void release_fire(PathLine pathLine) {
        // A dead player does not fire; the shot is taken only if the simulator allows one at the
        // moment of release.
        if(health.isAlive()) {
            if(simulator2.take())
                fire_missile(pathLine);
            simulator2.setEnabled(false);
        }
    }

    @Override
    public void update(float delta) {
        simulator2.update(delta);
        ComponentActor actor = getActor();
        SpineData spineData = getSpineData();
        if(actor != null) {
            float y1 = actor.getY(), y2 = destY;
            // Each frame moves 20% of the remaining gap, without depending on delta. For example,
            // y1=100 and destY=200 give y=120, so the gap shrinks from 100 to 80 and keeps
            // shrinking geometrically.
            float y = y1 * 0.8f + destY * 0.2f;
            actor.setY(y);
            float before = Math.abs(y1 - y2), after = Math.abs(y - y2);
            // back to idle once the target height is reached
            if(before >= 2f && after < 2f) {
                getAnimationState().setAnimation(0, spineData.s("idle"), true);
            }
            if(pathLine != null)
                pathLine.setPosition(actor.getX(), y);
        }
    }

    float fix_dynamic(DynamicComponent d, PathLine pathLine) {
        d.vx = pathLine.vx();
        d.vy = pathLine.vy();
        d.ax = pathLine.accx();
        d.ay = pathLine.accy();
        // The missile's time scale comes from the vertical acceleration, clamped to [-2400, 0].
        // ay=0 or any positive value gives 1. ay=-1200 gives 0.5 and then 0.51. ay at or below
        // -2400 gives 0 and then 0.01, so the result always lies between 0.01 and 1.
        float time_scale = 1 - MathUtils.clamp(d.ay, -2400, 0) / -2400;
            time_scale = Math.min(0.01f + time_scale, 1);
            return time_scale;
    }

    void fire_missile() {
        fire_missile(pathLine);
    }

    void fire_missile(PathLine pathLine) {
        ComponentActor actor = getActor();
        Skeleton skel = getSkeleton(actor);

        // The missile spawns at the emit slot's bone world position offset by the skeleton
        // position, and it takes that bone's world rotation and flips.
        Slot slot = skel.findSlot(data.emit_slot_name);
        Bone bone = slot.getBone();
        float wx = bone.getWorldX() + skel.getX(), wy = bone.getWorldY() + skel.getY();
            float wrg = bone.getWorldRotation();

        DynamicComponent d = Objects.getComponent(DynamicComponent.class);
        float time_scale = fix_dynamic(d, pathLine);

        PolygonSpriteBatch pbatch = PlatformDC.get().getPolygonSpriteBatch();

        SkeletonComponent bulletSkeletonComponent = Objects.skeletonDataToComponent(daodanData);
        bulletSkeletonComponent.setPolygonSpriteBatch(pbatch);

        final Skeleton bulletSkeleton = bulletSkeletonComponent.getSkeleton();
        bulletSkeleton.setFlip(bone.getWorldFlipX(), bone.getWorldFlipY());
        bulletSkeleton.getRootBone().setRotation(wrg);
        bulletSkeleton.setToSetupPose();
        bulletSkeletonComponent.getAnimationState().setAnimation(0, "animation", true);

        // Each frame, velocity is updated from acceleration before the position is moved, with
        // both steps scaled by delta * time_scale. The actor's rotation is then set to the
        // velocity direction, converted from radians to degrees.
        ComponentActor bullet = new ComponentActor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                DynamicComponent d = getComponentByType(DynamicComponent.class);
                if(d != null) {
                    float dd = delta * time_scale;
                    d.vx += d.ax * dd;
                    d.vy += d.ay * dd;
                    float rg = (float) Math.atan2(d.vy, d.vx);
                    float x = getX() + d.vx * dd, y = getY() + d.vy  * dd;
                    setPosition(x, y);

                    rg = (float)(180 *  rg / Math.PI);
                    setRotation(rg); // bullets
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The actor's heading is mirrored onto the skeleton root bone just before drawing.
                bulletSkeleton.getRootBone().setRotation(180 - getRotation());
                super.draw(batch, parentAlpha);
            }
        };
        // "scale" is a percentage (100 becomes 1.0), and it is applied to both the missile actor
        // and its hit box.
        float scale = dataSource.getInt("scale", 100) / 100.0f;
        bullet.setScale(scale);
        bullet.addComponent(bulletSkeletonComponent);
        bullet.addComponent(d);
        // This replaces the track-0 "animation" set above with the name mapped through the
        // missile's spine data.
        bulletSkeletonComponent.getAnimationState().setAnimation(0, daodan_spinedata.s("animation"), true);

        BulletBox box = Objects.getComponent(BulletBox.class);
        // Marks the hit box as a player bullet and gives it the configured damage.
        box.setType(Const.BULLET_TYPE_PLAYER);
        box.set(bulletConfig);
        box.setScale(scale);
        box.setPower(data.power);
        bullet.addComponent(box);

        bullet.setPosition(wx, wy);
        getPg().addBullet(bullet);

        S.play(Assets.S_FIREFLYING);
    }

    public void addFireListener() {
        SpineData spineData = getSpineData();
        AnimationState as = getSkeletonComponent(getActor()).getAnimationState();
        // When the shoot animation reaches this event time, a missile is fired along the stored
        // pathLine.
        as.getHook().register(new MyUevent(spineData.s("shoot"), 0.6f, null) {
            @Override
            public boolean invoke (int trackIndex, Object userData) {
                fire_missile();
                return false;
            }
        });
    }

    /**
     * Plain holder for per-level player values, filled in by setup.
     */
    static class PlayerParameter {
        public int hp;
        public int scale;
        public int power;
        public int attack_interval;
        public int bullet_speed;
        public String bullet_resource;
        public String emit_slot_name;
        public int emit_off_x, emit_off_y;

    }

}

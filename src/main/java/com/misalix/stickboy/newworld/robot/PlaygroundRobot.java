/*
 * Runs one robot level as a scene2d Group that owns the player, the robot, both sides' shells and
 * the camera. Each unpaused act first runs the children, then makes the camera follow the player.
 * It then moves shells and checks their hits. While the level is not over, it also ticks the
 * timer, the stats, the body contact and the combo. Level state is shared through fields that
 * PlayerBehavior and RobotBehavior reach via getParent: bulletsP and bulletsE, player, robot and
 * the gameover and paused flags. Messages from the screen's Hub drive pause, revive, buffs and the
 * pause-menu info. Robot death, player death and the timer end the level, except that endless
 * levels replace a dead robot.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.PathHelper;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;

import net.misalix.hub.Hub;

/**
 * One robot level: the player on the left walks back and lobs shells, the robot boss advances
 * toward -x. Shells fall under gravity and are gone once they reach the floor at y 120.
 */
public class PlaygroundRobot extends Group implements Hub.Listener<MessageChannels.Message> {
    static final float FLOOR = 120;
    /**
     * Negative, so shells accelerate toward -y. The same value shapes the player's curve, the
     * robot's curve and the preview.
     */
    static final float GRAVITY = -600;

    final OrthographicCamera camera;
    StarEvaluateData starEvaluateData;
    ComboCounter comboCounter;
    Timer timer;
    PlayerBehavior player;
    RobotBehavior robot;
    /**
     * Once set, the timer, body contact, combos and new damage stop, but shells keep moving.
     */
    boolean gameover;
    /**
     * While true, act returns at once, so nothing in the level moves or counts.
     */
    boolean paused;
    final Array<ComponentActor> bulletsP = new Array<ComponentActor>();
    final Array<ComponentActor> bulletsE = new Array<ComponentActor>();
    /**
     * Shared by every rect call, which overwrites it. A result must be used before the next call.
     */
    final Rectangle box = new Rectangle();
    int glv;
    int score;
    /**
     * Seconds until a rush can hurt the player again.
     */
    float contact_cd;

    public PlaygroundRobot(OrthographicCamera camera) {
        this.camera = camera;
        // The screen is not current yet while it builds the level, so subscribing waits for the
        // first act.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                // Returning true removes the action, so on_enter runs only on the first act.
                return true;
            }
        });
    }

    void on_enter() {
        StickScreen ss = StickScreen.tryGet();
        // With no current StickScreen, the level subscribes to nothing.
        if (ss != null) {
            ss.getHub().subscribe(this, MessageChannels.GET_PAUSE_PARAMETER, MessageChannels.LEVEL_REVIVE, MessageChannels.BUF_ORDER_i,
                    MessageChannels.BUF_ICE_END, MessageChannels.BUF_STIMULANT_END, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
        }
        // Frozen until the star-goal intro or the tutorial sends channel 9.
        paused = true;
    }

    void setup(int glv) {
        this.glv = glv;
        GlvObj lvObj = PlatformDC.get().csv().getGlvObj(glv);
        // Per-level values come from the glv row, with a combo window of 5 and a time of 60 by
        // default.
        comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));
        timer = new Timer(lvObj.getInt("time", 60)) {
            @Override
            public void timeout() {
                on_failed();
            }
        };
        timer.setPaused(false);
    }

    void setPlayer(PlayerBehavior p) {
        player = p;
        addActor(p.getActor());
        // Children draw in the order they are added, so the preview dots are drawn over the
        // player.
        addActor(p.path_actor);
        // Control2's round back button, fixed on screen at (690, 50).
        addActor(new ScalableAnchorActor(Utils.load_get("ui.atlas").findRegion("xiangzuo")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Repositioned on every draw, so the button stays fixed on screen while the camera
                // scrolls.
                setPosition(camera.position.x + 290, 50);
                super.draw(batch, parentAlpha);
            }
        });
    }

    void setRobot(RobotBehavior r) {
        robot = r;
        // setPlayer must come first, or the AI is handed a null player.
        r.ai.player = player;
        addActor(r.getActor());
    }

    @Override
    public void act(float delta) {
        if (paused) {
            return;
        }
        // Children act first, so shells have already moved along their paths when hits are tested
        // below.
        super.act(delta);
        // The camera stays 200 units right of the player, which keeps the player left of centre
        // and the robot in view.
        camera.position.x = player.getActor().getX() + 200;
        camera.update();
        update_bullets(bulletsP, true);
        update_bullets(bulletsE, false);
        if (!gameover) {
            timer.update(delta);
            // starEvaluateData must be assigned before the first unpaused act, because it is used
            // here without a null check.
            starEvaluateData.updateValue(StarEvaluateData.ADD_USED_TIME, delta);
            check_body(delta);
            comboCounter.update(delta, starEvaluateData);
        }
    }

    /**
     * A shell of the given side (BulletBox type 1 player, 2 robot) that flies along path.
     */
    void addBullet(Array<ComponentActor> list, PathHelper path, int type, int power, String config) {
        BulletConfig bc = PlatformDC.get().csv().getBulletConfig(config);
        ComponentActor a = Objects.getCA();
        a.addComponent(bc.buildImage(bc.getResourceName()));
        BulletBox bb = Objects.getComponent(BulletBox.class);
        bb.set(bc);
        bb.setType(type);
        bb.setPower(power);
        a.addComponent(bb);
        a.addComponent(new PathMove(path));
        // The shell is placed at the path's t = 0 point before it is added, so it never draws at
        // the origin on its first frame.
        Vector3 v = path.at(0, Paths.v3());
        a.setPosition(v.x, v.y);
        list.add(a);
        addActor(a);
    }

    void update_bullets(Array<ComponentActor> list, boolean fromPlayer) {
        // The loop walks backwards, so removeIndex never shifts an element that has not been
        // checked yet.
        for (int i = list.size; i-- > 0; ) {
            ComponentActor a = list.get(i);
            BulletBox bb = a.getComponentByType(BulletBox.class);
            boolean hit = false;
            // Hits count only while the target lives; after that, shells fly on until the floor or
            // the distance check removes them.
            if (fromPlayer && robot.health.isAlive()) {
                hit = bb.isOverlap(rect(robot.getActor()));
                if (hit) hurt_robot(bb.getPower(), a.getY());
            } else if (!fromPlayer && player.health.isAlive()) {
                hit = bb.isOverlap(rect(player.getActor()));
                if (hit) on_player_hurt(bb.getPower());
            }
            // Out of the 800 wide view by more than half a screen also ends the shell.
            if (hit || a.getY() <= FLOOR || Math.abs(a.getX() - camera.position.x) > 800) {
                list.removeIndex(i);
                bb.clean_crash();
            }
        }
    }

    Rectangle rect(ComponentActor a) {
        HitBoxComponent h = (HitBoxComponent) a.getComponent(Subsystem.HIT);
        // With the actor at (400, 120) and a box of offX -30, offY 0, 60 by 150, the result is x
        // 370, y 120, 60 wide and 150 high.
        return box.set(a.getX() + h.offX, a.getY() + h.offY, h.width, h.height);
    }

    /**
     * A shell whose centre is in the top quarter of the robot's box hits from above (flag 2),
     * any other one hits the front (flag 1). A raised guard takes the shell without damage.
     */
    void hurt_robot(int power, float y) {
        if (gameover) return;
        // A guarded shell is still counted as a hit, so update_bullets removes it even though no
        // damage is done.
        if (robot.isGuarding()) {
            S.play(Assets.S_KONGFUBLOCK);
            return;
        }
        Rectangle r = rect(robot.getActor());
        // With r.y 120 and height 200, the limit is 270, so a shell at y 280 gets flag 2 and one
        // at y 200 gets flag 1.
        int flags = y > r.y + r.height * 0.75f ? 2 : 1;
        robot.health.addHP(-power);
        // The AI gets a time in milliseconds along with the flag.
        robot.ai.addHurtItem(System.currentTimeMillis(), flags);
        robot.update_hp_str();
        Helper.trySendF(robot.health.getPercent(), MessageChannels.UPDATE_HP_BOSS_f);
        comboCounter.add(starEvaluateData);
        S.play(Assets.S_HURT);
    }

    /**
     * The robot's body does not pass the player: it pushes the player toward -x, and a rush that
     * touches the player hurts it at most once a second.
     */
    void check_body(float dt) {
        contact_cd -= dt;
        if (!robot.health.isAlive() || !player.health.isAlive()) return;
        ComponentActor p = player.getActor(), r = robot.getActor();
        HitBoxComponent hp = (HitBoxComponent) p.getComponent(Subsystem.HIT);
        HitBoxComponent hr = (HitBoxComponent) r.getComponent(Subsystem.HIT);
        // Contact happens when the robot box's left edge (r.x + hr.offX) passes the player box's
        // right edge (p.x + hp.offX + hp.width). For example, hp.offX -20, width 40 and hr.offX
        // -50 give a gap of 70; a robot at 500 and a player at 450 differ by 50, so the player is
        // moved to 430.
        float gap = hp.offX + hp.width - hr.offX;
        if (r.getX() - p.getX() < gap) {
            p.setX(player.wrapX(r.getX() - gap));
            if (robot.isPlaying("rush") && contact_cd <= 0) {
                // The cooldown ticks down on every call, even when the two are apart, so the first
                // rush contact after a long gap always hurts.
                contact_cd = 1;
                S.play(Assets.S_ROBOT_RUSH);
                on_player_hurt(robot.power());
            }
        }
    }

    void on_player_hurt(int power) {
        Health health = player.health;
        if (gameover || !health.isAlive()) return;
        int old_hp = health.getHp();
        boolean die = health.addHP(-power);
        Helper.trySendHpUpdate(health);
        // If addHP left hp where it was, there is no combo flush, hurt stat or sound, but a death
        // is still handled below.
        if (health.getHp() < old_hp) {
            comboCounter.flush(starEvaluateData);
            starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, power);
            S.play(die ? Assets.S_DIE : Assets.S_HURT);
        }
        if (die) {
            player.on_die();
            on_failed();
        }
    }

    /**
     * Called once the robot's death animation has played. Endless runs send the next robot from
     * the right and count the destroyed ones as the score.
     */
    void on_robot_dead() {
        if (gameover) return;
        if (Levels.isEndlessLv(glv)) {
            score++;
            // The new robot has the same data and level setup as the old one. It reuses the old
            // StringBuilder, so anything holding that reference shows the new robot's HP.
            RobotBehavior next = new RobotBehavior(robot.dataSource).setup(glv);
            next.boss_hp_str = robot.boss_hp_str;
            next.update_hp_str();
            // 1 fills the boss bar for the fresh robot.
            Helper.trySendF(1, MessageChannels.UPDATE_HP_BOSS_f);
            robot.getActor().remove();
            // 500 right of the camera centre puts it outside the 800-wide view, on the floor line.
            next.getActor().setPosition(camera.position.x + 500, FLOOR);
            setRobot(next);
            // The timer restarts for each robot, so the time limit applies per robot.
            timer.reset();
        } else {
            gameover = true;
            starEvaluateData.updateValue(StarEvaluateData.SET_COMPLETE, null);
            show_win(0.8f);
        }
    }

    void show_win(float delay) {
        CommonScreen.showWin(this, glv, starEvaluateData, info(PlatformDC.get().getBundle()), delay);
    }

    void on_failed() {
        gameover = true;
        // gameover is set at once so hits stop counting; the failed screen appears 1.2 s later
        // with the endless score.
        addAction(Actions.delay(1.2f, new Action() {
            @Override
            public boolean act(float v) {
                CommonScreen.showFailed(glv, score);
                return true;
            }
        }));
    }

    void onRevive(int i) {
        // Any value other than 1 leaves the level as it is.
        if (i != 1) return;
        ComponentActor actor = player.getActor();
        Revive.reviveHealth(player.health);
        Revive.addShield(actor);
        Revive.resetSkeleton(actor);
        timer.reset();
        gameover = false;
        paused = false;
        S.play(Assets.S_REBORN);
        starEvaluateData.updateValue(StarEvaluateData.USE_REVIVE, null);
        comboCounter.flush(starEvaluateData);
    }

    void invoke_buf(MessageChannels.Message message) {
        ComponentActor p = player.getActor();
        ComponentActor r = robot.getActor();
        // Every buff except the bomb goes into the player's BufList.
        BufList bl = BufList.obtain(p);
        switch (message.i) {
            case Const.BUF_ID_BOMB:
                ComponentActor bomb = EffectUtils.play("BufBomb", "animation");
                bomb.setPosition(r.getX(), r.getY());
                addActor(bomb);
                // The bomb wipes every robot shell in flight before damaging the robot.
                for (ComponentActor a : bulletsE) {
                    a.getComponentByType(BulletBox.class).clean_crash();
                }
                bulletsE.clear();
                if (robot.health.isAlive()) {
                    robot.health.addHP(-Const.getBombPower(glv));
                    robot.update_hp_str();
                    Helper.trySendF(robot.health.getPercent(), MessageChannels.UPDATE_HP_BOSS_f);
                }
                break;
            case Const.BUF_ID_ICE:
                bl.addBuf(new Buf.Ice(Const.getPersistentTime(Const.BUF_ID_ICE, glv)));
                StickScreen.tryGet().addIceEffect(BufList.start_buf_ice(r));
                BufList.start_buf_ice();
                break;
            case Const.BUF_ID_HEAL:
                bl.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
                Helper.trySendHpUpdate(player.health);
                break;
            case Const.BUF_ID_SHIELD:
                bl.addBuf(new Buf.Shield(Const.getPersistentTime(Const.BUF_ID_SHIELD, glv)));
                break;
            case Const.BUF_ID_STIMULANT:
                bl.addBuf(new Buf.Stimulant(Const.getPersistentTime(Const.BUF_ID_STIMULANT, glv)));
                p.setTimeScale(Const.getStimulantSpeed(glv));
                break;
            // Unknown ids return here, so only the buffs above are recorded by USE_BUF.
            default:
                return;
        }
        starEvaluateData.updateValue(StarEvaluateData.USE_BUF, message.i);
    }

    void on_buf_ice_end() {
        BufList.end_buf_ice(robot.getActor());
        BufList.end_buf_ice();
        StickScreen.tryGet().clearIceEffect();
    }

    Bundle info(Bundle bundle) {
        if (bundle == null) {
            // A caller may pass null to get a fresh bundle from the platform.
            bundle = PlatformDC.get().getBundle();
        }
        if (Levels.isEndlessLv(glv)) {
            bundle.put(Const.ENDLESS_SCORE, "" + score);
        } else {
            Health health = player.health;
            // The display value is clamped to 0, since hp can fall below zero after a big hit.
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iHP");
        }
        return bundle;
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case MessageChannels.LEVEL_REVIVE:
                onRevive(message.i);
                return true;
            case MessageChannels.BUF_ORDER_i:
                invoke_buf(message);
                return true;
            case MessageChannels.UI_PAUSE:
                paused = true;
                return true;
            case MessageChannels.UI_RESUME:
                paused = false;
                return true;
            case MessageChannels.BUF_ICE_END:
                on_buf_ice_end();
                return true;
            case MessageChannels.BUF_STIMULANT_END:
                player.getActor().setTimeScale(1f);
                return true;
            case MessageChannels.GET_PAUSE_PARAMETER:
                Object o = message.object;
                // Only a null or Bundle payload is replaced with the info; any other object is
                // left alone, though the message is still reported as handled.
                if (o == null || o instanceof Bundle) {
                    message.object = info((Bundle) o);
                }
                return true;
            default:
                // false reports a channel this level does not handle.
                return false;
        }
    }

    /**
     * Moves its actor along a path and turns it to the path's heading.
     */
    static class PathMove extends BaseBehavior {
        final PathHelper path;
        final Vector3 v = new Vector3();

        PathMove(PathHelper path) {
            this.path = path;
        }

        @Override
        public void update(float dt) {
            // path.update advances by dt and writes the position into v.x and v.y, and a heading
            // in radians into v.z, which is turned into degrees for setRotation.
            path.update(dt, v);
            getActor().setPosition(v.x, v.y);
            getActor().setRotation(v.z * 180 / (float) Math.PI);
        }
    }
}

/*
 * Runs one airplane level as a scene2d Group. setup builds the emitter, the player plane with its
 * PathLine, and the base actor. act then drives each unpaused frame: it steps the DynamicSystem,
 * lets the emitter add at most one enemy, tests player missiles against enemies and enemy bullets
 * against the plane and base, and sweeps out enemies flagged gone, charging their basePower to the
 * base. State leaves Running once, for Won or Failed, and only onRevive sets it back. Hub messages
 * handle pausing, revives and buffs, and info fills the Bundle that the pause and result screens
 * show. setup must run before the first act, because the listener and the per-frame checks use the
 * objects it creates.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterData;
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
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.XKillCounter;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.List;

import net.misalix.hub.Hub;

/**
 * One airplane level. The plane on the right lobs missiles to the left along its PathLine while a
 * finger is down; enemies come from the left toward the base at BASE_X. The level is won when the
 * emitter is done and no enemy is left, and lost when the base or the plane has no HP left.
 */
public class PlaygroundAir extends Group implements Hub.Listener<MessageChannels.Message> {
    /**
     * Running is the only state in which act runs the level logic; Won and Failed are each entered
     * once, and only onRevive returns to Running.
     */
    public enum State { Running, Won, Failed }

    /**
     * Enemy bullets that reach the floor at or to the right of this x hurt the base instead of
     * vanishing harmlessly.
     */
    static final float BASE_X = 760;
    /**
     * The range that heightAlphaToY maps alpha 0..1 onto.
     */
    static final float Y_MIN = 200, Y_MAX = 400;

    StarEvaluateData starEvaluateData;
    PlayerBehavior playerBehavior;
    Health baseHealth;
    EnemyStatistics es;
    ComponentActor base;
    PathLine pathLine;
    EnemyEmitterA emitter;
    ComboCounter comboCounter;
    /**
     * Enemies and the plane are drawn through this group's polygon batch; missiles are kept out of
     * it (see addBullet).
     */
    final PolyGroup polyGroup = new PolyGroup();
    final Collector collector = new Collector();
    final XKillCounter xKill = new XKillCounter();
    final DynamicSystem dynamicSystem = new DynamicSystem();
    /**
     * Enemies still alive in spawn order. An entry leaves either through kill or through the gone
     * sweep in act, and each of these removes it, so it is never handled twice.
     */
    final Array<EnemyBehavior> enemies = new Array<EnemyBehavior>();
    /**
     * Player missiles. checkMissiles removes one when it hits, falls below the floor or passes x
     * -50.
     */
    final Array<ComponentActor> bullets = new Array<ComponentActor>();
    /**
     * Enemy bullets. Unlike missiles, their DynamicComponent is also registered with
     * dynamicSystem, which act updates each frame.
     */
    final Array<ComponentActor> enemyBullets = new Array<ComponentActor>();
    /**
     * Scratch rectangle returned by hitRect. Every call overwrites it, so a result must be used
     * before the next call.
     */
    final Rectangle rect = new Rectangle();
    State state = State.Running;
    /**
     * Set by on_enter and UI_PAUSE, cleared by UI_RESUME and revive option 1; while it is true act
     * returns before anything runs.
     */
    boolean paused;
    /**
     * Set by revive option 0 so that act asks the emitter for no enemies; revive option 1 clears
     * it.
     */
    boolean stopSpawn;
    /**
     * Level number from setup. It selects the CSV, the combo time, the buff strengths and endless
     * mode.
     */
    int glv;

    public PlaygroundAir(OrthographicCamera camera) {
        // The group has no stage yet while the screen builds the level.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The action runs on the group's first act, which is not paused yet, and returns
                // true so it is removed after one run.
                on_enter();
                return true;
            }
        });
    }

    /**
     * Subscribes only when a StickScreen exists. receiveMessage is the only place that clears
     * paused, so the level waits for a hub message before anything else runs.
     */
    void on_enter() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null)
            ss.getHub().subscribe(this, MessageChannels.GET_PAUSE_PARAMETER, MessageChannels.LEVEL_REVIVE, MessageChannels.BUF_ORDER_i,
                    MessageChannels.BUF_ICE_END, MessageChannels.BUF_STIMULANT_END, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
        // channel 9 starts the level once the star goals have been shown
        paused = true;
    }

    /**
     * Must run before the group acts. It loads the level rows from the CSV named by
     * AbstractEnemyEmitter.makeLvCSV, gives them all to the emitter, and builds the player and the
     * base from row 0.
     */
    PlaygroundAir setup(int glv) {
        this.glv = glv;
        List<EnemyOrderItem> orderItems = Helper.loadCSV(EnemyOrderItem.class, AbstractEnemyEmitter.makeLvCSV(glv));
        emitter = new EnemyEmitterA();
        emitter.setup(glv, orderItems);
        // Endless levels have no fixed total; other levels tell the statistics how many enemies
        // the emitter will produce.
        es = Levels.isEndlessLv(glv) ? new EnemyStatistics() : new EnemyStatistics(emitter.getTotalEnemyNumber());
        // comboT comes from the level's CSV row, with 5 when it is absent.
        comboCounter = new ComboCounter(PlatformDC.get().csv().getGlvObj(glv).getInt("comboT", 5));
        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        // Added first, so enemies and the plane draw beneath the path line, the base, and every
        // missile, bullet and effect added later.
        addActor(polyGroup);

        // row 0 is the player
        EnemyOrderItem row0 = orderItems.get(0);
        // The player row's DataSource also supplies the base's hp and character data below.
        DataSource ds = row0.toDataSource();
        playerBehavior = new PlayerBehavior(ds);
        playerBehavior.setup(glv);
        // Only x is set from the row here.
        playerBehavior.getActor().setX(row0.getBornX());
        polyGroup.addActor(playerBehavior.getActor());
        pathLine = new PathLine();
        addActor(pathLine);
        playerBehavior.setPathLine(pathLine);

        // The base's hp comes from the player row's baseHp, with 5 when it is absent. The HUD and
        // info read this Health.
        baseHealth = new Health(ds.getInt("baseHp", 5));
        base = Objects.getCA();
        base.addComponent(baseHealth);
        base.addComponent(new ObjectPart<CharacterData>(ds.getCharacterData(), CharacterData.TAG));
        base.setPosition(BASE_X, Const.AIR_FLOOR);
        addActor(base);

        // The size makes the whole 800 by 480 area hit-testable, so a touch anywhere reaches the
        // listener below.
        setSize(800, 480);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false refuses the touch, so scene2d delivers no touchUp for it. Firing
                // never starts while paused, after the level has ended, or while the plane is
                // dead.
                if (paused || state != State.Running || !playerBehavior.health.isAlive())
                    return false;
                // Press and release arrive in order for one accepted touch, so release_fire always
                // follows a press_fire.
                pathLine.on_press();
                playerBehavior.press_fire();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // the missile takes the arc shown, so the line is reset only after firing
                playerBehavior.release_fire(pathLine);
                // Reset after release_fire has read the line's arc.
                pathLine.on_release();
            }
        });
        return this;
    }

    public static float heightAlphaToY(float alpha) {
        // Example: alpha 0.5 gives 200 + 0.5 * 200 = 300. Alpha 1.7 is clamped to 1 and gives 400.
        return Y_MIN + MathUtils.clamp(alpha, 0, 1) * (Y_MAX - Y_MIN);
    }

    public State getState() {
        return state;
    }

    public boolean showPlaySound() {
        // True only while the level is running and not paused.
        return state == State.Running && !paused;
    }

    /**
     * The missile must carry a BulletBox, which checkMissiles reads every frame.
     */
    void addBullet(ComponentActor missile) {
        // straight into the group: the missile draws itself, a PolyGroup would skip its draw
        bullets.add(missile);
        addActor(missile);
    }

    /**
     * The bullet must carry both a BulletBox and a DynamicComponent; dynamicSystem receives the
     * latter.
     */
    void addEnemyBullet(ComponentActor bullet) {
        enemyBullets.add(bullet);
        dynamicSystem.addComponent(bullet.getComponentByType(DynamicComponent.class));
        addActor(bullet);
    }

    @Override
    public void act(float delta) {
        // While paused nothing runs, not even the group's actions, so a scheduled failed screen
        // waits as well.
        if (paused)
            return;
        // Actions and children keep acting after Won or Failed; only the level logic below stops.
        super.act(delta);
        if (state != State.Running)
            return;
        // Play time is counted only while the level runs unpaused.
        starEvaluateData.updateValue(StarEvaluateData.ADD_USED_TIME, delta);
        dynamicSystem.update(delta);
        // At most one new enemy per frame. The emitter is not asked at all while 16 are alive or
        // spawning is stopped.
        if (!stopSpawn && enemies.size < 16) {
            ComponentActor actor = emitter.tryAddEnemy(delta);
            if (actor != null) {
                EnemyBehavior e = actor.getComponentByType(EnemyBehavior.class);
                // The enemy gets a reference back to this level.
                e.pg = this;
                enemies.add(e);
                polyGroup.addActor(actor);
                // The statistics receive the count after the enemy has been added.
                es.onAddEnemy(enemies.size);
            }
        }
        // Missiles are checked before gone enemies are swept, so an enemy killed this frame never
        // reaches the sweep.
        checkMissiles();
        checkEnemyBullets();
        // Iterates backward so removeIndex does not skip the next entry.
        for (int j = enemies.size; j-- > 0; ) {
            EnemyBehavior e = enemies.get(j);
            if (e.gone) {
                enemies.removeIndex(j);
                es.onEnemyOut(enemies.size);
                ComponentActor a = e.getActor();
                a.destroy();
                a.remove();
                // An enemy that got through costs the base its basePower, and hurt may fail the
                // level here.
                hurt(baseHealth, e.basePower);
            }
        }
        comboCounter.update(delta, starEvaluateData);
        // State is checked again because hurt may have set Failed this frame. A win needs an
        // exhausted emitter and no enemy left.
        if (state == State.Running && !emitter.hasEnemy() && enemies.size == 0)
            show_win(0.8f);
    }

    /**
     * A missile hurts every enemy it overlaps in the same frame and is then removed. An enemy
     * whose hurt call returns true is removed through kill.
     */
    void checkMissiles() {
        for (int i = bullets.size; i-- > 0; ) {
            ComponentActor m = bullets.get(i);
            BulletBox box = m.getComponentByType(BulletBox.class);
            boolean hit = false;
            for (int j = enemies.size; j-- > 0; ) {
                EnemyBehavior e = enemies.get(j);
                if (box.isOverlap(hitRect(e.getActor()))) {
                    hit = true;
                    if (e.hurt(box.getPower())) {
                        // Kills by one missile accumulate in xKill and are flushed into the star
                        // data when that missile is removed, so a multi-kill is reported together.
                        xKill.add();
                        kill(j);
                    }
                }
            }
            // Missiles end on a hit, below the floor, or past x -50 on the left.
            if (hit || m.getY() < Const.AIR_FLOOR || m.getX() < -50) {
                bullets.removeIndex(i);
                crash(m);
                xKill.flush(starEvaluateData);
            }
        }
    }

    /**
     * Each bullet can hurt at most one target per frame: the living plane first, otherwise the
     * base if it lands at or right of BASE_X.
     */
    void checkEnemyBullets() {
        ComponentActor plane = playerBehavior.getActor();
        for (int i = enemyBullets.size; i-- > 0; ) {
            ComponentActor b = enemyBullets.get(i);
            BulletBox box = b.getComponentByType(BulletBox.class);
            // A dead plane takes no bullet hits, so its bullets fall through to the base check and
            // the bounds.
            boolean hit = playerBehavior.health.isAlive() && box.isOverlap(hitRect(plane));
            if (hit)
                hurt(playerBehavior.health, box.getPower());
            else if (b.getY() <= Const.AIR_FLOOR && b.getX() >= BASE_X)
                hurt(baseHealth, box.getPower());
            // A bullet is removed once it hits, lands, or leaves x -50..850 or rises above y 530.
            if (hit || b.getY() <= Const.AIR_FLOOR || b.getX() < -50 || b.getX() > 850 || b.getY() > 530) {
                enemyBullets.removeIndex(i);
                // Enemy bullets end through start_crash, unlike missiles, which go through crash.
                box.start_crash();
            }
        }
    }

    /**
     * The actor's position plus its hit box offset, with the box's size. The actor must carry a
     * HitBoxComponent under Subsystem.HIT.
     */
    Rectangle hitRect(ComponentActor a) {
        HitBoxComponent hb = (HitBoxComponent) a.getComponent(Subsystem.HIT);
        return rect.set(a.getX() + hb.offX, a.getY() + hb.offY, hb.width, hb.height);
    }

    /**
     * Missiles are anonymous ComponentActor subclasses: they explode as a separate effect and never
     * go back into the shared actor pool, as BulletBox.start_crash would put them.
     */
    void crash(ComponentActor missile) {
        // The effect name is split at ':' into the two arguments of EffectUtils.play, so it must
        // contain a ':'.
        String[] effect = playerBehavior.bulletConfig.getEffectName().split(":");
        Actor a = EffectUtils.play(effect[0], effect[1]);
        a.setPosition(missile.getX(), missile.getY());
        addActor(a);
        missile.destroy();
        missile.remove();
    }

    /**
     * Removes index j directly, so callers iterating backward stay valid. The statistics get the
     * kill and the new count before the enemy runs on_die.
     */
    void kill(int j) {
        EnemyBehavior e = enemies.removeIndex(j);
        collector.collect(this, e.getActor());
        comboCounter.add(starEvaluateData);
        es.onKilledEnemy();
        es.onEnemyOut(enemies.size);
        e.on_die();
    }

    void hurt(Health health, int power) {
        int hp = health.getHp();
        health.addHP(-power);
        // Only hp actually lost counts. Example: hp 5 and power 2 leave 3, which flushes the combo
        // and adds 2 to ADD_HURT; if hp stays at 5, neither happens.
        if (health.getHp() < hp) {
            comboCounter.flush(starEvaluateData);
            starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, hp - health.getHp());
            if (health == baseHealth) {
                Helper.trySendHpUpdate(baseHealth);
                S.play(Assets.S_LOSEPOINT);
            }
        }
        // the plane's own death reaches onFailed through PlayerBehavior.onDie
        if (!health.isAlive())
            onFailed(1.2f);
    }

    /**
     * Sets Won at once so act stops its logic, and passes the delay on to CommonScreen.showWin.
     */
    void show_win(float delay) {
        state = State.Won;
        S.stop(Assets.S_HELICOPTERPLAYER);
        starEvaluateData.updateValue(StarEvaluateData.SET_COMPLETE, null);
        CommonScreen.showWin(this, glv, starEvaluateData, info(PlatformDC.get().getBundle()), delay);
    }

    /**
     * Acts once per Running stretch; later calls return early until a revive sets Running again.
     * The failed screen is scheduled as an action, so it waits while paused.
     */
    public void onFailed(float delay) {
        if (state != State.Running)
            return;
        state = State.Failed;
        S.stop(Assets.S_HELICOPTERPLAYER);
        addAction(Actions.delay(delay, Actions.run(() -> CommonScreen.showFailed(glv, es.getKilled()))));
    }

    /**
     * Option 0 only stops spawning. Option 1 restores the plane, adds a shield, resets its
     * skeleton and resumes. Other values do nothing.
     */
    void onRevive(int i) {
        if (i == 0) {
            stopSpawn = true;
        } else if (i == 1) {
            ComponentActor plane = playerBehavior.getActor();
            Revive.reviveHealth(playerBehavior.health);
            // The base is revived only when it is dead; a living base keeps its current hp.
            if (!baseHealth.isAlive())
                Revive.reviveHealth(baseHealth);
            Revive.addShield(plane);
            Revive.resetSkeleton(plane);
            state = State.Running;
            paused = false;
            stopSpawn = false;
            S.play(Assets.S_REBORN);
            starEvaluateData.updateValue(StarEvaluateData.USE_REVIVE, null);
            comboCounter.flush(starEvaluateData);
        }
    }

    /**
     * Ids other than the five buffs return before USE_BUF is recorded.
     */
    void invoke_buf(int id) {
        ComponentActor plane = playerBehavior.getActor();
        switch (id) {
            // Clears every enemy bullet, then hurts only enemies whose x lies in 0..800. Kills go
            // through kill while the loop runs backward.
            case Const.BUF_ID_BOMB:
                for (int i = enemyBullets.size; i-- > 0; )
                    enemyBullets.get(i).getComponentByType(BulletBox.class).start_crash();
                enemyBullets.clear();
                for (int j = enemies.size; j-- > 0; ) {
                    ComponentActor a = enemies.get(j).getActor();
                    if (a.getX() < 0 || a.getX() > 800)
                        continue;
                    Actor bomb = EffectUtils.play("BufBomb", "animation");
                    bomb.setPosition(a.getX(), a.getY());
                    addActor(bomb);
                    if (enemies.get(j).hurt(Const.getBombPower(glv)))
                        kill(j);
                }
                break;
            case Const.BUF_ID_ICE:
                // The plane carries the Ice buf. Each current enemy's ice effect is registered
                // with the screen so that BUF_ICE_END can clear it.
                BufList.obtain(plane).addBuf(new Buf.Ice(Const.getPersistentTime(Const.BUF_ID_ICE, glv)));
                for (EnemyBehavior e : enemies)
                    StickScreen.tryGet().addIceEffect(BufList.start_buf_ice(e.getActor()));
                BufList.start_buf_ice();
                break;
            case Const.BUF_ID_HEAL:
                // the HUD bar is the base's
                BufList.obtain(base).addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
                Helper.trySendHpUpdate(baseHealth);
                break;
            case Const.BUF_ID_SHIELD:
                BufList.obtain(plane).addBuf(new Buf.Shield(Const.getPersistentTime(Const.BUF_ID_SHIELD, glv)));
                BufList.obtain(base).addBuf(new Buf.Shield(Const.getPersistentTime(Const.BUF_ID_SHIELD, glv)));
                break;
            case Const.BUF_ID_STIMULANT:
                BufList.obtain(plane).addBuf(new Buf.Stimulant(Const.getPersistentTime(Const.BUF_ID_STIMULANT, glv)));
                // Power becomes power * K + B. For example, 10 with K 1.5 and B 2 gives (int) 15.0
                // + 2 = 17. BUF_STIMULANT_END restores the data source power, so repeated
                // stimulants compound until then.
                playerBehavior.data.power = (int) (playerBehavior.data.power * Const.getStimulantPowerK(glv))
                        + Const.getStimulantPowerB(glv);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(StarEvaluateData.USE_BUF, id);
    }

    /**
     * Endless levels report kills as the score. Other levels report base hp, clamped at zero,
     * against its max.
     */
    Bundle info(Bundle bundle) {
        if (Levels.isEndlessLv(glv)) {
            bundle.put(Const.ENDLESS_SCORE, "" + es.getKilled());
        } else {
            bundle.put("current", Math.max(0, baseHealth.getHp()));
            bundle.put("max", baseHealth.getMax());
            bundle.put("icon", "iFlag");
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
                invoke_buf(message.i);
                return true;
            case MessageChannels.UI_PAUSE:
                paused = true;
                return true;
            case MessageChannels.UI_RESUME:
                paused = false;
                return true;
            case MessageChannels.BUF_ICE_END:
                for (EnemyBehavior e : enemies)
                    BufList.end_buf_ice(e.getActor());
                BufList.end_buf_ice();
                StickScreen.tryGet().clearIceEffect();
                return true;
            case MessageChannels.BUF_STIMULANT_END:
                // Restores the base power from the player's data source, defaulting to 1.
                playerBehavior.data.power = playerBehavior.dataSource.getInt("power", 1);
                return true;
            case MessageChannels.GET_PAUSE_PARAMETER:
                // Fills the bundle only when the message carries none or already carries a Bundle;
                // any other object is left untouched.
                if (message.object == null || message.object instanceof Bundle)
                    message.object = info(message.object == null ? PlatformDC.get().getBundle() : (Bundle) message.object);
                return true;
            default:
                return false;
        }
    }
}

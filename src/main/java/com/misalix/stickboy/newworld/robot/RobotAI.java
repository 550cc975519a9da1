/*
 * Drives an enemy robot from a stack of behavior-tree components that is rebuilt each tick. behave
 * checks life and player state first. It then lets a pending defense, scheduled by HurtCount, push
 * a defensive worker. Otherwise, when the stack is empty, it pushes a near, mid or far behavior
 * chosen from the robot-to-player x distance. The worker components built in makeAI are shared
 * through the workers map, so the same instance can be pushed many times. Because of that,
 * tryReset cancels an instance before it is reused. BulletSensor and the Spine animation listener
 * can clear the stack at any moment and replace it with defense start or end workers.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.utils.Selector;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.ArrayQueue;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

/**
 * Rushes toward the player (-x direction), then fights.
 */
public class RobotAI implements BehaviorComponent {
    /**
     * Source of the actor, hit box, speeds, health and config; it must be set through init before
     * any other method runs.
     */
    RobotBehavior robot;

    /**
     * Must be assigned before behave or determineStep run, since both dereference it.
     */
    PlayerBehavior player;

    DataSource dataSource;

    SpineData spineData;

    SkeletonComponent skeletonComponent;

    /**
     * Used as a stack: add pushes, peek reads the top, pop removes it, and only the top is ticked.
     */
    Array<BehaviorComponent> bcs = new Array<BehaviorComponent>(2);
    BehaviorComponent near, mid, far;
    /**
     * The top component ticked most recently; takeDefense compares it with the IDLE worker.
     */
    BehaviorComponent last_behavior;
    BulletSensor bulletSensor = new BulletSensor();
    boolean interruptible = true;
    int int_level = 1;

    /**
     * Step codes (NEAR/MID/FAR) and worker keys live in separate spaces, so equal numbers in
     * different groups never clash.
     */
    static final int INT_LEVEL_DEFENSE = 10, INT_LEVEL_ACT = 11, INT_LEVEL_IDLE = 12;
    static final int NEAR = 1, MID = 2, FAR = 3;
    static final int RUSH = 1, LIFT = 2, FIRE = 3;
    static final int IDLE = 6, START_DEFENSE = 4, END_DEFENSE = 5;
    static final int IDLE_DEFENSE = 7;
    static final int MOVE = 8, MOVE_SHAKE = 9, MOVE_FIX = 10;
    static final int DRAWBACK_DEFENSE = 11;

    /**
     * Worker keys map to shared component instances that are built once in makeAI and then reused
     * by AttackAction, MidAction and the defense logic.
     */
    Map<Integer, BehaviorComponent> workers = new HashMap<Integer, BehaviorComponent>(4);
    /**
     * Defaults hold for four ascending x distances, and init can replace them from the distSeg
     * setting.
     */
    float[] prob_seg = {100, 200, 400, 450};    // distance thresholds used to pick near / mid / far
    /**
     * Null unless initDefenseParameters ran with defense enabled; addHurtItem skips recording
     * while it is null.
     */
    HurtCount hc;
    DefenseParameter dp;
    /**
     * Flags of the latest hurt burst; zero means nothing is pending, and try_switch_behavior
     * resets it after the delay.
     */
    int pendingDefense = 0;
    /**
     * Countdown in seconds that do_defense reloads from dp.switch_delay; the initial 0.3 applies
     * only if the countdown runs before any reload.
     */
    float switch_delay = 0.3f;
    /**
     * Counts calls to robot_die so the death hook fires once.
     */
    int die = 0;

    /**
     * Caches the robot's data sources and skeleton component, optionally overrides the distance
     * thresholds, then sets up the bullet sensor; it must run before makeAI, which reads these
     * fields.
     */
    RobotAI init(RobotBehavior robot) {
        this.robot = robot;
        this.spineData = robot.getSpineData();
        this.dataSource = robot.dataSource;
        skeletonComponent = CharacterBehavior.getSkeletonComponent(robot.getActor());

        String distSeg = dataSource.getString("distSeg", null);
        if (distSeg != null) {
            // For example, "100,200,400,450" yields four thresholds; any other count throws, and a
            // non-numeric part makes Float.valueOf throw NumberFormatException.
            String[] parts = distSeg.split(",");
            if (parts == null || parts.length != 4)
                throw new IllegalArgumentException("distSeg needs 4 ints in string map");
            for (int i = 0; i < parts.length; i++) {
                prob_seg[i] = Float.valueOf(parts[i]);
            }
        }
        return initBulletSensor();
    }

    RobotAI initBulletSensor() {
        bulletSensor.dx = robot.getHitX() - 80;
        bulletSensor.dy = robot.getHitHeight() + 60;
        // The setting is in milliseconds, so the default 100 becomes 0.1 seconds.
        bulletSensor.detect_period = dataSource.getInt("detectPeriod", 100) / 1000f;

        bulletSensor.dx = 60;
        bulletSensor.dy = 90;
        return this;
    }

    /**
     * Records a hurt for the defense counter. The time must be in System.currentTimeMillis units,
     * because HurtCount.check measures age against that clock.
     */
    public void addHurtItem(long time, int flags) {
        if (hc != null) {
            hc.addHurt(time, flags);
        }
    }

    /**
     * Scans the player's bullets around the robot; any bullet in a danger zone can trigger a
     * defense start, and a scan that finds no dangerous bullet can end it.
     */
    class BulletSensor {
        float dx, dy; // Y always above robot
        float detect_elapsed, detect_period;
        float urgency;

        /**
         * Two zones, both only to the left (lower x) of a reference point. For example, with dx
         * 60, dy 90, height 100 and the robot at (500,0), a bullet at (540,150) is in the up zone
         * because 540 < 560 and 150 <= 190, while one at (450,50) is in the front zone.
         */
        boolean isDanger(float x, float y) {
            boolean up, front;
            up = front = false;

            ComponentActor r = robot.getActor();
            float h = robot.getHitHeight();

            if (x < r.getX() + dx && y <= r.getY() + h + dy) {
                up = true;
            }
            if (x < r.getX() && y > r.getY() && y < r.getY() + h) {
                front = true;
            }

            return up || front;
        }

        /**
         * Detection runs on every call, whatever the value of dt.
         */
        void update_detect(float dt) {
            do_detect();
        }

        /**
         * Ratio of hit height to the bullet's height above the robot, with the gap floored at 0.1.
         * For example, height 100 with a bullet 150 above gives 0.67, and one 200 above gives 0.5;
         * a bullet level with or below the robot gives 1000.
         */
        float calculateUrgency(ComponentActor a) {
            ComponentActor e = robot.getActor();
            float dist_y = (float) Math.max(0.1, a.getY() - e.getY());
            return robot.getHitHeight() / dist_y;
        }

        void notifyDanger(float urgency) {

            // With the numbers above, only the 0.67 case starts a defense.
            if (urgency > .6f) {
                makeDefense();
            }
        }

        /**
         * Each bullet in a danger zone may start a defense; the defense ends only when no bullet
         * is in either zone.
         */
        void do_detect() {
            // With no playground or an empty bullet list the method returns before the end check,
            // so those calls leave an active defense start in place.
            PlaygroundRobot pg = robot.getPg();
            if (pg == null) return;
            Array<ComponentActor> bullets = pg.bulletsP;
            if (bullets.size == 0) return;

            boolean any_danger = false;
            for (ComponentActor a : bullets) {
                boolean danger = isDanger(a.getX(), a.getY());
                if (danger) {
                    any_danger = true;
                    float urgency = calculateUrgency(a);
                    notifyDanger(urgency);
                }
            }
            if (!any_danger) {
                setDefenseEnd();
            }
        }
    }

    float moveSpeed() {
        return robot.moveSpeed();
    }

    float rushSpeed() {
        return robot.rushSpeed();
    }

    /**
     * Builds a looping walk toward -x with the given animation key: a step that restarts the
     * looping animation, then the move wrapped by makeTimer using moveTime and moveTime2 in
     * seconds, all inside an Act.
     */
    BehaviorComponent wrapMove(String key_move) {
        ComponentActor actor = robot.getActor();
        String name_move = spineData.s(key_move);
        Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(name_move);
        // Negated so the robot advances toward lower x, where the player is.
        float speed = -moveSpeed();
        float time = dataSource.getInt("moveTime", 2000) / 1000f;
        float time2 = dataSource.getInt("moveTime2", -1) / 1000f;
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent timed = makeTimer(move, time, time2);

        BehaviorComponent move0 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // The animation step returns Success at once, so in each pass the timed move does the real
        // work.
        SequenceRepeat seq = new SequenceRepeat(move0, timed);

        return new Act(seq, animation);
    }

    BehaviorComponent wrapMove() {
        return wrapMove("move");
    }

    /**
     * Same shape as wrapMove, but uses the rush animation, rushSpeed and the rushTime/rushTime2
     * settings. With the defaults the timer gets 2.0 and -0.001 seconds, so makeTimer picks a
     * fixed Timer of 2 seconds.
     */
    BehaviorComponent wrapRush() {
        String name_rush = spineData.s("rush");
        Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(name_rush);
        float speed = -rushSpeed();
        float time = dataSource.getInt("rushTime", 2000) / 1000f;
        float time2 = dataSource.getInt("rushTime2", -1) / 1000f;
        BehaviorComponent move = new MoveBehavior(robot.getActor()).setVelocity(speed, 0);
        BehaviorComponent timed = makeTimer(move, time, time2);

        BehaviorComponent move0 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        SequenceRepeat seq = new SequenceRepeat(move0, timed);

        return new Act(seq, animation);
    }

    /**
     * Like wrapRush, but the timed move is wrapped in Repeat with -1.
     */
    BehaviorComponent wrapRush2() {
        String name_rush = spineData.s("rush");
        Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(name_rush);
        float speed = -rushSpeed();
        float time = dataSource.getInt("rushTime", 2000) / 1000f;
        float time2 = dataSource.getInt("rushTime2", -1) / 1000f;
        BehaviorComponent move = new MoveBehavior(robot.getActor()).setVelocity(speed, 0);
        BehaviorComponent timed = makeTimer(move, time, time2);

        BehaviorComponent move0 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        SequenceRepeat seq = new SequenceRepeat(move0, new Repeat(timed, -1));

        return new Act(seq, animation);
    }

    /**
     * Queues the looping idle animation behind whatever is playing on track 0 instead of cutting
     * it off, then succeeds at once.
     */
    BehaviorComponent idle() {
        String name_idle = spineData.s("idle");
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {

                AnimationState state = skeletonComponent.getAnimationState();
                state.addAnimation(0, name_idle, true, 0f);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
    }

    /**
     * A second time that is not above the first selects a fixed Timer. For example, (2.0, -0.001)
     * gives Timer(2.0), while (1.0, 1.5) gives RandomTimer(1.0, 1.5).
     */
    static BehaviorComponent makeTimer(BehaviorComponent bc, float time1, float time2) {
        if (time2 <= time1)
            return new Timer(bc, time1);
        else
            return new RandomTimer(bc, time1, time2);
    }

    /**
     * Same rule as makeTimer, but with a delay and no wrapped component.
     */
    static BehaviorComponent wrapDelay(float time1, float time2) {
        return time2 <= time1 ? new NoopTime(time1) : new RandomDelay(time1, time2);
    }

    /**
     * Starts the named animation looping, then waits for its full duration plus the delay. With
     * the default delay settings of 1 and -1 ms and a 0.8 second clip, the bounds are 0.801 and
     * 0.799, so a fixed NoopTime of 0.801 seconds is used.
     */
    BehaviorComponent makeAction(final String name_key, float delay, float delay2) {
        Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(name_key));
        BehaviorComponent a = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        float play_time = animation.getDuration();
        // Adding the clip length keeps the wait from ending before one full play of the animation.
        BehaviorComponent d = wrapDelay(delay + play_time, delay2 + play_time);
        return new SequenceRepeat(a, d);
    }

    /**
     * Like makeAction, but during the wait the actor also moves toward -x at move speed. The fully
     * qualified MoveBehavior is the class from the newworld package, not the inner class declared
     * below.
     */
    BehaviorComponent makeMove(final String name_key, float delay, float delay2) {
        Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(name_key));
        BehaviorComponent a = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, animation, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        float play_time = animation.getDuration();
        BehaviorComponent d = wrapDelay(delay + play_time, delay2 + play_time);
        float speed = -moveSpeed();
        BehaviorComponent move = new com.misalix.stickboy.newworld.MoveBehavior(robot.getActor()).setVelocity(speed, 0);

        // The delay and the move run side by side inside ParallelSelector1.
        BehaviorComponent d1 = new ParallelSelector1(d, move);
        return new SequenceRepeat(a, d1);
    }

    /**
     * Plays the named animation once, with looping idle queued behind it, so the robot returns to
     * idle without another step; the wait still covers the clip length plus the delay.
     */
    BehaviorComponent makeAction2(final String name_key, float delay, float delay2) {
        Animation animation = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(name_key));
        BehaviorComponent a = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, animation, false);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0f);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        float play_time = animation.getDuration();
        BehaviorComponent d = wrapDelay(delay + play_time, delay2 + play_time);
        return new SequenceRepeat(a, d);
    }

    /**
     * Switches track 0 to looping idle and succeeds at once. behave pushes this worker when the
     * player is dead.
     */
    BehaviorComponent makeIdle() {
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Plays looping idleDefense, then waits: random between the bounds when time1 < time2,
     * otherwise a fixed time1. makeAI passes 1 and 1.5, which gives RandomDelay(1, 1.5).
     */
    BehaviorComponent makeIdleDefense(float time1, float time2) {
        BehaviorComponent d;
        if (time1 < time2) {
            d = new RandomDelay(time1, time2);
        } else {
            d = new NoopTime(time1);
        }
        BehaviorComponent start = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idleDefense"), true);
                return ReturnCode.Success;
            }
        };
        return new SequenceRepeat(start, d);
    }

    /**
     * When defenseEnabled is 0, hc and dp stay null, and both hurt recording and
     * try_switch_behavior then do nothing. Non-positive settings keep the DefenseParameter
     * defaults, except defenseProb, which is always copied and defaults to 0.
     */
    void initDefenseParameters() {
        if (dataSource.getInt("defenseEnabled", 1) == 0) return;

        this.hc = new HurtCount();
        this.dp = new DefenseParameter();
        int i = dataSource.getInt("defenseT", -1);
        if (i > 0) dp.defense_time_interval = i;
        i = dataSource.getInt("defenseMinCount", -1);
        if (i > 0) dp.defense_count = i;
        i = dataSource.getInt("defenseProb", 0);
        dp.defense_prob = i;
        i = dataSource.getInt("defenseSwitchDelay", -1);
        // The setting is in milliseconds and stored in seconds; for example, 400 becomes 0.4.
        if (i > 0) dp.switch_delay = i / 1000f;
    }

    /**
     * Builds every worker and the near, mid and far steps, registers the animation listener, and
     * returns this as the root behavior. Workers must be in the map before MidAction and
     * AttackAction are built, because their constructors read from workers.
     */
    BehaviorComponent makeAI() {
        initDefenseParameters();

        // Delay settings are milliseconds; the defaults of 1 and -1 become 0.001 and -0.001
        // seconds, which gives a fixed delay.
        workers.put(FIRE, makeAction2("fire",
        		dataSource.getInt("fireDelay",1)/1000f,
        		dataSource.getInt("fireDelay2",-1)/1000f));

        workers.put(RUSH, wrapRush());

        workers.put(IDLE, makeIdle());

        workers.put(MOVE,
        		makeMove("move",
        			dataSource.getInt("moveDelay",1)/1000f,
        			dataSource.getInt("moveDelay2",-1)/1000f));

        workers.put(IDLE_DEFENSE, makeIdleDefense(1, 1.5f));

        workers.put(MOVE_FIX,
        		makeMove("moveFix",
        			dataSource.getInt("moveFixDelay",1)/1000f,
        			dataSource.getInt("moveFixDelay2",-1)/1000f));

        workers.put(MOVE_SHAKE,
        		makeMove("moveShake",
        			dataSource.getInt("moveShakeDelay",1)/1000f,
        			dataSource.getInt("moveShakeDelay2",-1)/1000f));

        // Both defense ends only change the animation and succeed in the same tick, so whatever is
        // under them on the stack runs next.
        BehaviorComponent defenseStart = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        workers.put(START_DEFENSE, defenseStart);

        BehaviorComponent defenseEnd = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Queued rather than set, so defenseEnd plays after the current clip, followed by
                // looping idle.
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0f);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0f);
                return ReturnCode.Success;
            }
        };
        workers.put(END_DEFENSE, defenseEnd);


        BehaviorComponent defenseStart2 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        // A full defense cycle that start, hold for a random 1.5 to 2.5 seconds, end, then pause
        // 0.77 seconds.
        BehaviorComponent drawbackSense = new RandomDelay(1.5f, 2.5f);
        BehaviorComponent defenseEnd2 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0f);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0f);
                return ReturnCode.Success;
            }
        };
        BehaviorComponent nextShot = new NoopTime(0.77f);
        BehaviorComponent level3Defense = new SequenceRepeat(defenseStart2
                , drawbackSense, defenseEnd2, nextShot);
        workers.put(DRAWBACK_DEFENSE, level3Defense);
        // The far step is the shared rush worker itself, so its state is shared with MidAction's
        // rush choice.
        far = workers.get(RUSH);
        mid = new MidAction();
        near = new AttackAction();

        // Finishing the defense-end animation drops all queued behaviors.
        skeletonComponent.getAnimationState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                // Reads the entry now current on the completed track and skips the check when it
                // or its animation is null.
                AnimationState.TrackEntry te = skeletonComponent.getAnimationState().getCurrent(trackIndex);
                if (te == null || te.getAnimation() == null) {
                    return;
                }
                Animation animation = te.getAnimation();
                String aname = animation.getName();
                if (aname.equals(spineData.s("defenseEnd"))) {
                    bcs.clear();
                }
            }
        });

        return this;
    }

    /**
     * Order matters. A dead robot short-circuits everything. A dead player parks the robot in
     * idle. Otherwise a due pending defense is pushed, and an empty stack gets a fresh distance
     * step. Only the top of the stack is then ticked.
     */
    @Override
    public ReturnCode behave(float dt) {
        ReturnCode rc = ReturnCode.Failure;
        if (!robot.health.isAlive()) {

            return robot_die();
        } else {
            if (!player.health.isAlive()) {
                // Pushes idle only when it is not already on top, so after the player dies the
                // stack does not grow each tick.
                if (bcs.size == 0 || bcs.peek() != workers.get(IDLE)) {
                    bcs.add(workers.get(IDLE));
                    // The idle worker runs once here and is never popped while the player stays
                    // dead, since this branch returns before the stack is ticked.
                    bcs.peek().behave(dt);
                    skeletonComponent.getSkeleton().setSlotsToSetupPose();
                }

                return ReturnCode.Success;
            } else {
                // A pending defense that comes due takes this tick even if takeDefense pushed
                // nothing, so a new distance step waits until the next tick.
                if (!try_switch_behavior(dt) && bcs.size == 0) {
                    switchStep(determineStep());
                }
            }

            if (bcs.size > 0) {
                last_behavior = bcs.peek();
                rc = bcs.peek().behave(dt);
                if (rc != ReturnCode.Running) {
                    // Any non-Running result finishes the component. The one now exposed is
                    // cancelled so that it restarts from its beginning rather than resuming.
                    bcs.pop();
                    if (bcs.size > 0)
                        tryReset(bcs.peek());
                }
            }
        }

        return rc;
    }

    /**
     * Calls the robot's death hook on the first call only, and reports Failure on every call.
     */
    ReturnCode robot_die() {
        if (die++ == 0) {
            robot.on_die_start();
        }
        return ReturnCode.Failure;
    }

    /**
     * Cancels the component when it supports cancellation and returns it unchanged, so it can be
     * pushed in one expression.
     */
    static BehaviorComponent tryReset(BehaviorComponent behaviorComponent) {
        if (behaviorComponent instanceof Cancelable) {
            ((Cancelable) behaviorComponent).cancel();
        }
        return behaviorComponent;
    }

    /**
     * Maps the x gap between robot and player to a step, with random blending between bands. With
     * the default thresholds, a gap below 100 gives NEAR and a gap from 200 to below 400 gives
     * MID. A gap of 150 gives percent 0.5, so MID or NEAR; a gap of 425 gives percent 0.5 between
     * FAR and MID; 450 and above gives FAR.
     */
    int determineStep() {
        int r = MID;
        Actor ra = robot.getActor();
        Actor pa = player.getActor();
        float dx = ra.getX() - pa.getX();
        if (dx < prob_seg[0]) {
            r = NEAR;
        } else if (dx < prob_seg[1]) {
            float percent = (dx - prob_seg[0]) / (prob_seg[1] - prob_seg[0]);
            // The chance of the farther step grows linearly across the band, from 0 at its lower
            // edge toward 1 at its upper edge.
            if (MathUtils.randomBoolean(percent)) {
                r = MID;
            } else {
                r = NEAR;
            }
        } else if (dx < prob_seg[2]) {
            r = MID;
        } else if (dx < prob_seg[3]) {
            float percent = (dx - prob_seg[2]) / (prob_seg[3] - prob_seg[2]);
            if (MathUtils.randomBoolean(percent))
                r = FAR;
            else
                r = MID;
        } else {
            r = FAR;
        }
        return r;
    }

    /**
     * Unknown step codes push nothing, and the caller then finds the stack still empty.
     */
    void switchStep(int step) {

        switch (step) {
            case NEAR:
                bcs.add(tryReset(near));
                break;
            case MID:
                bcs.add(tryReset(mid));
                break;
            case FAR:
                bcs.add(tryReset(far));
                break;
        }
    }

    /**
     * True when a random integer from 0 to 100 inclusive exceeds defense_prob. With the configured
     * default of 0 this holds for 100 of the 101 values, and with 50 it holds for 50 of them.
     */
    boolean isLuckEnoughToDefense() {
        int i = MathUtils.random(0, 100);
        return dp.defense_prob < i;
    }

    /**
     * Returns true once the countdown expires for a pending defense, whether or not a worker was
     * pushed. Before expiry, or with nothing pending, it returns false and leaves the stack alone.
     */
    boolean try_switch_behavior(float dt) {
        boolean result = false;
        if (dp != null && pendingDefense > 0) {
            if ((switch_delay -= dt) <= 0) {
                if (isLuckEnoughToDefense()) {
                    takeDefense(pendingDefense);
                }
                pendingDefense = 0;
                result = true;
            }
        }
        return result;
    }

    /**
     * Worker choices for takeDefense: idle_up when the last top was idle, move_front for flags 1,
     * and move_up for flags 2.
     */
    int idle_up[] = {IDLE_DEFENSE, MOVE_SHAKE, DRAWBACK_DEFENSE};
    int move_front[] = {MOVE_SHAKE, MOVE};
    int move_up[] = {IDLE_DEFENSE, MOVE_SHAKE, MOVE_FIX};

    /**
     * MathUtils.random(0, n - 1) is inclusive, so each listed worker can be picked. Flags other
     * than 1 or 2 push nothing unless the last behavior was idle.
     */
    void takeDefense(int flags) {
        if (last_behavior == workers.get(IDLE)) {
            bcs.add(workers.get(idle_up[MathUtils.random(0, idle_up.length - 1)]));
        } else if (flags == 0x01) {
            bcs.add(workers.get(move_front[MathUtils.random(0, move_front.length - 1)]));
        } else if (flags == 0x02) {
            bcs.add(workers.get(move_up[MathUtils.random(0, move_up.length - 1)]));
        }
    }

    /**
     * A danger wipes any queued plan and puts the defense start on top. If that start is already
     * on top the stack is left unchanged, so repeated dangers within one scan do not clear it
     * again.
     */
    void makeDefense() {
        BehaviorComponent b = workers.get(START_DEFENSE);

        if (bcs.size > 0) {
            if (bcs.peek() != b) {
                bcs.clear();
                bcs.add(b);
            }
        } else {
            bcs.add(b);
        }
    }

    /**
     * Ends a defense only while its start is on top, replacing the whole stack with the end
     * worker. In any other state the call does nothing.
     */
    void setDefenseEnd() {
        if (bcs.size > 0) {
            if (bcs.peek() == workers.get(START_DEFENSE)) {
                bcs.clear();
                bcs.add(workers.get(END_DEFENSE));
            }
        }
    }

    /**
     * Near-range step that draws one weighted action (fire, idle, move or shake), runs it until it
     * stops returning Running, then draws again on the next tick. Zero-weight settings remove an
     * action from the draw.
     */
    class AttackAction implements BehaviorComponent, Cancelable {
        AnimationSelector<BehaviorComponent> animations = new AnimationSelector<BehaviorComponent>();
        BehaviorComponent current;
        boolean need_select = true;

        AttackAction() {
            float t1 = dataSource.getInt("attackIdleTime",1)/1000f;
            float t2 = dataSource.getInt("attackIdleTime2",-1)/1000f;
            animations.setAnimations(
                    new RandomItem<BehaviorComponent>(
                    		dataSource.getInt("attackFireWeight",1),
                    		workers.get(FIRE)),
                    new RandomItem<BehaviorComponent>(
                    		dataSource.getInt("attackIdleWeight",1),
                    		makeAction("idle", t1,t2)),
                    new RandomItem<BehaviorComponent>(
                    		dataSource.getInt("attackMoveWeight",1),
                    		workers.get(MOVE)),
                    new RandomItem<BehaviorComponent>(
                    		dataSource.getInt("attackMoveShakeWeight",1),
                    		workers.get(MOVE_SHAKE)));
        }

        void selectAction(BehaviorComponent behaviorComponent) {
            need_select = false;
            current = behaviorComponent;
            // The chosen worker is shared, so it is cancelled before use and does not resume
            // halfway through an earlier run.
            tryReset(behaviorComponent);
        }

        @Override
        public ReturnCode behave(float dt) {
            if (need_select) {
                selectAction(animations.select());
            }
            ReturnCode rc = current.behave(dt);
            if (rc != ReturnCode.Running)
                need_select = true;
            return rc;
        }

        @Override
        public void cancel() {
            // Forces a fresh draw the next time this step runs.
            need_select = true;
        }
    }

    /** Behavior for the mid distance step: picks a move group or an idle group, then an action in it. */
    class MidAction implements BehaviorComponent, Cancelable {
        BehaviorComponent current_animation;
        final AnimationSelector<AnimationSelector<BehaviorComponent>> select_group = new AnimationSelector<AnimationSelector<BehaviorComponent>>();

        final AnimationSelector<BehaviorComponent> select_move = new AnimationSelector<BehaviorComponent>();
        final AnimationSelector<BehaviorComponent> select_idle = new AnimationSelector<BehaviorComponent>();
        boolean need_select = true;

        /**
         * A two-level draw: first the group by its weight, then an action inside that group by its
         * weight.
         */
        BehaviorComponent selectAction() {
            AnimationSelector<BehaviorComponent> selector = select_group.select();
            return selector.select();
        }

        void selectAction(BehaviorComponent behaviorComponent) {
            need_select = false;
            current_animation = behaviorComponent;
            tryReset(behaviorComponent);
        }

        /**
         * Move group holds rush, move, shake and fixed move from the workers map; idle group holds
         * two new makeAction sequences that use midIdleTime and midIdleTime2 in milliseconds.
         */
        MidAction() {
            select_move.setAnimations(
            		new RandomItem<BehaviorComponent>(
            				dataSource.getInt("midRushWeight",1),
            				workers.get(RUSH)),
                    new RandomItem<BehaviorComponent>(
            				dataSource.getInt("midMoveWeight",1),
            				workers.get(MOVE)),
                    new RandomItem<BehaviorComponent>(
            				dataSource.getInt("midMoveShakeWeight",1),
            				workers.get(MOVE_SHAKE)),
            		new RandomItem<BehaviorComponent>(
            				dataSource.getInt("midMoveFixWeight",1),
            				workers.get(MOVE_FIX))
            );

            float t1 = dataSource.getInt("midIdleTime",1)/1000f;
            float t2 = dataSource.getInt("midIdleTime2",-1)/1000f;
            select_idle.setAnimations(
                    new RandomItem<BehaviorComponent>(
                    		dataSource.getInt("midIdleWeight",1),
                    		makeAction("idle", t1,t2)),
            		new RandomItem<BehaviorComponent>(
                    		dataSource.getInt("midIdleDefenseWeight",1),
                    		makeAction("idleDefense", t1,t2)));
            select_group.setAnimations(
            		new RandomItem<AnimationSelector<BehaviorComponent>>(
            				dataSource.getInt("midSelMoveWeight",1),
            				select_move),
            		new RandomItem<AnimationSelector<BehaviorComponent>>(
            				dataSource.getInt("midSelIdleWeight",1),
            				select_idle));
        }

        BehaviorComponent select_idle() {
            return select_idle.select();
        }

        BehaviorComponent select_move() {
            return select_move.select();
        }

        @Override
        public ReturnCode behave(float dt) {
            if (need_select) {
                selectAction(selectAction());
            }
            ReturnCode rc = current_animation.behave(dt);
            if (rc != ReturnCode.Running)
                need_select = true;
            return rc;
        }

        @Override
        public void cancel() {
            need_select = true;
        }
    }

    /**
     * Pairs a payload with a draw weight; AnimationSelector drops weights of zero or below.
     */
    static class RandomItem<T> {
        float random_weight;
        T object;

        RandomItem(float weight, T object) {
            this.random_weight = weight;
            this.object = object;
        }
    }

    /**
     * Weighted picker over RandomItems. The shared Selector reads the item count and weights
     * through the SelectOp callbacks and returns an index into items.
     */
    static class AnimationSelector<T> implements Selector.SelectOp {
        final Array<RandomItem<T>> items = new Array<RandomItem<T>>();
        Selector selector = new Selector(this);

        @Override
        public int getSize() {
            return items.size;
        }

        @Override
        public float getWeight(int index) {
            return items.get(index).random_weight;
        }

        /**
         * Replaces all items, keeps only positive weights and resets the selector. If every weight
         * is zero the list is empty, and select then indexes an empty Array.
         */
        AnimationSelector setAnimations(RandomItem<T>... items) {
            this.items.clear();
            for (RandomItem<T> it : items) {
                if (it.random_weight > 0)
                    this.items.add(it);
            }
            selector.reset(this);
            return this;
        }

        /**
         * Appends without calling selector.reset, unlike setAnimations.
         */
        AnimationSelector addAnimation(RandomItem<T> item) {
            if (item.random_weight > 0)
                items.add(item);
            return this;
        }

        T select() {
            int index = Selector.select(this);
            return items.get(index).object;
        }
    }

    /**
     * Moves the actor along x by vx * dt on every tick and never finishes by itself; timers or
     * parallel siblings decide when it stops. For example, vx -200 with dt 0.016 moves it 3.2
     * units toward -x.
     */
    class MoveBehavior implements BehaviorComponent {

        float vx;
        Actor actor;

        public MoveBehavior(Actor actor) {
            this.actor = actor;
        }

        public Actor getActor() {
            return actor;
        }

        public void setActor(Actor actor) {
            this.actor = actor;
        }

        /**
         * Only vx is stored; vy is accepted and discarded.
         */
        public MoveBehavior setVelocity(float vx, float vy) {
            this.vx = vx;
            return this;
        }

        public float getVx() {
            return vx;
        }

        @Override
        public ReturnCode behave(float dt) {
            float x = actor.getX() + vx * dt;
            actor.setX(x);
            return ReturnCode.Running;
        }
    }

    /**
     * Wraps a behavior together with the animation it plays; ticking and cancelling are passed
     * straight to the wrapped component.
     */
    static class Act implements BehaviorComponent, Cancelable {
        BehaviorComponent component;
        Animation animation;

        Act(BehaviorComponent component, Animation animation) {
            this.component = component;
            this.animation = animation;
        }

        @Override
        public ReturnCode behave(float dt) {
            return component.behave(dt);
        }

        @Override
        public void cancel() {
            if (component instanceof Cancelable) {
                ((Cancelable) component).cancel();
            }
        }
    }

    /**
     * Defaults: two hurts within 4000 ms trigger a defense, the probability threshold is 50, and
     * the switch delay is 0.4 seconds; initDefenseParameters can override each.
     */
    static class DefenseParameter {
        int defense_count = 2;
        int defense_time_interval = 4000;
        int defense_prob = 50;

        float switch_delay = 0.4f;
    }

    /**
     * Counts recent hurts; enough hurts within the configured interval schedule a pending defense.
     */
    class HurtCount {
        ArrayQueue<HurtItem> queue = new ArrayQueue<HurtItem>();
        Pool<HurtItem> pool = new Pool<HurtItem>() {
            @Override
            protected HurtItem newObject() {
                return new HurtItem();
            }
        };

        /**
         * Hurt items are pooled, so a popped item is returned to the pool and reused on a later
         * obtain.
         */
        void addHurt(long time, int flags) {
            HurtItem hi = pool.obtain();
            hi.time = time;
            hi.data = flags;
            queue.push(hi);
            check(hi);
        }

        /**
         * Old entries are pruned only once the count reaches defense_count. Starting at index 0,
         * each entry older than the interval is popped and freed, and the walk stops at the first
         * recent one. For example, with count 2 and interval 4000, hurts at 0 and 3000 checked at
         * 3000 keep both and schedule a defense; a third hurt at 5000 first drops the one at 0.
         */
        void check(HurtItem latest) {
            long current = System.currentTimeMillis();
            if (queue.size() >= dp.defense_count) {
                while (queue.size() > 0) {
                    HurtItem hi = queue.get(0);
                    if (current - hi.time > dp.defense_time_interval) {
                        queue.pop();
                        pool.free(hi);
                    } else {
                        break;
                    }
                }
            }

            if (queue.size() >= dp.defense_count) {
                do_defense(latest);
            }
        }

        /**
         * Stores the latest hurt's flags as the pending kind and restarts the countdown, so a
         * later burst overrides an earlier one that has not run yet.
         */
        void do_defense(HurtItem latest) {
            pendingDefense = latest.data;
            switch_delay = dp.switch_delay;
        }
    }

    /**
     * One recorded hurt: the caller's flags in data and its millisecond time.
     */
    static class HurtItem {
        int data;
        long time;
    }
}

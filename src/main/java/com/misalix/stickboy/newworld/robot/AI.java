/*
 * Builds behavior trees that drive a robot enemy through its Spine skeleton and a MoveBehavior.
 * Each wrap helper returns a small subtree for one action. For moving and rushing, a setup node
 * switches the track-0 animation and returns Success, and a SequenceRepeat pairs it with a timed
 * MoveBehavior. make chains these into a repeating loop of locomotion, idle, a pause, an attack,
 * idle and another pause. makeAI puts that loop under a MonitorSelector, behind a death check and
 * a stand-and-attack sequence. All nodes share the one SkeletonComponent fetched from the robot's
 * actor, so each setAnimation replaces whatever the previous node started.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

@Deprecated
public class AI {
    static BehaviorComponent wrapMove(final RobotBehavior robot) {
        final ComponentActor actor = robot.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String moveAnimation = robot.map("move");
        // Negated, so a positive moveSpeed of 60 gives a velocity of -60 and moves the robot
        // toward smaller x.
        final int speedX = - robot.moveSpeed(); // 移动速度

        final float time = 2.0f;

        BehaviorComponent move = new MoveBehavior( actor).setVelocity( speedX, 0);

        BehaviorComponent timer = new Timer( move, time);

        BehaviorComponent setup = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                state.setAnimation(0, moveAnimation, true);
                // Resetting slots to the setup pose after switching animation keeps attachments
                // keyed by the previous animation from lingering in the new one.
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };


        // setup runs before timer, so the looping move animation is already playing while the
        // actor moves.
        return new SequenceRepeat( setup, timer);
    }

    static BehaviorComponent wrapRush(final RobotBehavior robot) {
        final ComponentActor actor = robot.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String rush = robot.map("rush");
        // Same shape as wrapMove, with the rush animation and the negated rushSpeed instead.
        final int speed = -robot.rushSpeed();// 冲刺速度

        final float time = 2.0f;

        BehaviorComponent move = new MoveBehavior( actor).setVelocity( speed, 0);
        BehaviorComponent timer = new Timer( move, time);

        BehaviorComponent setup = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeletonComponent.getAnimationState().setAnimation(0, rush, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        return new SequenceRepeat( setup, timer);
    }

    static BehaviorComponent wrapShield(final RobotBehavior robot) {
        final ComponentActor actor = robot.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String liftAnimation = robot.map("lift");
        final AnimationState state = skeletonComponent.getAnimationState();

        // Plays lift once and returns Success at once without waiting for the animation to end; in
        // make, the idle and delay nodes that follow give it time to finish.
        BehaviorComponent start = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, liftAnimation, false);
                return ReturnCode.Success;
            }
        };

        return start;
    }

    static BehaviorComponent wrapFire(final RobotBehavior robot) {
        final ComponentActor actor = robot.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String fireAnimation = robot.map("fire");

        // Same as wrapShield but with the fire animation.
        BehaviorComponent start = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                state.setAnimation(0, fireAnimation, false);
                return ReturnCode.Success;
            }
        };

        return start;
    }

    static BehaviorComponent idle(final RobotBehavior robot) {
        final ComponentActor actor = robot.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final String idleAnimation = robot.map("idle");

        BehaviorComponent idle = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                // addAnimation with delay 0 queues the looping idle behind the current track-0
                // entry, so a one-shot fire or lift plays to its end before idle starts.
                state.addAnimation(0, idleAnimation, true, 0f);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        return idle;
    }

    static BehaviorComponent wrapDelay(final RobotBehavior robot, final float min, final float max) {
        return new RandomDelay( min, max);
    }

    BehaviorComponent make(final RobotBehavior robot) {
        BehaviorComponent move = wrapMove(robot);
        BehaviorComponent rush = wrapRush(robot);
        BehaviorComponent shield = wrapShield(robot);
        BehaviorComponent fire = wrapFire( robot);
        BehaviorComponent idle = idle(robot);

        RandomSelector rushOrMove = new RandomSelector( move, rush);
        RandomSelector shieldOrFire = new RandomSelector( shield, fire);

        BehaviorComponent delay1 = wrapDelay( robot, 2.8f, 3.2f);
        BehaviorComponent delay2 = wrapDelay( robot, 3.2f, 4f);

       // The loop alternates the locomotion pair (move, rush) with the attack pair (shield, fire),
       // each followed by the shared idle node and a RandomDelay with its own bounds: 2.8 to 3.2,
       // then 3.2 to 4.
       return new SequenceRepeat( rushOrMove, idle, delay1, shieldOrFire, idle, delay2 );
    }


    BehaviorComponent makeAI(final RobotBehavior robot) {
        BehaviorComponent life = make(robot);
        BehaviorComponent die = new BehaviorComponent() {
            // Counts dead ticks so on_die_start runs only on the first tick after health reports
            // dead; later ticks just return Success.
            int deathCount = 0;
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                // Returns Failure on every tick while the robot is alive, and Success on every
                // tick once it is dead.
                if( robot.health.isAlive()) {
                    code = ReturnCode.Failure;
                } else {
                    if( deathCount++ == 0) {
                        robot.on_die_start();
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };


        final ComponentActor actor = robot.getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);

        BehaviorComponent start_idle_attack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                AnimationState state = skeletonComponent.getAnimationState();
                // Picks fire or lift with equal odds and queues the looping idle behind it, the
                // same effect as wrapFire or wrapShield followed by idle.
                if( MathUtils.randomBoolean()) {
                    state.setAnimation( 0, robot.map("fire"), false);
                    state.addAnimation( 0, robot.map("idle"), true, 0f);
                } else {
                    state.setAnimation( 0, robot.map("lift"), false);
                    state.addAnimation( 0, robot.map("idle"), true, 0f);
                }
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        RandomDelay idle_attack_delay = new RandomDelay(2f, 3f);

        BehaviorComponent check = new BehaviorComponent() {
            // True while the game is running and the player's x is below the robot's x plus 10.
            // For a robot at 500, a player at 505 gives true and one at 510 gives false. Once
            // gameover is set it stays false.
            boolean should_move_attack() {
                boolean result = false;
                PlaygroundRobot pg = robot.getPg();
                if( ! pg.gameover) {
                    ComponentActor player = pg.player.getActor();
                    result = player.getX() >= actor.getX() + 10 ? false : true;
                }

                return result;
            }
            @Override
            public ReturnCode behave(float dt) {
                // Failure ends seq's pass whenever should_move_attack is true; otherwise the next
                // two nodes make the robot attack in place without moving.
                return should_move_attack() ?  ReturnCode.Failure : ReturnCode.Success;
            }
        };
        BehaviorComponent seq = new SequenceRepeat(check, start_idle_attack, idle_attack_delay );
        // die, seq and life are given in that order, so the death check comes first and the moving
        // loop last.
        return new MonitorSelector(die, seq, life);
    }
}

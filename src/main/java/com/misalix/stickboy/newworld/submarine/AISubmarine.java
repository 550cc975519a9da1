/*
 * Builds behavior trees for a submarine enemy and for its bullets. The submarine tree joins a
 * 3-second move to the right with a shoot step, placed under a MonitorSelector whose guard returns
 * Failure on every tick. The bullet tree raises the bullet until its y reaches waterY, then swaps
 * its look to an explosion skeleton that plays once and removes the bullet at its end, and finally
 * waits for the animation's length. waterY is the only value both trees read.
 */
package com.misalix.stickboy.newworld.submarine;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.SpineData;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class AISubmarine {
    /**
     * Height at which a rising bullet counts as out of the water; the check in makeBulletAI
     * compares against this field.
     */
    static final float waterY = 372f;

    /**
     * speedX and speedY are per-second rates because Move scales them by dt, and the Timer gets
     * the duration because Move never ends on its own.
     */
    static BehaviorComponent wrapMove(final ComponentActor actor, final int speedX, int speedY, final float duration) {
        BehaviorComponent move = new Move(actor, speedX, speedY);
        return new Timer(move, duration);
    }

    static BehaviorComponent wrapShoot(final ComponentActor actor) {
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // A missing shoot part throws instead of returning Failure, so every actor given
                // this behavior needs a part tagged shoot, and that part must be a ShootComponent
                // or the cast fails.
                PartComponent shoot = actor.getPartComponentByTag("shoot");
                if (shoot == null) {
                    throw new NullPointerException("shoot component is null");
                }
                ShootComponent shootComponent = (ShootComponent) shoot;
                ComponentActor bullet = shootComponent.shoot();
                // The bullet goes into the shooter's parent group, so it acts and pauses with the
                // playground.
                actor.getParent().addActor(bullet);
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Moves its actor by a fixed velocity each tick and always reports Running, so it stops only
     * when a parent node stops ticking it; with speedX 100 and dt 0.02 the actor moves 2 units
     * right.
     */
    static class Move implements BehaviorComponent {
        ComponentActor actor;
        float speedX, speedY;

        public Move(ComponentActor actor, int speedX, int speedY) {
            this.actor = actor;
            this.speedX = speedX;
            this.speedY = speedY;
        }

        @Override
        public ReturnCode behave(float dt) {
            float x = speedX * dt + actor.getX();
            float y = speedY * dt + actor.getY();
            actor.setPosition(x, y);
            return ReturnCode.Running;
        }
    }

    static BehaviorComponent make(ComponentActor actor) {
        // 100 units per second for 3 seconds carries the submarine about 300 units right before it
        // shoots.
        BehaviorComponent move = wrapMove(actor, 100, 0, 3f);
        BehaviorComponent shoot = wrapShoot(actor);
        return new SequenceRepeat(move, shoot);
    }

    static BehaviorComponent makeAI(final ComponentActor actor) {
        final BehaviorComponent life = make(actor);
        BehaviorComponent die = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                return ReturnCode.Failure;
            }
        };
        return new MonitorSelector(die, life);
    }


    static class CheckOutWater implements BehaviorComponent {
        ComponentActor actor;
        int waterY;

        @Override
        public ReturnCode behave(float dt) {
            return null;
        }
    }


    static BehaviorComponent makeBulletAI(final ComponentActor bullet) {
        // Succeeds once the bullet is at or above waterY: y 371.9 fails and y 372 succeeds.
        BehaviorComponent out = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                float y = bullet.getY();
                return y >= waterY ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        // A positive speedY raises the bullet 200 units per second.
        BehaviorComponent move = new Move(bullet, 0, 200);
        BehaviorComponent m = new MonitorSelector(out, move);

        Utils.getTextureAtlas("submarine.atlas");
        SpineData spineData = PlatformDC.get().csv().getSpineData("eSubQiantingbaozha");
        // The skeleton data is fetched once, when the tree is built, and every run of bomb shares
        // it.
        final SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
        BehaviorComponent bomb = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                SkeletonComponent skeletonComponent = new SkeletonComponent();
                skeletonComponent.setSkeleton(new Skeleton(skeletonData));
                skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
                bullet.setRenderComponent(skeletonComponent);

                Skeleton skeleton = skeletonComponent.getSkeleton();
                final AnimationState state = new AnimationState(new AnimationStateData(skeleton.getData()));
                // Advances and applies the animation each frame; without this component the new
                // skeleton would stay in its setup pose.
                bullet.addComponent(new BaseBehavior() {
                    @Override
                    public void update(float dt) {
                        state.update(dt);
                        state.apply(skeleton);
                    }
                });

                skeleton.setToSetupPose();

                state.setAnimation(0, "animation", false);

                // The animation was set not to loop, so completion fires once at its end and takes
                // the bullet out of its parent.
                state.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int loopCount) {
                        bullet.remove();
                    }
                });
                bullet.setY(bullet.getY() - 10);

                return ReturnCode.Success;
            }
        };

        // Waits as long as the explosion lasts; if the data has no animation named animation,
        // findAnimation returns null and building the tree throws.
        BehaviorComponent d2 = new NoopTime(skeletonData.findAnimation("animation").getDuration());
        return new SequenceRepeat(m, bomb, d2);
    }
}

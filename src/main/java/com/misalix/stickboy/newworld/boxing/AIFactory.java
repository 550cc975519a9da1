/*
 * Builds a behavior tree that drives a computer-controlled stick human against the playground's
 * player through Box2D forces and impulses. make1 chains three steps: push the owner's hit body
 * and head toward the player until close, then randomly pick a leg swing or an arm swing, then
 * idle for one to three seconds. Each leaf reads live body positions on every tick, and the swing
 * leaves choose a side by comparing the owner's and the player's center x. Node parameters such as
 * gravity and the head body are captured once, when the node is built.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;

/**
 * AI工厂
 */
public class AIFactory {

    /**
     * Holds the playground, the controlled human and the player, with the player read once in the
     * constructor rather than on each tick.
     */
    static class BaseBehavior implements BehaviorComponent{

        PlaygroundBoxing group;
        StickHuman self;
        StickPlayer player;

        BaseBehavior(PlaygroundBoxing group, StickHuman self){
            this.group = group;
            this.self = self;
            player = group.getPlayer();
        }

        @Override
        public ReturnCode behave(float dt) {
            return null;
        }
    }

    /**
     * Steers the owner toward the player with a force proportional to the gap, and reports Success
     * once the gap is small enough.
     */
    static BehaviorComponent moveClose(PlaygroundBoxing g, StickHuman owner){
        // Gravity and the head body are read once here, while the hit body and the target are
        // fetched again on every tick.
        final float Gy = g.world.getGravity().y;
        final Body head = owner.getBody("head");
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                Body body = owner.hitBody;
                StickHuman target = g.getPlayer();
                Vector2 v2 = target.hitBody.getPosition();
                Vector2 v1 = body.getPosition();
                float dx = v2.x - v1.x;
                // The 0.3 offset aims slightly above the player's hit body, so the gap counts as
                // closed only near that raised point.
                float dy = v2.y - v1.y + 0.3f;
                // Closeness is tested before clamping: dx = 3 and dy = 1 give 9 + 1 = 10, which
                // exceeds 6, so the node keeps Running.
                boolean enough = (dx * dx) + (dy * dy) <= 6;
                float dL = 12;
                // Only the horizontal gap is capped at 12, which limits sideways force for a far
                // target; the vertical gap is left as is.
                dx = MathUtils.clamp(dx, -dL, dL);
                float M = owner.getMass() * 2;
                float forceX = M * (dx);
                // Subtracting a third of gravity adds lift: with a gravity y of -10, dy = 1
                // becomes 1 + 3.33, and a mass of 5 gives M = 10 and forceY of about 43.3.
                float forceY = M * (dy - Gy / 3);
                body.applyForceToCenter(forceX, forceY, true);
                // The same force goes on the head too, so the upper body follows the hit body
                // instead of trailing it.
                head.applyForceToCenter(forceX, forceY, true);
                return enough ? ReturnCode.Success : ReturnCode.Running;
            }
        };
    }

    static BehaviorComponent idle(float min, float max){
        return new RandomDelay(min, max);
    }

    /**
     * Spins the owner toward the player and whips one leg chain around its first body, paired with
     * a two-to-three-second random delay.
     */
    static BehaviorComponent rotateLeg(PlaygroundBoxing g, StickHuman owner){
        BehaviorComponent moveLeg = new BehaviorComponent() {

            @Override
            public ReturnCode behave(float dt) {

                StickHuman target = g.getPlayer();
                Vector2 tPos = target.getCenterBody().getPosition();
                Body centerBody = owner.getCenterBody();
                Vector2 sPos = centerBody.getPosition();

                // A positive impulse when the player is to the right, negative when to the left;
                // the same sign sets the legs' swing direction.
                float w = sPos.x < tPos.x ? 700 : -700;
                centerBody.applyAngularImpulse(w, true);

                Array<Body> legs;
                // Left legs are used when the player is more than 2 units to the right, right legs
                // when more than 2 units to the left; within that band the side is picked at
                // random on every tick.
                if(sPos.x + 2 < tPos.x){
                    legs = owner.getLegsL();
                }
                else if(sPos.x - 2 > tPos.x){
                    legs = owner.getLegsR();
                }
                else {
                    legs = MathUtils.randomBoolean() ? owner.getLegsL():owner.getLegsR();
                }

                // The first body of the chain is the pivot; each later body gets a target speed of
                // w times its distance from it, for example 700 × 0.5 = 350.
                Body l0 = legs.first();
                Vector2 p0 = l0.getPosition();
                for(int i = 1;i < legs.size;i++) {
                    Body leg = legs.get(i);
                    Vector2 pos = leg.getPosition();
                    pos.sub(p0);
                    float len = pos.len();
                    Utils.cross(1, pos);
                    Vector2 destV = pos.nor().scl(w * len);
                    float vx = destV.x;
                    float vy = destV.y;
                    Vector2 v0 = leg.getLinearVelocity();
                    float dvx = vx - v0.x;
                    float dvy = vy - v0.y;

                    // The impulse is four times mass times the velocity gap, which pulls each
                    // leg's velocity toward the target on every tick.
                    float m = leg.getMass() * 4;
                    Vector2 center = leg.getWorldCenter();
                    leg.applyLinearImpulse(m * dvx, m * dvy, center.x, center.y, true);
                }

                // The swing never finishes by itself, so this branch's end depends on the
                // composite and the delay paired with it.
                return ReturnCode.Running;
            }
        };

        BehaviorComponent delay1 = new RandomDelay(2,3);
        // The delay runs side by side with the swing, which keeps the swing bounded in time.
        return new ParallelSelector1(delay1, moveLeg);
    }

    /**
     * Same scheme as rotateLeg, but with the hand chains and a much smaller turn of 30 for both
     * the body spin and the arm speed.
     */
    static BehaviorComponent rotateArm(PlaygroundBoxing g, StickHuman owner){
        BehaviorComponent moveArm = new BehaviorComponent() {

            @Override
            public ReturnCode behave(float dt) {

                StickHuman target = g.getPlayer();
                Vector2 tPos = target.getCenterBody().getPosition();
                Body centerBody = owner.getCenterBody();
                Vector2 sPos = centerBody.getPosition();

                float w = sPos.x < tPos.x ? 30 : -30;
                centerBody.applyAngularImpulse(w, true);

                Array<Body> arms;
                if(sPos.x + 2 < tPos.x){
                    arms = owner.getHandsL();
                }
                else if(sPos.x - 2 > tPos.x){
                    arms = owner.getHandsR();
                }
                else {
                    arms = MathUtils.randomBoolean() ? owner.getHandsL():owner.getHandsR();
                }

                Body l0 = arms.first();
                Vector2 p0 = l0.getPosition();
                for(int i = 1;i < arms.size;i++) {
                    Body arm = arms.get(i);
                    Vector2 pos = arm.getPosition();
                    pos.sub(p0);
                    float len = pos.len();
                    Utils.cross(1, pos);
                    Vector2 destV = pos.nor().scl(w * len);
                    float vx = destV.x;
                    float vy = destV.y;
                    Vector2 v0 = arm.getLinearVelocity();
                    float dvx = vx - v0.x;
                    float dvy = vy - v0.y;
                    float m = arm.getMass() * 4;
                    Vector2 center = arm.getWorldCenter();
                    arm.applyLinearImpulse(m * dvx, m * dvy, center.x, center.y, true);
                }

                return ReturnCode.Running;
            }
        };

        BehaviorComponent delay1 = new RandomDelay(2,3);
        return new ParallelSelector1(delay1, moveArm);
    }

    /**
     * The owner approaches first, then swings either legs or arms, then rests for one to three
     * seconds.
     */
    public static BehaviorComponent make1(PlaygroundBoxing g, StickHuman owner){
        BehaviorComponent move = moveClose(g, owner);
        BehaviorComponent rotateLeg = rotateLeg(g, owner);
        BehaviorComponent rotateArms = rotateArm(g, owner);
        BehaviorComponent random = new RandomSelector(rotateLeg, rotateArms);
        BehaviorComponent idle = idle(1, 3);

        return new SequenceRepeat(move, random, idle);
    }
}

/*
 * Behaviour-tree node that moves its actor in a straight line at a set velocity, by vx * dt and vy
 * * dt each tick.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class MoveBehavior implements BehaviorComponent {
    Actor actor;
    float vx;
    float vy;

    /**
     * setActor can swap the target later, so one behaviour object can be reused.
     */
    public MoveBehavior(Actor actor) {
        this.actor = actor;
    }

    public Actor getActor() {
        return this.actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public MoveBehavior setVelocity(float vx, float vy) {
        this.vx = vx;
        this.vy = vy;
        return this;
    }

    public float getVx() {
        return vx;
    }

    public float getVy() {
        return vy;
    }

    @Override
    public ReturnCode behave(float dt) {
        // With vx 100 and dt 0.016, the actor moves 1.6 along x.
        final float x = actor.getX() + vx * dt;
        final float y = actor.getY() + vy * dt;
        actor.setPosition(x, y);
        // Always reports Running, so it never ends by itself.
        return ReturnCode.Running;
    }
}

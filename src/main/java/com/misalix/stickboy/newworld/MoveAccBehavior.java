/*
 * Behaviour-tree node that moves an actor with a constant acceleration, and can optionally turn it
 * to face its direction of travel.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;

import net.misalix.behavior.tree.core.ReturnCode;

public class MoveAccBehavior extends MoveBehavior {
    float ax;
    float ay;

    public MoveAccBehavior(ComponentActor actor) {
        super(actor);
    }

    public MoveAccBehavior setAcc(float ax, float ay) {
        this.ax = ax;
        this.ay = ay;
        return this;
    }

    boolean update_rotation_;

    // return the old value.
    public boolean updateRotation(boolean value) {
        // Returns the previous flag, so a caller can restore it later.
        boolean old = update_rotation_;
        update_rotation_ = value;
        return old;
    }

    public boolean updateRotation() {
        return update_rotation_;
    }

    @Override
    public ReturnCode behave(float dt) {
        // Position uses the velocity from before this step, and the velocity is advanced
        // afterwards. With vx 10, ax 2 and dt 0.5, x moves by 5 and vx becomes 11.
        float x = actor.getX() + vx * dt;
        float y = actor.getY() + vy * dt;
        vx = vx + ax * dt;
        vy = vy + ay * dt;
        actor.setPosition(x, y);

        if (update_rotation_) {
            // Heading in degrees, taken from the updated velocity. atan2 gives -180 to 180, so
            // moving straight down gives -90.
            float a = (float) (Math.atan2(vy, vx) * 180 / Math.PI);
            actor.setRotation(a);
        }
        // Never finishes by itself, so a parent has to stop it.
        return ReturnCode.Running;
    }
}

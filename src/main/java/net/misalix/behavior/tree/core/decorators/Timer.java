/*
 * Wraps a child in a time limit: each tick adds dt to elapsed and then ticks the child. finish
 * resets elapsed, and RandomTimer overrides it to change the limit.
 */
package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.Utils;

/**
 * Runs the child for duration seconds, then cancels it and succeeds. A child that ends first ends
 * the timer with its result. Resets itself when it ends and on cancel.
 */
public class Timer implements BehaviorComponent, Cancelable {
    BehaviorComponent child;
    float duration;
    float elapsed;

    public Timer(BehaviorComponent child, float duration) {
        this.child = child;
        this.duration = duration;
    }

    @Override
    public ReturnCode behave(float dt) {
        // Time is added before the child runs, so the tick that crosses the limit still ticks the
        // child once.
        elapsed += dt;
        ReturnCode rc = child.behave(dt);
        // The child's own result comes before the limit: a child that ends on the same tick the
        // limit is reached returns its result, not Success.
        if (rc != ReturnCode.Running) {
            finish();
            return rc;
        }
        // With duration 1 and ticks of 0.4, the third tick makes elapsed 1.2 and ends the timer.
        if (elapsed >= duration) {
            finish();
            // Only a child that is still Running gets here, so only an unfinished child is
            // cancelled.
            Utils.tryCancel(child);
            return ReturnCode.Success;
        }
        return ReturnCode.Running;
    }

    /**
     * Called whenever the timer starts again; RandomTimer draws a new duration here.
     */
    void finish() {
        elapsed = 0;
    }

    @Override
    public void cancel() {
        finish();
        Utils.tryCancel(child);
    }
}

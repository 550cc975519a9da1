/*
 * Wraps a child so that each success starts it over, and counts the successes until the target is
 * reached; Running passes through, and Failure also clears the count.
 */
package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.Utils;

/**
 * Runs the child again each time it succeeds, until it has succeeded times times (times < 0:
 * forever). A failure ends it at once. Resets itself when it ends and on cancel.
 */
public class Repeat implements BehaviorComponent, Cancelable {
    BehaviorComponent child;
    int times;
    int count;

    public Repeat(BehaviorComponent child, int times) {
        this.child = child;
        this.times = times;
    }

    @Override
    public ReturnCode behave(float dt) {
        ReturnCode rc = child.behave(dt);
        if (rc == ReturnCode.Running)
            return ReturnCode.Running;
        if (rc == ReturnCode.Failure) {
            count = 0;
            return ReturnCode.Failure;
        }
        // Only a success raises count. With times 3, the first two successes return Running and
        // the third returns Success. With times 0, the first success ends it, since 1 >= 0. With a
        // negative times, the check is skipped and the node never succeeds.
        if (times >= 0 && ++count >= times) {
            count = 0;
            return ReturnCode.Success;
        }
        return ReturnCode.Running;
    }

    @Override
    public void cancel() {
        // Cancel also clears the child, so the next tick starts both over from nothing.
        count = 0;
        Utils.tryCancel(child);
    }
}

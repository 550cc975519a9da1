/*
 * Priority selector that starts again at the first child on every tick and returns the first
 * Running or Success it meets; a later child only runs on ticks when every earlier child fails, so
 * an earlier child that stops failing takes over at once.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * 所有子节点都有优先执行权
 */
public class MonitorSelector extends Composite {
    public MonitorSelector(BehaviorComponent... behaviorComponents) {
        super(behaviorComponents);
    }

    @Override
    public ReturnCode behave(float dt) {
        BehaviorComponent[] behaviorComponents = components();
        for (int i = 0, n = behaviorComponents.length; i < n; i++) {
            ReturnCode code = behaviorComponents[i].behave(dt);
            // Failure falls through the switch and the loop moves on to the next child in the same
            // tick.
            switch (code) {
                case Running:
                case Success:
                    return code;
            }
        }
        // Failure when every child fails or there are no children.
        return ReturnCode.Failure;
    }
}

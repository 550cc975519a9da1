/*
 * Ticks all children in order on every tick and fails as soon as one fails; Running is not
 * reported, so children returning Running and Success give Success. It keeps no index, so each
 * tick starts at the first child.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class ParallelSequence extends Composite {

    public ParallelSequence(BehaviorComponent... behaviorComponents) {
        super(behaviorComponents);
    }

    @Override
    public ReturnCode behave(float dt) {
        BehaviorComponent[] behaviorComponents = components();

        for (int i = 0, n = behaviorComponents.length; i < n; i++) {
            ReturnCode code = behaviorComponents[i].behave(dt);
            switch (code) {
                case Failure:
                    return code;
            }
        }

        // Also reached when there are no children.
        return ReturnCode.Success;
    }
}

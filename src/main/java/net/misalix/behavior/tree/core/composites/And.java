/*
 * Runs all children in order within a single tick and succeeds only if each one succeeds; it keeps
 * no position, so every tick restarts at the first child.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class And implements BehaviorComponent {

    BehaviorComponent[] behaviorComponents;

    public And(BehaviorComponent... behaviorComponents) {
        this.behaviorComponents = behaviorComponents;
    }

    @Override
    public ReturnCode behave(float dt) {
        ReturnCode code;
        for (int i = 0, n = behaviorComponents.length; i < n; i++) {
            code = behaviorComponents[i].behave(dt);
            // Running or Failure stops the loop and is passed up as is; an empty array yields
            // Success.
            if (code != ReturnCode.Success) return code;
        }
        return ReturnCode.Success;
    }
}

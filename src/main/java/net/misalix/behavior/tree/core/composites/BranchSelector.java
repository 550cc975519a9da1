/*
 * Ticks the single child whose index selector returns; the default always picks index 0, so
 * subclasses override selector to route between children.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class BranchSelector extends Composite {

    public BranchSelector(BehaviorComponent... behaviorComponents) {
        super(behaviorComponents);
    }

    public int selector() {
        return 0;
    }

    @Override
    public ReturnCode behave(float dt) {
        int idx = selector();
        // selector must return a valid index into the child array.
        return components()[idx].behave(dt);
    }
}

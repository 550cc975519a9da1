/*
 * Runs children one per tick like Sequence0 but resets index to 0 on Failure and on finishing, so
 * the whole sequence can run again from the first child.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * 子节点可以自由决定运行态还是结束态
 */
public class SequenceRepeat extends Composite {

    private short index = 0;

    public SequenceRepeat(BehaviorComponent... bc) {
        super(bc);
    }

    @Override
    public void cancel() {
        super.cancel();
        index = 0;
    }

    @Override
    public ReturnCode behave(float dt) {
        BehaviorComponent[] behaviorComponents = components();
        // With two children that succeed: tick 1 returns Running with index 1, tick 2 Running with
        // index 2, tick 3 skips the loop, resets and returns Success. No children gives Success on
        // every tick.
        while (index < behaviorComponents.length) {

            ReturnCode rc = behaviorComponents[index].behave(dt);
            switch (rc) {
                case Failure:
                    index = 0;
                    return ReturnCode.Failure;
                case Success:
                    index++;
                    return ReturnCode.Running;
                case Running:
                    return ReturnCode.Running;
            }
        }
        //index == behaviorComponents.length
        index = 0;
        return ReturnCode.Success;
    }

}

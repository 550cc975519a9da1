/*
 * Tries children one by one across ticks, keeping the current child in index: Success returns
 * Success and resets to 0, while Failure moves to the next child but reports Running for this
 * tick.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * 必须连续执行同一个子节点直到得到成功或失败才能切换到下一个，不允许其它子节点的内部状态变化
 */
public class Selector extends Composite {
    /**
     * Position of the child being run; only cancel, a Success or running past the last child
     * resets it.
     */
    protected short index = 0;

    public Selector(BehaviorComponent... behaviorComponents) {
        super(behaviorComponents);
    }

    @Override
    public void cancel() {
        super.cancel();
        index = 0;
    }

    @Override
    public ReturnCode behave(float dt) {
        BehaviorComponent[] behaviorComponents = components();
        // With two failing children: tick 1 fails child 0 and returns Running with index 1, tick 2
        // fails child 1 and returns Running with index 2, tick 3 skips the loop, resets and
        // returns Failure. No children gives Failure at once.
        while (index < behaviorComponents.length) {
            ReturnCode rc = behaviorComponents[index].behave(dt);
            switch (rc) {
                case Success:
                    index = 0;
                    return ReturnCode.Success;
                case Failure:
                    index++;
                    return ReturnCode.Running;
                case Running:
                    return ReturnCode.Running;
            }
        }
        //index == behaviorComponents.length
        index = 0;
        return ReturnCode.Failure;
    }

}

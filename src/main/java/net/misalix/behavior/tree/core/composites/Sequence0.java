/*
 * Runs children one per tick in order, moving index forward when a child succeeds and reporting
 * Running meanwhile; Failure is returned right away. index is reset only by cancel, so after a
 * Failure the same child is ticked again next time, and once past the end every tick returns
 * Success without ticking any child.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * 一旦得到失败返回就马上结束，不必等到结束才返回
 */
public class Sequence0 extends Composite {

    int index = 0;

    public Sequence0(BehaviorComponent... bc) {
        super(bc);
    }

    @Override
    public ReturnCode behave(float dt) {
        BehaviorComponent[] behaviorComponents = components();
        while (index < behaviorComponents.length) {

            ReturnCode rc = behaviorComponents[index].behave(dt);
            switch (rc) {
                case Failure:
                    return ReturnCode.Failure;
                case Success:
                    // Advancing returns Running, so the next child first runs on the following
                    // tick; two succeeding children give Running, Running, then Success.
                    index++;
                    return ReturnCode.Running;
                case Running:
                    return ReturnCode.Running;
            }
        }
        //index == behaviorComponents.length
        return ReturnCode.Success;
    }

    @Override
    public void cancel() {
        super.cancel();
        index = 0;
    }

}

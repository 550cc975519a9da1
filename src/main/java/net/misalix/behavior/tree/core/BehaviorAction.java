/*
 * Wraps a FuncTypes.RetCode callback as a tree node; each tick passes dt to it and returns its
 * code unchanged.
 */
package net.misalix.behavior.tree.core;

public class BehaviorAction implements BehaviorComponent {

    FuncTypes.RetCode fn_action;

    public BehaviorAction(FuncTypes.RetCode fn) {
        fn_action = fn;
    }

    @Override
    public ReturnCode behave(float dt) {
        return fn_action.invoke(dt);
    }
}

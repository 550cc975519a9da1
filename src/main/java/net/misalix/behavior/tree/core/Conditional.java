/*
 * Turns a boolean callback into a node: true gives Success, false gives Failure, and it never
 * returns Running.
 */
package net.misalix.behavior.tree.core;

public class Conditional implements BehaviorComponent  {
    FuncTypes.Bool fn;

    public Conditional(FuncTypes.Bool fn) {
        this.fn = fn;
    }

    @Override
    public ReturnCode behave(float dt) {
        return fn.invoke(dt)?ReturnCode.Success:ReturnCode.Failure;
    }
}

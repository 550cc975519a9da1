/*
 * Calls the subclass's run once per tick and always reports Success, so this node never stays
 * Running.
 */
package net.misalix.behavior.tree.core;

public abstract class BehaviorRun implements BehaviorComponent {
    @Override
    public ReturnCode behave(float dt) {
        run(dt);
        return ReturnCode.Success;
    }

    public abstract void run(float dt);
}

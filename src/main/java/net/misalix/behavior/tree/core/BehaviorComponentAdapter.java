/*
 * Gives do-nothing defaults, with behave returning null and cancel doing nothing, so subclasses
 * override only the methods they need.
 */
package net.misalix.behavior.tree.core;

/**
 * BehaviorComponentAdapter提供默认实现而留待子类重写
 */
public class BehaviorComponentAdapter implements BehaviorComponent, Cancelable {
    @Override
    public ReturnCode behave(float dt) {
        return null;
    }

    @Override
    public void cancel() {
    }
}

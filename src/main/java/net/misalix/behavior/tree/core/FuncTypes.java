/*
 * Groups two callback shapes that take the tick's elapsed time: one gives a full ReturnCode, the
 * other only a boolean.
 */
package net.misalix.behavior.tree.core;

/**
 * Function types for BehaviorAction and Conditional.
 */
public final class FuncTypes {
    public interface RetCode {
        ReturnCode invoke(float dt);
    }

    public interface Bool {
        boolean invoke(float dt);
    }
}

/*
 * Declares a yes-or-no test that takes no arguments; unlike FuncTypes.Bool, it gets no elapsed
 * time.
 */
package net.misalix.behavior.tree.core;

public interface Condition {
    boolean test();
}

/*
 * Declares the one tick method every tree node implements: it takes the elapsed time and reports a
 * ReturnCode.
 */
package net.misalix.behavior.tree.core;

/**
 * A node of the behaviour tree, ticked once per update.
 */
public interface BehaviorComponent {
    ReturnCode behave(float dt);
}

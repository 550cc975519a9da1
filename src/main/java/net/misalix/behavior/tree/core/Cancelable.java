/*
 * Declares the reset hook that Timer and Repeat forward to their child through Utils.tryCancel.
 */
package net.misalix.behavior.tree.core;

/**
 * Resets a node's progress so that its next tick starts afresh.
 */
public interface Cancelable {
    void cancel();
}

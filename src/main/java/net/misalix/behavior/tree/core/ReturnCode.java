/*
 * Lists the three results a tick can report; a decorator that gets Running passes it up so the
 * node is ticked again.
 */
package net.misalix.behavior.tree.core;

public enum ReturnCode {
    Success, Failure, Running
}

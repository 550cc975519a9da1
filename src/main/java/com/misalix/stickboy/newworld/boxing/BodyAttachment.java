/*
 * Type tag that body userData supplies so contact handlers can dispatch.
 */
package com.misalix.stickboy.newworld.boxing;

/**
 * Body的userData：刚体类型，见 {@link BodyID} 的 TYPE_*
 */
public interface BodyAttachment {
    short type();
}

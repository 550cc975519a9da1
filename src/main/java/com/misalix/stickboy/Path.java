/*
 * A path samples position and heading into a caller-supplied Vector3, either by stepping dt
 * through update or at an absolute time t through at.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

/**
 * A path over time: x, y of the position at time t and z the heading in radians.
 */
public interface Path {
    Vector3 update(float dt, Vector3 xy_angle);

    Vector3 at(float t, Vector3 xy_angle);
}

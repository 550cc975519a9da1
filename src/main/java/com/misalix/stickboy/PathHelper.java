/*
 * Base for time-driven paths: update samples at() at the elapsed time, then advances it, so the
 * first update returns the start point.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public abstract class PathHelper implements Path {
    private float elapsed;
    @Override
    public Vector3 update(float dt, Vector3 xy_angle) {
        Vector3 v = at(elapsed, xy_angle);
        elapsed += dt;
        return v;
    }

    public Vector2 xy(float t, Vector2 v) {
        Vector3 v3 = at(t, Paths.v3());
        return v.set(v3.x, v3.y);
    }

    public float getElapsed() {
        return elapsed;
    }

    public void resetTimer() {
        elapsed = 0;
    }

    public abstract void resetOrigin(float x, float y);

    /**
     * Samples at the current elapsed time, because adding zero leaves it unchanged, so this is not
     * the t = 0 point. The Line and Bezier classes and ParaCurve in Paths override it to return
     * the start directly.
     */
    public Vector3 xyr0(Vector3 xy_r) {
        return update(0, xy_r);
    }

}

/*
 * Drops the time scale to 0.6 on doScale, and update restores it to 1 once the deltas passed in
 * add up to 0.8.
 */
package com.misalix.stickboy.newworld.boxing;

public class TimeScaler {
    private float scale = 1f;
    /**
     * Starting at interval makes update return 1 until doScale is first called.
     */
    private float elapsed = 0.8f;
    private float interval = 0.8f;

    public void doScale() {
        elapsed = 0f;
        scale = 0.6f;
    }

    public float getTimeScale() {
        return scale;
    }

    public float update(float delta) {
        if (elapsed >= interval) return 1f;
        elapsed += delta;
        if (elapsed >= interval) {
            scale = 1f;
        }
        return scale;
    }

}

/*
 * Counts time toward a fixed interval; update stops adding once it is reached, so isTimeUp stays
 * true until reset.
 */
package com.misalix.stickboy.newworld.boxing;

public class Timer {
    float time, elapsed;

    Timer(float interval, float elapsed) {
        this.elapsed = elapsed;
        this.time = interval;
    }

    void update(float dt) {
        if (elapsed < time) elapsed += dt;
    }

    boolean isTimeUp() {
        return elapsed >= time;
    }

    void reset() {
        elapsed = 0f;
    }
}

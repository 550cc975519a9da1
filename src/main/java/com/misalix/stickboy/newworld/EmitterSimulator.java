/*
 * Fires at a fixed interval while enabled; update adds time and take uses up one interval per
 * shot. A cache flag lets one pending shot be taken after the emitter is disabled.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator {
    float interval;
    float elapsed;
    boolean enabled;
    boolean cache;

    public EmitterSimulator(float interval) {
        this.interval = interval;
        this.elapsed = 0;
        this.enabled = false;
        this.cache = false;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clear() {
        this.elapsed = 0;
        this.cache = false;
    }

    /**
     * The check below reads the old enabled value. When the emitter was disabled with a full
     * timer, elapsed is cut to one interval, so at most one shot is backed up, and the cache is
     * cleared.
     */
    public EmitterSimulator setEnabled(boolean enable) {
        if (enable) {
            this.cache = true;
        }
        if (!enabled) {
            if (elapsed >= interval) {
                elapsed = interval;
                this.cache = false;
            }
        }
        this.enabled = enable;
        return this;
    }

    public void update(float dt) {
        this.elapsed += dt;
    }

    /**
     * Subtracts one interval rather than resetting, so leftover time carries over; for example,
     * with interval 1 and elapsed 2.5, take succeeds and leaves 1.5. While disabled, the cache
     * allows only one take.
     */
    public boolean take() {
        boolean taken = false;
        if (elapsed >= interval) {
            if (enabled || cache) {
                elapsed -= interval;
                if (!enabled) {
                    cache = false;
                }
                taken = true;
            }
        }
        return taken;
    }
}

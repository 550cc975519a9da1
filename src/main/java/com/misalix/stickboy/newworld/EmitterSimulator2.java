/*
 * Interval timer in which cc marks a pending shot. A successful take resets elapsed to zero
 * instead of carrying leftover time. Disabling keeps a pending shot only once the timer is past
 * half an interval, and setElapsed sets the timer as a fraction of the interval.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator2 {
    float interval;
    float elapsed;
    int cc;
    boolean enabled;

    public EmitterSimulator2(float interval) {
        this.interval = interval;
        this.elapsed = 0;
        this.cc=0;
        this.enabled = false;
    }

    public void setInterval(float interval) {
        this.interval = interval;
        // Clamps elapsed so that shortening the interval never leaves more than one interval
        // stored.
        if(elapsed>interval){
            elapsed=interval;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clear() {
        this.elapsed = 0;
        this.cc = 0;
    }

    public EmitterSimulator2 resetCC() {
        this.cc=0;
        return this;
    }

    /**
     * e is clamped to 0 to 1 and taken as a fraction of the interval; for example, interval 2 and
     * e 0.25 give elapsed 0.5.
     */
    public EmitterSimulator2 setElapsed(float e) {
        if(e<0f){
            e=0f;
        }else if(e>1f){
            e=1f;
        }
        elapsed = interval*e;
        return this;
    }

    public EmitterSimulator2 setEnabled(boolean enable) {
        if (enable) {
            this.cc = 1;
        } else {
            // Disabling drops the pending shot unless more than half the interval has passed; with
            // interval 1, elapsed 0.4 clears cc, while 0.7 keeps it.
            if (elapsed * 2 <= interval) {
                this.cc = 0;
            }
        }
        this.enabled = enable;
        return this;
    }

    public void update(float dt) {
        this.elapsed += dt;
    }

    public boolean take() {
        boolean taken = false;
        if (elapsed >= interval) {
            if (cc != 0) {
                taken = true;
                elapsed = 0;
                // cc stays 1 only while enabled, so a disabled emitter fires at most the one shot
                // still pending.
                cc = enabled ? 1 : 0;
            }
        }
        return taken;
    }

    /**
     * Same test as take, but nothing is used up.
     */
    public boolean tryTake() {
        if (elapsed >= interval) {
            if (cc != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like tryTake, but requires cc to be positive.
     */
    public boolean test() {
        return elapsed >= interval &&
                cc > 0;
    }
}

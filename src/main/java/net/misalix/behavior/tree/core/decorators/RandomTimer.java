/*
 * Gives Timer a random duration, and a new one is drawn each time Timer calls finish.
 */
package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * A Timer whose duration is drawn uniformly from [min, max) at construction, after each run and on
 * cancel.
 */
public class RandomTimer extends Timer {
    float min, max;

    public RandomTimer(BehaviorComponent child, float min, float max) {
        super(child, 0);
        this.min = min;
        this.max = max;
        // Runs after min and max are set, so the first duration is drawn from the real range.
        finish();
    }

    @Override
    void finish() {
        super.finish();
        // For min 2 and max 5, a random 0.5 gives 3 * 0.5 + 2 = 3.5 seconds.
        duration = (max - min) * (float) Math.random() + min;
    }
}

/*
 * Waits a random time between min and max, drawing a fresh duration at construction, after each
 * Success and on cancel, so each wait has its own length.
 */
package net.misalix.behavior.tree.core;

/**
 * 延迟随机时长后返回成功
 */
public class RandomDelay implements BehaviorComponent, Cancelable {

    float duration;
    float elapsed;
    float min;
    float max;

    public RandomDelay(float min, float max) {
        this.min = min;
        this.max = max;
        init(min, max);
    }

    void init(float min, float max) {
        // Math.random is in [0,1), so duration lies in [min, max); for min 1 and max 3 a draw of
        // 0.25 gives 1.5.
        duration = (max - min) * (float) Math.random() + min;
        elapsed = 0;
    }

    @Override
    public ReturnCode behave(float dt) {
        elapsed += dt;
        // Success comes once elapsed reaches duration, unlike a strict greater-than test.
        if (elapsed < duration) {
            return ReturnCode.Running;
        } else {
            init(min, max);
            return ReturnCode.Success;
        }
    }

    @Override
    public void cancel() {
        init(min, max);
    }
}

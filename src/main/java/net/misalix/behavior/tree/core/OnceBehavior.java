/*
 * Calls run on the first tick after construction or cancel and returns first; later ticks skip run
 * and return remaining until cancel clears runCount.
 */
package net.misalix.behavior.tree.core;

/**
 * 执行指定行为一次，后续tick只是返回固定的结果
 */
public class OnceBehavior implements BehaviorComponent, Runnable, Cancelable {
    ReturnCode first;
    ReturnCode remaining;
    int runCount = 0;

    /**
     * Empty hook for subclasses; it executes at most once between cancels.
     */
    @Override
    public void run() {
    }

    @Override
    public ReturnCode behave(float dt) {
        if (runCount == 0) {
            runCount++;
            run();
            return first;
        } else {
            return remaining;
        }
    }

    @Override
    public void cancel() {
        runCount = 0;
    }
}

/*
 * Counts ticks and returns Running until the count-th one, then Success; cancel clears the counter
 * so a new run starts from zero.
 */
package net.misalix.behavior.tree.core;

/**
 * 不执行任何操作，只是在执行指定次数后返回成功
 */
public class NoopCount implements BehaviorComponent, Cancelable {

    int tickCount;
    int count;

    public NoopCount(int count) {
        this.count = count;
    }

    @Override
    public ReturnCode behave(float dt) {
        tickCount++;
        // With count 3, ticks one and two return Running and the third returns Success and resets;
        // a count of 1 or less succeeds on every tick.
        if (tickCount >= count) {
            tickCount = 0;
            return ReturnCode.Success;
        } else {
            return ReturnCode.Running;
        }
    }

    @Override
    public void cancel() {
        tickCount = 0;
    }
}

/*
 * Adds dt to elapsed each tick and succeeds once the total passes duration, then restarts from
 * zero; cancel also restarts it.
 */
package net.misalix.behavior.tree.core;

/**
 * 不执行任何操作，只是在执行指定时长后返回成功
 */
public class NoopTime implements BehaviorComponent, Cancelable {
    float duration;
    float elapsed;

    public NoopTime(float duration) {
        this.duration = duration;
        this.elapsed = 0;
    }

    @Override
    public ReturnCode behave(float dt) {
        this.elapsed += dt;
        // Strictly greater: with duration 1.0 and dt 0.5, totals 0.5 and 1.0 return Running and
        // 1.5 returns Success; any excess over duration is dropped.
        if (this.elapsed > this.duration) {
            this.elapsed = 0;
            return ReturnCode.Success;
        } else {
            return ReturnCode.Running;
        }
    }

    @Override
    public void cancel() {
        this.elapsed = 0;
    }
}

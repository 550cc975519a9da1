/*
 * Ticks every side child each time and then the main child, reporting only the main child's
 * result. Side results are ignored, so their Running or Failure never changes the outcome. cancel
 * resets the side children first, then main, each only if it is Cancelable.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * 在主行为之前执行若干行为，返回主行为的结果
 */
public class ParallelSelector1 implements BehaviorComponent, Cancelable {

    protected BehaviorComponent main;
    protected BehaviorComponent[] behaviorComponents;

    public ParallelSelector1(BehaviorComponent main, BehaviorComponent... behaviorComponents) {
        this.main = main;
        this.behaviorComponents = behaviorComponents;
    }

    @Override
    public ReturnCode behave(float dt) {

        // Side children run before main, so whatever they change this tick is already in place
        // when main runs.
        for (int i = 0, n = behaviorComponents.length; i < n; i++) {
            behaviorComponents[i].behave(dt);
        }

        return main.behave(dt);
    }

    @Override
    public void cancel() {
        for (BehaviorComponent bc : behaviorComponents) {
            if (bc instanceof Cancelable) ((Cancelable) bc).cancel();
        }
        if (main instanceof Cancelable) ((Cancelable) main).cancel();
    }
}

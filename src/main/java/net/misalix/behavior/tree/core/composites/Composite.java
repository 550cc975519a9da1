/*
 * Base for nodes with children: it stores the array it is given and components hands back that
 * same array, so edits through it change the node's children. cancel forwards to each child that
 * is Cancelable; subclasses with their own position state call super.cancel and then reset it.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;

/**
 * 复合节点的基类
 */
public abstract class Composite implements BehaviorComponent, Cancelable {

    private BehaviorComponent[] behaviorComponents;

    public Composite(BehaviorComponent... behaviorComponents) {
        this.behaviorComponents = behaviorComponents;
    }

    public BehaviorComponent[] components() {
        return behaviorComponents;
    }

    @Override
    public void cancel() {
        for (BehaviorComponent bc : behaviorComponents) {
            if (bc instanceof Cancelable) ((Cancelable) bc).cancel();
        }
    }
}

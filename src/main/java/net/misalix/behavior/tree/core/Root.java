/*
 * Holds the top node of a tree together with opaque input and output objects; update ticks that
 * node once and drops its result, while in and out let outside code reach the parameters.
 * setParams swaps both parameters without touching the tree.
 */
package net.misalix.behavior.tree.core;

/**
 * 这个类起的作用是协调各个BehaviorComponent的执行
 */
public class Root {

    private Object in_param;
    private Object out_param;
    private BehaviorComponent root;

    public Object in() {
        return in_param;
    }

    public Object out() {
        return out_param;
    }

    public Root(BehaviorComponent behaviorComponent, Object in, Object out) {
        this.in_param = in;
        this.out_param = out;
        this.root = behaviorComponent;
    }

    /**
     * 设置行为的输入和输出参数
     *
     * @param in  输入
     * @param out 输出
     */
    public void setParams(Object in, Object out) {
        this.in_param = in;
        this.out_param = out;
    }

    public void update(float dt) {
        // A null root makes update do nothing instead of throwing.
        if (root != null) {
            root.behave(dt);
        }
    }

}

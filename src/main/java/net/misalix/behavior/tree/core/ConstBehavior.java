/*
 * Leaf node that returns the stored code; setReturnCode changes what every later tick returns, so
 * callers can flip the result while the tree runs.
 */
package net.misalix.behavior.tree.core;

/**
 * 始终返回同一个结果
 */
public class ConstBehavior implements BehaviorComponent {
    private ReturnCode code;

    public ConstBehavior(ReturnCode rc) {
        this.code = rc;
    }

    public ReturnCode getReturnCode() {
        return code;
    }

    public void setReturnCode(ReturnCode code) {
        this.code = code;
    }

    @Override
    public ReturnCode behave(float dt) {
        return code;
    }
}

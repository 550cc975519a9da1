/*
 * Chooses between two children by testing the condition on every tick: the first child, yes, runs
 * when it holds and the second, no, otherwise. run_true_branch and run_false_branch tick one side
 * directly without testing.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Condition;
import net.misalix.behavior.tree.core.ReturnCode;

public class Branch extends Composite {

    Condition condition;

    public Branch(Condition condition, BehaviorComponent yes , BehaviorComponent no) {
        super(yes, no);
        this.condition = condition;
    }

    @Override
    public ReturnCode behave(float dt) {
        BehaviorComponent[] components = components();
        // The condition is tested anew each tick, so which child runs can change from one tick to
        // the next.
        return condition.test() ?
               components[0].behave(dt) :
               components[1].behave(dt);
    }

    public ReturnCode run_true_branch(float dt) {
        return components()[0].behave(dt);
    }

    public ReturnCode run_false_branch(float dt) {
        return components()[1].behave(dt);
    }
}

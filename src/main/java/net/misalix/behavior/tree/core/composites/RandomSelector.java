/*
 * Picks one child at random and keeps ticking it while it returns Running, then forgets it so the
 * next tick draws again. index holds a permutation of child positions and last the chosen child,
 * or -1 when none is in progress; cancel cancels the children and clears last.
 */
package net.misalix.behavior.tree.core.composites;

import com.badlogic.gdx.math.MathUtils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class RandomSelector extends Composite {
    int[] index;
    int last;

    public RandomSelector(BehaviorComponent... behaviorComponents) {
        super(behaviorComponents);
        index = new int[behaviorComponents.length];
        for (int i = 0, n = index.length; i < n; i++)
            index[i] = i;
        last = -1;
    }

    /**
     * Fisher–Yates shuffle of index: for 3 entries, position 2 swaps with a random k in 0..2, then
     * position 1 with k in 0..1; a swap is skipped when k equals the position.
     */
    protected void shuffle() {
        int i = index.length;
        while (i > 0) {
            int k = (int) (Math.random() * i);
            if (--i != k) {
                int tmp = index[i];
                index[i] = index[k];
                index[k] = tmp;
            }
        }
    }

    @Override
    public ReturnCode behave(float dt) {
        if (last < 0) {
            // Half the time index is reshuffled before a random position is read; at least one
            // child is needed, since an empty index has no position to read.
            if (MathUtils.randomBoolean()) shuffle();
            last = index[(int)(Math.random()*index.length)];
        }

        ReturnCode rc = components()[last].behave(dt);

        // Success and Failure both end the current choice.
        if (rc != ReturnCode.Running) {
            last = -1;
        }

        return rc;
    }

    @Override
    public void cancel() {
        super.cancel();
        last = -1;
    }
}

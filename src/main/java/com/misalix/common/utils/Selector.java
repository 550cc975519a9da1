/*
 * Weighted pick: with weights 1 and 3 (sum 4), a draw r in [0, 4] returns 0 when r < 1 and 1
 * otherwise, so index 1 comes up about three times as often. The last index is returned without a
 * subtraction, so rounding cannot give an index out of range.
 */
package com.misalix.common.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * Weighted random choice.
 */
public class Selector {
	public interface SelectOp {
		int getSize();

		float getWeight(int index);
	}

	SelectOp op;

	public Selector(SelectOp op) {
		this.op = op;
	}

	public void reset(SelectOp op) {
		this.op = op;
	}

	/**
	 * Index i with probability weight(i) / sum of weights; -1 if there is nothing to choose.
	 */
	public static int select(SelectOp op) {
		int n = op.getSize();
		float sum = 0;
		for (int i = 0; i < n; i++)
			sum += op.getWeight(i);
		if (sum <= 0)
			return -1;
		float r = MathUtils.random(sum);
		for (int i = 0; i < n - 1; i++) {
			r -= op.getWeight(i);
			if (r < 0)
				return i;
		}
		return n - 1;
	}
}

/*
 * Manages each screen's backOp array: push adds a handler at most once, and pop removes it by
 * identity. BackKeyLayer is a group that registers itself on its first act and unregisters itself
 * on back.
 */
package com.misalix.common.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * The back-key handler stack of a screen (BaseScreen.backOp): the top handler gets the key.
 */
public class BackKeyObject {
	public interface BackKeyOp {
		void onBack(BaseScreen bs);
	}

	/**
	 * A layer that pushes itself on the current screen's stack at its first act (not when built,
	 * since it may be built while another screen is still current); back pops it.
	 */
	public static class BackKeyLayer extends Group implements BackKeyOp {
		public BackKeyLayer() {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					push(Utils.getBaseGame().getBaseScreen(), BackKeyLayer.this);
					// Returning true removes this one-shot action, so the layer pushes itself
					// once; if the layer is removed and added again, it is not pushed again.
					return true;
				}
			});
		}

		@Override
		public void onBack(BaseScreen bs) {
			pop(bs, this);
		}
	}

	/**
	 * Adds op on top, unless it is already on the stack; a null screen is ignored.
	 */
	public static void push(BaseScreen bs, BackKeyOp op) {
		if (bs != null && !bs.backOp.contains(op, true))
			bs.backOp.add(op);
	}

	/**
	 * Removes op wherever it is; a null screen or a missing op is ignored.
	 */
	public static void pop(BaseScreen bs, BackKeyOp op) {
		if (bs != null)
			bs.backOp.removeValue(op, true);
	}
}

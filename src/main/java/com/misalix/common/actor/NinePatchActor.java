/*
 * The actor's anchor is not used in drawing, because MyNinePatch applies its own; the hit test
 * uses the actor's anchor, so the two must match for touches to line up.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.misalix.common.MyNinePatch;

/**
 * Draws a MyNinePatch at the actor's position and size; the patch's own anchor places it.
 */
public class NinePatchActor extends AnchorActor {
	final MyNinePatch patch;

	public NinePatchActor(MyNinePatch patch) {
		this.patch = patch;
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		patch.draw(batch, getX(), getY(), getWidth(), getHeight());
	}
}

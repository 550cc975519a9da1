/*
 * Sizes itself to the patch region, then draws the patch across its current width. Changing the
 * width stretches the middle, and the full width is shown because cutWidth equals width.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.misalix.common.Xpatch;

/**
 * Draws an Xpatch getWidth() wide, scaled and rotated about the anchor point. Several actors may
 * share one patch, so the actor's anchor is handed to it right before each draw.
 */
public class XpatchActor extends AnchorActor {
	final Xpatch patch;

	public XpatchActor(Xpatch patch) {
		this.patch = patch;
		setSize(patch.getRegion().getRegionWidth(), patch.getRegion().getRegionHeight());
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		patch.setAnchorXY(getAnchorX(), getAnchorY());
		float w = getWidth();
		patch.drawCut(batch, getX(), getY(), w, w, getScaleX(), getScaleY(), getRotation());
	}
}

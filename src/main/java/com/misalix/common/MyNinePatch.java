/*
 * Shifts the NinePatch draw so the anchor fractions, (0, 0) unless set, choose which point of the
 * box lands at x, y. With anchor (0.5, 0.5), width 100 and height 40, a draw at (200, 100) covers
 * 150..250 across and 80..120 up.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A NinePatch placed by an anchor: draw(batch, x, y, w, h) puts the anchor point at (x, y).
 */
public class MyNinePatch extends NinePatch {
	float anchorX, anchorY;

	public MyNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		super(region, left, right, top, bottom);
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		super.draw(batch, x - anchorX * width, y - anchorY * height, width, height);
	}
}

/*
 * Cuts a region into a left cap, a middle and a right cap, then lays them out along a given width,
 * with the middle taking whatever width the caps leave. part is one scratch region reused for
 * every slice, so drawing allocates nothing.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A horizontal three-slice: fixed left and right caps and a stretched middle, as tall as its
 * region. It is placed by its own anchor, (0.5, 0.5) by default, and draws in the batch colour.
 */
public class Xpatch {
	final TextureRegion region;
	final TextureRegion[] parts;
	final TextureRegion part = new TextureRegion();
	float anchorX = .5f, anchorY = .5f;

	Xpatch(TextureRegion region, int left, int right) {
		this.region = region;
		int w = region.getRegionWidth(), h = region.getRegionHeight();
		parts = new TextureRegion[] { new TextureRegion(region, 0, 0, left, h),
				new TextureRegion(region, left, 0, w - left - right, h),
				new TextureRegion(region, w - right, 0, right, h) };
	}

	public static Xpatch create(TextureRegion region, int left, int right) {
		return new Xpatch(region, left, right);
	}

	public TextureRegion getRegion() {
		return region;
	}

	public void setAnchorXY(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	/**
	 * Draws the patch width wide with its anchor at (x, y). Below left + right the caps shrink in
	 * proportion; at 0 or less nothing is drawn.
	 */
	public void draw(Batch batch, float x, float y, float width) {
		drawCut(batch, x, y, width, width, 1, 1, 0);
	}

	/**
	 * Lays the patch out width wide but shows only its left cutWidth px, scaled and rotated about
	 * the anchor point (x, y).
	 */
	public void drawCut(Batch batch, float x, float y, float width, float cutWidth, float scaleX, float scaleY, float rotation) {
		float l = parts[0].getRegionWidth(), r = parts[2].getRegionWidth();
		// Caps that are too wide for the width shrink and keep their ratio. Caps of 10 and 30 in
		// width 20 become 5 and 15, and the middle gets 0.
		if (width < l + r) {
			float k = width / (l + r);
			l *= k;
			r *= k;
		}
		float h = region.getRegionHeight();
		float lx = -anchorX * width, ly = -anchorY * h, px = lx;
		for (int i = 0; i < 3; i++) {
			float pw = i == 0 ? l : i == 2 ? r : width - l - r;
			// How much of this slice lies within cutWidth of the left edge. With width 100, caps
			// of 10, and cutWidth 50, the left cap shows whole, the middle shows 40 of its 80, and
			// the right cap shows nothing.
			float shown = Math.min(pw, cutWidth - (px - lx));
			if (shown > 0) {
				TextureRegion p = parts[i];
				part.setRegion(p);
				// Trims u2 in proportion, so a cut slice shows its left part instead of squeezing
				// the whole slice.
				part.setU2(p.getU() + (p.getU2() - p.getU()) * shown / pw);
				// The origin (-px, -ly) is the anchor point measured from this slice's corner, so
				// all slices scale and rotate about (x, y).
				batch.draw(part, x + px, y + ly, -px, -ly, shown, h, scaleX, scaleY, rotation);
			}
			px += pw;
		}
	}
}

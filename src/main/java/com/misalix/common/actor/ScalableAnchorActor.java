/*
 * The textured AnchorActor that the buttons and AnimateAction build on. Changing the region
 * resizes the actor, so frames of different sizes keep the anchor point in place. drawMe gives the
 * batch the corner, the pivot (anchor plus origin), and the actor's scale and rotation.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws a region stretched to the actor's size, placed by its anchor. A null region draws
 * nothing and leaves the size 0 x 0.
 */
public class ScalableAnchorActor extends AnchorActor {
	protected TextureRegion region;
	boolean flipX;

	public ScalableAnchorActor(TextureRegion region) {
		this.region = region;
		if (region != null)
			setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	public TextureRegion getTextureRegion() {
		return region;
	}

	/**
	 * Also takes the region's size.
	 */
	public void setTextureRegion(TextureRegion region) {
		this.region = region;
		if (region != null)
			setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	public void setAlpha(float alpha) {
		getColor().a = alpha;
	}

	/**
	 * Mirrors the drawing about the anchor point; the region itself is not changed.
	 */
	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		if (region == null)
			return;
		// A negative width draws the region mirrored.
		float w = flipX ? -getWidth() : getWidth(), h = getHeight();
		// With flipX the anchor offset turns negative too, so the image extends to the other side
		// of the anchor. With width 60 and anchor 0.25 it covers x-15..x+45 unflipped and
		// x-45..x+15 flipped.
		float ax = getAnchorX() * w, ay = getAnchorY() * h;
		batch.draw(region, getX() - ax, getY() - ay, ax + getOriginX(), ay + getOriginY(), w, h,
				getScaleX(), getScaleY(), getRotation());
	}
}

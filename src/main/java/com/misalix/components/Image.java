/*
 * A render component that draws a TextureRegion for its ComponentActor and keeps the actor's size
 * equal to the region: on setRegion once attached, and again on enter. reset clears the region,
 * anchor and flips so the component can be reused.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws one region at the actor position, anchored (fractions of the actor size, default the
 * centre), with the actor's scale, rotation and colour. The actor takes the region's size.
 */
public class Image extends RenderComponent {
	TextureRegion region;
	float anchorX = 0.5f, anchorY = 0.5f;
	boolean flipX, flipY;

	public TextureRegion getRegion() {
		return region;
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
		// Before the component is attached there is no actor; enter applies the size at that
		// point.
		if (getActor() != null)
			getActor().setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	@Override
	public void enter() {
		super.enter();
		if (region != null)
			getActor().setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (region == null)
			return;
		Color c = getActor().getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		drawRegion(batch, parentAlpha);
	}

	public void drawRegion(Batch batch, float parentAlpha) {
		ComponentActor a = getActor();
		float w = a.getWidth(), h = a.getHeight();
		// ox, oy is the anchor in actor units. It both shifts the corner and serves as the pivot,
		// so scale and rotation turn about the actor position.
		float ox = w * anchorX, oy = h * anchorY;
		// The region may be shared (atlas), so it is flipped only for this draw.
		region.flip(flipX, flipY);
		batch.draw(region, a.getX() - ox, a.getY() - oy, ox, oy, w, h, a.getScaleX(), a.getScaleY(), a.getRotation());
		// Flipping again with the same flags undoes the first flip, leaving the shared region as
		// it was.
		region.flip(flipX, flipY);
	}

	@Override
	public void reset() {
		super.reset();
		region = null;
		anchorX = anchorY = 0.5f;
		flipX = flipY = false;
	}
}

/*
 * A HIT component that tests a fixed box instead of the actor's width and height; both edges of
 * the box count as inside.
 */
package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Axis-aligned box relative to the actor position, already multiplied by the actor's scale and
 * not rotated.
 */
public class HitBoxComponent extends HitComponent {
	public float offX, offY, width, height;

	public void set(float offX, float offY, float width, float height) {
		this.offX = offX;
		this.offY = offY;
		this.width = width;
		this.height = height;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The box is stored in scaled units, the point comes unscaled.
		ComponentActor a = getActor();
		// With scale 2 and a box at offX 0 with width 40, local x 15 becomes 30 and hits, while x
		// 25 becomes 50 and misses.
		float px = x * a.getScaleX(), py = y * a.getScaleY();
		return px >= offX && px <= offX + width && py >= offY && py <= offY + height ? a : null;
	}

	@Override
	public void reset() {
		super.reset();
		offX = offY = width = height = 0;
	}
}

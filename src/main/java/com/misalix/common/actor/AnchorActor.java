/*
 * Base of the anchored actors: x, y is the anchor point, not the bottom-left corner. Subclasses
 * draw only in drawMe, and by then the batch colour is already set from the actor.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor whose x, y is its anchor point, given as fractions of its size ((0.5, 0.5), the centre,
 * by default): it covers [x - ax * w, x + (1 - ax) * w) across. Scale and rotation pivot on the
 * anchor point moved by the origin, which is (0, 0) by default.
 */
public class AnchorActor extends Actor {
	float anchorX = .5f, anchorY = .5f;

	/**
	 * The anchor point stays where it is; the actor moves around it.
	 */
	public void setAnchor(float anchorX, float anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setAnchorX(float anchorX) {
		this.anchorX = anchorX;
	}

	public void setAnchorY(float anchorY) {
		this.anchorY = anchorY;
	}

	public float getAnchorX() {
		return anchorX;
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * Sets the batch colour to the actor colour times parentAlpha, then calls drawMe.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		drawMe(batch, parentAlpha);
	}

	public void drawMe(Batch batch, float parentAlpha) {
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// scene2d passes x, y relative to the actor position, which here is the anchor point.
		// Adding the anchor offsets moves them to the bottom-left corner that the default bounds
		// test expects. For example, with width 100 and anchor 0.5, local -50 becomes 0 and is
		// inside.
		return super.hit(x + anchorX * getWidth(), y + anchorY * getHeight(), touchable);
	}
}

/*
 * Default HIT test: the point is inside when 0 <= x < width and 0 <= y < height, giving the actor
 * or null. Subclasses override it.
 */
package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The HIT component replaces the actor's bounds test; x and y are in the actor's local coordinates.
 */
public abstract class HitComponent extends SystemComponent {

	@Override
	public final Subsystem subsystem() {
		return Subsystem.HIT;
	}

	public Actor hit(float x, float y, boolean touchable) {
		ComponentActor a = getActor();
		return x >= 0 && x < a.getWidth() && y >= 0 && y < a.getHeight() ? a : null;
	}
}

/*
 * Holds jitter actions for scene2d actors. RandomRectAction records the start position on its
 * first act and restores it when the time runs out.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

public class RandomAction {
	/**
	 * Jitters the actor within +-width/2, +-height/2 of where it started, for duration seconds,
	 * then puts it back, so it does not drift when repeated.
	 */
	public static class RandomRectAction extends Action {
		final float width, height, duration;
		float time, startX, startY;
		boolean started;

		public RandomRectAction(float width, float height, float duration) {
			this.width = width;
			this.height = height;
			this.duration = duration;
		}

		@Override
		public boolean act(float delta) {
			// The start is read at the first act rather than in the constructor, so it is wherever
			// the actor is when the action begins, and it is read again after restart.
			if (!started) {
				started = true;
				startX = target.getX();
				startY = target.getY();
			}
			time += delta;
			if (time >= duration) {
				target.setPosition(startX, startY);
				return true;
			}
			target.setPosition(startX + MathUtils.random(-width / 2, width / 2), startY + MathUtils.random(-height / 2, height / 2));
			return false;
		}

		@Override
		public void restart() {
			time = 0;
			started = false;
		}
	}
}

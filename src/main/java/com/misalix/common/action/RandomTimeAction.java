/*
 * The constructor calls restart so the first run already has a random duration. DelayAction counts
 * it down, and each later restart draws a new length.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;

/**
 * A delay of a random length between min and max seconds, drawn again on every restart.
 */
public class RandomTimeAction extends DelayAction {
	final float min, max;

	public RandomTimeAction(float min, float max) {
		this.min = min;
		this.max = max;
		restart();
	}

	@Override
	public void restart() {
		super.restart();
		setDuration(MathUtils.random(min, max));
	}
}

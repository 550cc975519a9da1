/*
 * Eases a displayed fill fraction toward a target fraction, both kept in 0..1 by their setters.
 * Each act moves the current value a fixed share of the way to the target and snaps to it once the
 * gap is under epsilon. After that it stays idle until a new target is set. update_draw runs on
 * every act that changed the value.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.actor.AnchorActor;

public class Bar extends AnchorActor {
	float dest_percent;
	float current_percent;
	float epsilon = 0.01f;
	final float alpha = 0.9f;
	boolean balanced_;

	public Bar(float init_percent) {
		dest_percent = init_percent;
		current_percent = init_percent;
		balanced_ = false;
	}
	
	public float getEpsilon() {
		return epsilon;
	}

	public void setEpsilon(float epsilon) {
		this.epsilon = epsilon;
	}

	void set_percent_(float percent) {
		current_percent = MathUtils.clamp(percent, 0, 1);
	}
	
	void set_dest(float percent) {
		dest_percent =  MathUtils.clamp(percent, 0, 1);
		balanced_ = false;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		update(delta);
	}
	
	void update(float delta) {
		// update_percent also returns true on the step that snaps, so update_draw runs once with
		// the exact target.
		if(update_percent(delta)) {
			update_draw();
		}
	}
	
	boolean update_percent(float delta) {
		boolean changed = true;
		if(balanced_) {
			changed = false;
		} else if(Math.abs(current_percent - dest_percent) < epsilon) {
			current_percent = dest_percent;
			balanced_ = true;
		} else {
			// The gap shrinks by a factor of 0.9 per act, whatever delta is: from 0 toward 1 the
			// value goes 0.1, then 0.19, then 0.271.
			current_percent = alpha * current_percent + (1-alpha)*dest_percent;
		}
		return changed;
	}
	
	void update_draw() {
		
	}
}

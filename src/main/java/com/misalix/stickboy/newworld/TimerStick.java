/*
 * A Timer that also tracks star thresholds. Each update turns the remaining fraction back into
 * seconds and passes it, with the cached value, to Helper.updateStars, storing the result.
 */
package com.misalix.stickboy.newworld;

import com.misalix.stickboy.Helper;

public class TimerStick extends Timer {

	public TimerStick(float seconds) {
		super(seconds);
	}

	private float[] stars;
	
	private int cache_star;
	
	public TimerStick setStars(int[] stars) {
		int n = stars.length;
		this.stars = new float[n];
		for (int i = 0; i < n; i += 1) {
			this.stars[i] = stars[i];
		}
		
		// The cache starts at the number of thresholds.
		this.cache_star = n;
		return this;
	}
	
	public float[] getStars() {
		return stars;
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		float value = getLeftPercent()*getDuration();
		cache_star = Helper.updateStars(stars, value, cache_star);
	}
}

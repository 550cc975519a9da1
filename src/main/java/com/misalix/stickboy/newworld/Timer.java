/*
 * Counts seconds while unpaused and calls the timeout hook when the count reaches the duration.
 * Subclasses override timeout or update.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.MathUtils;

public class Timer {  // 限时器
	float total_seconds; // 持续时间
	float elapsed_seconds; // 当前经过秒数
	boolean paused;
	
	public Timer(float seconds) {
		total_seconds = seconds;
		// -1 marks a timer that has not started. The first unpaused update sets the count to 0
		// without adding its delta.
		elapsed_seconds = -1.0f;
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public Timer setPaused(boolean paused) {
		this.paused = paused;
		return this;
	}
	
	public float getLeftPercent() {
		// An unstarted timer counts as full. With a duration of 10 and 2.5 s elapsed, this returns
		// 0.75.
		return elapsed_seconds < 0 ? 1.0f : 1.0f - MathUtils.clamp(elapsed_seconds/total_seconds, 0.0f, 1.0f);
	}
	
	public float getElapsed() {
		return MathUtils.clamp(elapsed_seconds, 0, total_seconds);
	}
	
	public float getDuration() {
		return total_seconds;
	}
	
	public void update(float delta) {
		if (!paused) {
			if (elapsed_seconds < 0) {
				elapsed_seconds = 0.0f;
			} else {
				float next = elapsed_seconds + delta;
				// timeout fires only on the tick that crosses the duration. Elapsed keeps growing
				// past that point, so timeout fires again only after reset.
				if (elapsed_seconds < total_seconds && next >= total_seconds) {
					timeout();
				}
				elapsed_seconds = next;
			}
		}
	}
	
	public void reset() {
		elapsed_seconds = -1.0f;
	}

	public void timeout() {
		
	}
}

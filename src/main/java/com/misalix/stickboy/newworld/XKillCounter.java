/*
 * Counts kills until flush reports a positive total to StarEvaluateData under KILLS and resets the
 * count to zero.
 */
package com.misalix.stickboy.newworld;

public class XKillCounter {
	int counter;
	
	public int add() {
		return ++counter;
	}
	
	public int flush(StarEvaluateData starEvaluateData) {
		int old = counter;
		counter = 0;
		if (old > 0) {
			starEvaluateData.updateValue(StarEvaluateData.KILLS, old);
		}
		return old;
	}
}

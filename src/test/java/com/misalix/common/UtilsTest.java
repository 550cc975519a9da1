/*
 * Tests Utils.isIntersect on rotated rectangles; each one is given with an anchor, as fractions of
 * its size, and a rotation in degrees.
 */
package com.misalix.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void rectanglesTurnInDegreesAboutTheirAnchorPoint() {
		// A 100x10 bar; turned 90 degrees about its centre (50, 5) it spans x 45..55, y -45..55.
		Rectangle bar = new Rectangle(0, 0, 100, 10);
		Rectangle right = new Rectangle(70, 0, 10, 10);
		Rectangle above = new Rectangle(50, 40, 2, 2);
		// Unturned, the bar spans x 0..100, so the box at x 70..80 overlaps it.
		assertTrue(Utils.isIntersect(bar, .5f, .5f, 0, right));
		// Turned, the bar reaches only x 55, short of the box at 70.
		assertFalse(Utils.isIntersect(bar, .5f, .5f, 90, right));
		assertTrue(Utils.isIntersect(bar, .5f, .5f, 90, above, .5f, .5f, 45));
		// About its left end (0, 5) the same turn puts it at x -5..5, away from both.
		assertFalse(Utils.isIntersect(bar, 0, .5f, 90, above));
	}
}

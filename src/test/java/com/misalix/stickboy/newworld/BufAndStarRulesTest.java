/*
 * Checks that shields can be added and ended with no actor or character data behind them, and that
 * a repeated combo star condition needs every run it names.
 */
package com.misalix.stickboy.newworld;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.boxing.Bufs;

import org.junit.Test;

public class BufAndStarRulesTest {

	@Test
	public void shieldsWithoutAnActorOrCharacterDataStartAndEndWithNoEffect() {
		BufList alone = new BufList();
		alone.addBuf(new Buf.Shield(1f));
		alone.addBuf(new Buf.Shield(1f, new Bufs.BoxShield()));
		alone.end();
		Buf.Shield shield = new Buf.Shield(1f);
		// A bare actor has no character data, so the shield gets no effect and end(null) must not
		// throw.
		BufList.obtain(new ComponentActor()).addBuf(shield);
		assertNull(shield.getEffect());
		shield.end(null);
	}

	@Test
	public void repeatedComboStarNeedsEveryRun() {
		StarEvaluateData data = new StarEvaluateData();
		// one run of 3
		data.combo.add(0);
		data.combo.add(1);
		StarEvaluateData.CalculateStar twice = StarEvaluateData.build("C_3_2");
		// With combo entries 0 and 1 the condition fails. Raising the second entry to 2 makes it
		// pass.
		assertFalse(twice.isComplete(data));
		data.combo.set(1, 2);
		assertTrue(twice.isComplete(data));
	}
}

/*
 * Checks how Levels maps a glv to its type and offset, its endless levels, the star thresholds
 * that unlock endless modes, and the speed curves of each mode. The tables are loaded once and set
 * into the PlatformDC singleton's private csv field by reflection, which takes the place of init2.
 */
package com.misalix.stickboy.newworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.airplane.LevelAirData;
import com.misalix.stickboy.newworld.kongfu.LevelKongFuData;
import com.misalix.stickboy.newworld.submarine.LevelSubmarineData;
import com.misalix.stickboy.newworld.tower.LevelTowerData;
import com.misalix.trigger.Starter2;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.IntFunction;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The level rules the screens rest on, over the shipped Glv table. PlatformDC gets the loaded
 * tables without init2, which needs GL.
 */
public class LevelsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void load() throws Exception {
		// Desktop file access, so internal paths resolve with no application started.
		Gdx.files = new Lwjgl3Files();
		CSV_center csv = new CSV_center();
		csv.loadCSVs();
		Field f = PlatformDC.class.getDeclaredField("csv");
		f.setAccessible(true);
		f.set(PlatformDC.get(), csv);
	}

	@Test
	public void typeOfAGlvComesFromItsRow() {
		// glv 1 is tower, 3 is kongfu and 90 is box. glv 7 is at offset 2 within its type.
		assertEquals(Levels.TOWER, Levels.type(1));
		assertEquals(Levels.KONGFU, Levels.type(3));
		assertEquals(Levels.BOX, Levels.type(90));
		assertEquals(2, Levels.offset(7));
	}

	@Test
	public void eachTypeHasOneEndlessGlvAfterTheNormalOnes() {
		// glv 90 is a normal box level, not an endless one.
		assertFalse(Levels.isEndlessLv(90));
		for (int type = 0; type < Levels.TYPE_NUMBER; type++) {
			int glv = Levels.getEndlessGLV(type);
			assertTrue(Levels.isEndlessLv(glv));
			assertEquals(type, Levels.type(glv));
		}
		// A type past the last has no endless glv and returns -1.
		assertEquals(-1, Levels.getEndlessGLV(Levels.TYPE_NUMBER));
	}

	@Test
	public void endlessModesUnlockAtStarThresholds() {
		// A Settings object on its own temp file, apart from PlatformDC's.
		Settings s = new Settings().init(new Lwjgl3Preferences(new FileHandle(new File(tmp.getRoot(), "p"))));
		s.updateLvStar(1, 3);
		s.updateLvStar(2, 1);
		// 3 + 1 = 4 stars unlock no endless mode, while 3 + 2 = 5 unlock one. Adding glv 3 to 17
		// at 3 stars brings the total to 50, which unlocks six.
		assertEquals(0, Levels.calcUnlockedEndless(s));
		s.updateLvStar(2, 2);
		assertEquals(1, Levels.calcUnlockedEndless(s));
		for (int glv = 3; glv <= 17; glv++) s.updateLvStar(glv, 3);
		assertEquals(6, Levels.calcUnlockedEndless(s));
	}

	/** Row 3 of each mode's speed table ends on the same slow curve as row 1, as all rows of its kind do. */
	@Test
	public void speedRowThreeEndsOnTheCurveOfItsKind() {
		for (IntFunction<Starter2.MathFunc[]> rows : new IntFunction[] { LevelAirData::getMathAt,
				LevelKongFuData::getMathAt, LevelTowerData::getMathAt, LevelSubmarineData::getMathAt }) {
			Starter2.MathFunc[] one = rows.apply(1), three = rows.apply(3);
			// Compares the last function of rows 1 and 3 at input 10, within 1e-3.
			assertEquals(one[one.length - 1].value(10), three[three.length - 1].value(10), 1e-3f);
		}
	}
}

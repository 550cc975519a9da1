/*
 * Tests Settings through PlatformDC on a Lwjgl3Preferences file in a per-test TemporaryFolder, so
 * every test starts from an empty profile. Calling start() twice on one folder stands for a
 * restart: only what reached the file crosses it. Some tests flush explicitly, and others show
 * that a call persists on its own.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Settings rules as the game reaches them through PlatformDC, on Preferences in a temporary
 * folder. A new PlatformDC on the same file stands for the next start of the game.
 */
public class PlatformDCSettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PlatformDC start() {
		// A new PlatformDC rather than the shared one, so each start carries no state in memory.
		PlatformDC dc = new PlatformDC();
		dc.initSettings(new Lwjgl3Preferences(new FileHandle(new File(tmp.getRoot(), "prefs"))));
		return dc;
	}

	@Test
	public void progressSurvivesANewStart() {
		Settings s = start().getSettings();
		// Ending at 400 after adding -100 shows that a fresh profile starts with 500 coins.
		s.addCoin(-100);
		s.updateLvStar(1, 2);
		// Finishing glv 1 makes 3 the locked level and 2 the last played glv after the restart.
		s.finish(1);
		s.flush();

		PlatformDC dc = start();
		assertEquals(400, dc.getSettings().getCoin());
		assertEquals(2, dc.getSettings().getLvStar(1));
		assertEquals(3, dc.getSettings().getLockedLv());
		assertEquals(2, dc.last_played_glv());
	}

	@Test
	public void starsAndHighScoresKeepTheBest() {
		Settings s = start().getSettings();
		s.updateLvStar(4, 3);
		// A lower star count leaves the 3 in place and returns it.
		assertEquals(3, s.updateLvStar(4, 1));
		s.flush();
		assertEquals(10, s.pushHighScore(2, 10));
		// A lower score leaves the best one, 10, in place and returns it.
		assertEquals(10, s.pushHighScore(2, 5));
		assertEquals(0, s.getHighScore(1));
		// Stars are read back only for unlocked levels.
		assertEquals(0, start().getSettings().getLvStar(4));
	}

	@Test
	public void replayingAnEarlierLevelNeverLocksLaterOnes() {
		PlatformDC dc = start();
		dc.getSettings().finish(90);
		dc.getSettings().finish(5);
		// Finishing 90 and then 5 keeps the locked level at 92 and the last played glv at 90.
		assertEquals(92, dc.getSettings().getLockedLv());
		assertEquals(90, dc.last_played_glv());
	}

	@Test
	public void firstPlayIsReportedOncePerLevel() {
		Settings s = start().getSettings();
		assertTrue(s.testAndSetFirstPlay(3));
		// After 3 is reported, level 2 also answers false.
		assertFalse(s.testAndSetFirstPlay(2));
		assertFalse(s.testAndSetFirstPlay(3));
		assertTrue(s.testAndSetFirstPlay(91));
		// A new start on the same file still sees 91 as played, with no flush called.
		assertFalse(start().getSettings().testAndSetFirstPlay(91));
		// A fresh start answers false for testAndSetFirstWon(97).
		assertFalse(start().getSettings().testAndSetFirstWon(97));
	}

	@Test
	public void tutorialShowsOncePerType() {
		Settings s = start().getSettings();
		assertTrue(s.tryShowTutorial(0));
		assertFalse(s.tryShowTutorial(0));
		assertTrue(start().getSettings().tryShowTutorial(1));
	}

	@Test
	public void firstOpenLastsTheWholeFirstSession() {
		PlatformDC dc = start();
		dc.getSettings().tryFirstOpen(true);
		assertTrue(dc.isFirstOpen());
		// After tryFirstOpen(true) has run once, the next start on the file is no longer a first
		// open.
		assertFalse(start().isFirstOpen());
	}
}

/*
 * Installs a recording platform that logs each code and bundle and answers b = true only for code
 * 6, then checks which codes each PlatformUtils call sends. Every test sets the PlatformDC
 * singleton's Settings on a fresh temp file, so the ad-free flag starts cleared. The recorder is
 * removed after each test.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlatformUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<Platform.Bundle> bundles = new ArrayList<Platform.Bundle>();

	@Before
	public void register() {
		PlatformDC.get().initSettings(new Lwjgl3Preferences(new FileHandle(new File(tmp.getRoot(), "prefs"))));
		PlatformUtils.setPlatform(new Platform() {
			@Override
			public void callPlatform(int code, Bundle bundle) {
				codes.add(code);
				bundles.add(bundle);
				// The answer flows back to the caller: isShowingFullAd sends 6 and gets true,
				// while isFocused sends 41 and gets false.
				bundle.b = code == 6;
			}
		});
	}

	@After
	public void unregister() {
		// Clearing the platform keeps the recorder from leaking into other test classes.
		PlatformUtils.setPlatform(null);
	}

	@Test
	public void eachCallSendsItsCode() {
		PlatformUtils.call0(20);
		PlatformUtils.showFeatureView();
		PlatformUtils.closeFeatureView();
		PlatformUtils.showFullAd();
		PlatformUtils.showFullExitAd();
		PlatformUtils.closeFullAd();
		PlatformUtils.forceCloseAd();
		FlurryMessage m = FlurryMessage.level("level_start", 7);
		PlatformUtils.flurry(m);
		PlatformUtils.buyGoods(6);
		assertTrue(PlatformUtils.isShowingFullAd());
		assertFalse(PlatformUtils.isFocused(true));
		// Each call sends its own code, except forceCloseAd, which sends two codes, 2 then 5.
		assertEquals("[20, 1, 2, 3, 4, 5, 2, 5, 10, 9, 6, 41]", codes.toString());
		// Index 8 is flurry's call (code 10) carrying the message object. Index 9 is buyGoods
		// (code 9) carrying the goods id in i.
		assertSame(m, bundles.get(8).o);
		assertEquals("lv_7", m.val);
		assertEquals(6, bundles.get(9).i);
	}

	@Test
	public void noAdsShowOnceAdFree() {
		PlatformDC.get().getSettings().adFree();
		PlatformUtils.showFeatureView();
		PlatformUtils.showFullAd();
		PlatformUtils.showFullExitAd();
		PlatformUtils.closeFullAd();
		// Once ad-free, the three show calls send nothing and only closeFullAd's 5 goes out.
		assertEquals("[5]", codes.toString());
	}

	@Test
	public void withoutAPlatformCallsDoNothing() {
		PlatformUtils.setPlatform(null);
		PlatformUtils.showFeatureView();
		// With no platform set, query still returns a bundle, and its b is false.
		assertFalse(PlatformUtils.query(6).b);
		assertTrue(PlatformUtils.isFocused(true));
		assertTrue(codes.isEmpty());
	}
}

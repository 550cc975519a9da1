/*
 * Starts one BaseGame for the whole class and checks that every asset the Assets class names can
 * be loaded or found on disk. Loading runs on the game thread through app.call and app.run,
 * because libGDX textures need its GL context. The sound and music checks run on the test thread,
 * since they only test that files exist. The atlas test finds its names by reflection over Assets'
 * public String fields, so a new atlas constant is covered with no change here.
 */
package com.misalix.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.GdxTestSupport;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.SpineData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collection;

public class AssetsTest {
	static GdxTestSupport app;

	@BeforeClass
	public static void start() throws Exception {
		app = GdxTestSupport.start(new BaseGame());
	}

	@AfterClass
	public static void stop() throws InterruptedException {
		app.exit();
	}

	@Test
	public void everyAtlasOfAssetsLoads() throws Exception {
		// Counts the atlases checked. The last assertion fails if reflection found none, so an
		// empty or renamed field set cannot pass unnoticed.
		int n = 0;
		for (Field f : Assets.class.getFields()) {
			// Passing null to f.get reads a static field. Only String values ending in ".atlas"
			// count as atlases.
			if (f.getType() == String.class && ((String) f.get(null)).endsWith(".atlas")) {
				String name = (String) f.get(null);
				TextureAtlas atlas = app.call(() -> Utils.load_get(name));
				// The asset name is the message, so a failure names the atlas that came up with no
				// regions.
				assertFalse(name, atlas.getRegions().isEmpty());
				n++;
			}
		}
		assertTrue(n > 0);
	}

	@Test
	public void everySpineRowLoadsAgainstItsAtlas() throws Exception {
		app.run(() -> {
			// init2 needs GL, so the whole body runs on the game thread inside app.run.
			PlatformDC.get().init2();
			Collection<SpineData> rows = PlatformDC.get().csv().getSpineDataList();
			assertFalse(rows.isEmpty());
			// The atlas loader throws on an attachment whose region the row's atlas lacks.
			for (SpineData row : rows) {
				SkeletonData data = PlatformDC.get().getSkeletonData(row, true);
				// The row key is the message, so a failure names the row whose skeleton had no
				// default skin.
				assertNotNull(row.key(), data.getDefaultSkin());
			}
		});
	}

	@Test
	public void everyFontSoundAndMusicOfAssetsIsThere() throws Exception {
		for (String font : Assets.getLoadBMNames()) {
			// Utils.load queues the font, and finishLoadingAsset blocks until that one asset is
			// ready and returns it.
			BitmapFont fnt = app.call(() -> {
				Utils.load(font, BitmapFont.class);
				return Utils.getAssetManager().finishLoadingAsset(font);
			});
			assertNotNull(font, fnt.getRegion().getTexture());
		}
		// Each name is joined to its prefix and only checked to exist, not decoded.
		for (String s : Assets.sound_files)
			assertTrue(s, Gdx.files.internal(Assets.SOUND_PREFIX + s).exists());
		for (String m : Assets.music_files)
			assertTrue(m, Gdx.files.internal(Assets.MUSIC_PREFIX + m).exists());
	}
}

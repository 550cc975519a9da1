/*
 * Loads the shipped CSV tables in assets/cs once and cross-checks them. Every glv must resolve to
 * a level file whose rows name existing characters, skeleton files, bundles, bullet configs and
 * rube scenes. Gdx.files is replaced by a proxy that fails any internal path containing a doubled
 * separator, so every lookup made during loading and during the tests is checked too. All tests
 * share the one CSV_center.
 */
package com.misalix.stickboy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.boxing.LevelBoxData;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data set in assets/cs, loaded as the game loads it at start-up and at the start of each
 * level.
 */
public class DataSetTest {
	static CSV_center csv;

	@BeforeClass
	public static void load() {
		// Android's asset lookup keeps a doubled separator, so such a path finds no file.
		Files files = new Lwjgl3Files();
		// Every Files method goes through to a real Lwjgl3Files. Only internal() has its path
		// argument checked first.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
				(proxy, method, args) -> {
					if (method.getName().equals("internal"))
						assertFalse((String) args[0], ((String) args[0]).contains("//"));
					return method.invoke(files, args);
				});
		csv = new CSV_center();
		csv.loadCSVs();
	}

	private static void assertSpine(String key) {
		SpineData d = csv.getSpineData(key);
		assertNotNull(key, d);
		// The skeleton file path comes from the spine row and must exist as an internal file.
		assertTrue(d.skeletonFile(), Gdx.files.internal(d.skeletonFile()).exists());
	}

	private static CharacterData character(String id) {
		CharacterData cd = csv.getCharData(id);
		assertNotNull(id, cd);
		assertSpine(cd.spineKey());
		return cd;
	}

	@Test
	public void everyGlvResolvesToItsLevelFileCharactersAndBundles() {
		assertEquals(96, csv.getGlvLen());
		List<String> towerEnemies = Arrays.asList("eTowerAssault", "eTowerParachute", "eTowerBomber",
				"eTowerTank", "eTowerAircraft", "eTowerGiant");
		for (int glv = 1; glv <= 96; glv++) {
			GlvObj o = csv.getGlvObj(glv);
			// Each glv must have three non-empty star conditions.
			for (int i = 0; i < 3; i++) assertTrue("glv " + glv, o.getStarAt(i).length() > 0);
			int type = o.getType().getType();
			// The level file name is built from the type's name and the level number within its
			// type.
			String file = "cs/lv" + Levels.levelTypeToName(type) + o.getLlv() + ".csv";
			// Box levels need at least two rows. Their environment scene, box1.json when env is
			// unset, and each row's scene must exist under rube/.
			if (type == Levels.BOX) {
				List<LevelBoxData> rows = Helper.loadCSV(LevelBoxData.class, file);
				assertTrue(file, rows.size() >= 2);
				assertTrue(Gdx.files.internal("rube/" + o.getString("env", "box1.json")).exists());
				for (LevelBoxData r : rows) assertTrue(r.name(), Gdx.files.internal("rube/" + r.name()).exists());
				continue;
			}
			List<EnemyOrderItem> rows = Helper.loadCSV(EnemyOrderItem.class, file);
			// Row 0 is the player. Robot levels have exactly two rows, and the other types have at
			// least two.
			assertTrue(file, type == Levels.ROBOT ? rows.size() == 2 : rows.size() >= 2);
			CharacterData player = character(rows.get(0).getCharacterName());
			String config = player.getString("config", null);
			// Air and submarine players need a bullet config under their config key.
			if (type == Levels.AIR || type == Levels.SUBMARINE) assertNotNull(csv.getBulletConfig(config));
			long time = 0;
			for (EnemyOrderItem e : rows.subList(1, rows.size())) {
				CharacterData cd = character(e.getCharacterName());
				// Enemy born times must never decrease down the file.
				assertTrue(file, e.getBornTime() >= time);
				time = e.getBornTime();
				// A negative bundle index means the enemy has no bundle.
				if (e.getBundleIndex() >= 0) assertNotNull(csv.getBundleData(e.getBundleIndex()));
				if (type == Levels.TOWER) assertTrue(cd.id(), towerEnemies.contains(cd.id()));
				// The default "--" appears nowhere in the allowed string, so an enemy with no type
				// fails.
				if (type == Levels.KONGFU) assertTrue(cd.id(), "srSGAjTaBg".contains(cd.getString("type", "--")));
			}
		}
	}

	@Test
	public void everySpineKeyTheCodeNamesHasARow() {
		for (String key : new String[] { "EEMain", "Ejinbi", "Estars", "Edaily", "Lsale", "ShopPaizi", "finger",
				"warning", "BufBomb", "BufHp", "BufStimulant", "BufIce", "EairMissile", "Ekongfu", "Ebeiji2",
				"Ebeiji3", "SubWaterweed", "SubBubble", "subPlayerBullet", "eSubQiantingbaozha" })
			assertSpine(key);
		for (String tag : new String[] { "bullet0", "bulletAir", "bulletSub" }) {
			BulletConfig b = csv.getBulletConfig(tag);
			// The effect name up to its first ':' is the spine key.
			if (b.getEffectName() != null) assertSpine(b.getEffectName().split(":")[0]);
		}
	}

	@Test
	public void aBundleOverridesItsCharacterKeyByKey() {
		// Asks the bundle first and falls back to the character key by key. Here bundle 1 over
		// eTowerGiant yields hp 4 and power 2.
		DataSource ds = new DataSource(csv.getCharData("eTowerGiant"), csv.getBundleData(1));
		assertEquals(4, ds.getInt("hp", 0));
		assertEquals(2, ds.getInt("power", 0));
		// A key found in neither source returns the given default, 7.
		assertEquals(7, ds.getInt("none", 7));
	}
}

/*
 * Process-wide singleton that holds the game's shared services and state. get() lazily creates an
 * empty instance. init2 must then run on the GL thread to load preferences, the CSV tables, the
 * sound player and the polygon batch, and to set a local default for the server time; until then
 * those getters return null. Skeleton data is cached per SpineData key together with the atlas it
 * was bound to. That cache is locked because a start-up worker fills it at the same time. Texture
 * strings are built on first request and cached per key.
 */
package com.misalix.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.entry.Assets;
import com.misalix.entry.SoundPlayer;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The game's data center: settings, CSV tables, sound, the shared Spine batch and skeleton cache.
 * get() makes it without Gdx work; init2() does the rest on the GL thread.
 */
public class PlatformDC {
	private static final String PREFS_NAME = "stickboy";
	private static PlatformDC instance;

	/**
	 * Synchronized, so two threads calling get at start-up cannot create two instances.
	 */
	public static synchronized PlatformDC get() {
		if (instance == null) {
			instance = new PlatformDC();
		}
		return instance;
	}

	private Settings settings;
	private boolean firstOpen;
	private CSV_center csv;
	private SoundPlayer player;
	private PolygonSpriteBatch polygonSpriteBatch;
	// Seconds, shifted by the time-zone offset. Written from the Android UI thread.
	private volatile long startServerTime;
	private volatile boolean netOpen;
	private int mainCount;
	private final AdPolicy adPolicy = new AdPolicy();
	private final Map<String, TextureString> textureStrings = new HashMap<String, TextureString>();
	// Per spine key: the parsed skeleton and the atlas its regions come from (none when the start-up
	// worker parsed it with its placeholder loader). Shared with that thread.
	private final Map<String, SkeletonData> skeletons = new HashMap<String, SkeletonData>();
	private final Map<String, TextureAtlas> boundAtlas = new HashMap<String, TextureAtlas>();
	public boolean hasClickDaily;

	PlatformDC() {
	}

	public void init2() {
		// Settings are created first because the SoundPlayer below reads its on/off switches from
		// them.
		initSettings(Gdx.app.getPreferences(PREFS_NAME));
		csv = new CSV_center();
		csv.loadCSVs();
		player = new SoundPlayer(settings);
		polygonSpriteBatch = new PolygonSpriteBatch();
		long now = System.currentTimeMillis();
		// Local default until the host reports a time. The milliseconds and the zone offset are
		// each divided by 1000 before adding; an offset of 3600000 ms adds 3600 s. netOpen stays
		// false here.
		startServerTime = now / 1000 + TimeZone.getDefault().getOffset(now) / 1000;
	}

	void initSettings(Preferences db) {
		settings = new Settings().init(db);
		// Read once: the menu clears the stored flag, yet the whole session still counts as the
		// first open.
		firstOpen = settings.tryFirstOpen(false);
	}

	public Settings getSettings() {
		return settings;
	}

	public CSV_center csv() {
		return csv;
	}

	public SoundPlayer getPlayer() {
		return player;
	}

	public PolygonSpriteBatch getPolygonSpriteBatch() {
		return polygonSpriteBatch;
	}

	public BitmapFont tryGetBMF() {
		AssetManager am = Utils.getAssetManager();
		// Returns null instead of blocking while the main font is still loading.
		return am.isLoaded(Assets.font1) ? am.get(Assets.font1, BitmapFont.class) : null;
	}

	public BitmapFont tryGetBMF(String fntPath) {
		// Unlike the no-argument form, this queues the font and blocks until that one asset is
		// ready.
		Utils.load(fntPath, BitmapFont.class);
		return Utils.getAssetManager().finishLoadingAsset(fntPath);
	}

	/**
	 * With rebind, or when the cached data is not bound to the atlas loaded now, the skeleton is
	 * read again against that atlas.
	 */
	public SkeletonData getSkeletonData(SpineData data, boolean rebind) {
		if (data == null) {
			throw new IllegalArgumentException("no spine data");
		}
		// The atlas is fetched before the lock is taken, so only the map access and the read run
		// under it.
		TextureAtlas atlas = Utils.load_get(data.spineAtlas());
		synchronized (skeletons) {
			SkeletonData sd = skeletons.get(data.key());
			// The atlas is compared by identity, so an atlas that was reloaded is a new object and
			// forces a re-read. Example: a warm-up entry from cacheSkeletonData has no bound
			// atlas, so get returns null, and the first call here always reads it again.
			if (rebind || sd == null || boundAtlas.get(data.key()) != atlas) {
				sd = read(data, new AtlasAttachmentLoader(atlas));
				skeletons.put(data.key(), sd);
				boundAtlas.put(data.key(), atlas);
			}
			return sd;
		}
	}

	/**
	 * Start-up worker thread: parses with the placeholder loader (no GL). The result is only a
	 * warm-up; getSkeletonData reads it again against the real atlas before handing it out.
	 */
	public void cacheSkeletonData(SpineData data, AttachmentLoader loader) {
		synchronized (skeletons) {
			// Never replaces an entry, so a skeleton already bound by getSkeletonData keeps its
			// real attachments.
			if (!skeletons.containsKey(data.key())) {
				// No boundAtlas entry is written here, which is what later makes getSkeletonData
				// read the skeleton again.
				skeletons.put(data.key(), read(data, loader));
			}
		}
	}

	private static SkeletonData read(SpineData data, AttachmentLoader loader) {
		SkeletonJson json = new SkeletonJson(loader);
		// scale() is in percent, so 150 becomes 1.5, applied to all skeleton coordinates.
		json.setScale(data.scale() / 100f);
		return json.readSkeletonData(Gdx.files.internal(data.skeletonFile()));
	}

	public Bundle getBundle() {
		// Returns a new Bundle on every call; nothing is cached.
		return new Bundle();
	}

	/**
	 * True once the platform has sent a server time.
	 */
	public boolean isNetOpen() {
		return netOpen;
	}

	public long getStartServerTime() {
		return startServerTime;
	}

	public void setStartServerTime(long seconds) {
		// The time is written before the flag; both are volatile, so a reader that sees netOpen
		// true also sees the new time.
		startServerTime = seconds;
		netOpen = true;
	}

	/**
	 * Nothing records the last level played, so this is the highest unlocked one.
	 */
	public int last_played_glv() {
		// Example: getLockedLv 4 gives 3. If it gives 35 and there are 30 levels, the result is
		// 30.
		return Math.min(settings.getLockedLv() - 1, Levels.level_count());
	}

	public void incMainCount() {
		// Kept only in memory, so it starts at 0 each session.
		mainCount++;
	}

	public int getMainCount() {
		return mainCount;
	}

	public boolean isFirstOpen() {
		return firstOpen;
	}

	public AdPolicy getAdPolicy() {
		return adPolicy;
	}

	public TextureString getTextureString(String key) {
		// Built on first request with the scene_ui atlas and the key passed to addDigits, then
		// kept for the session.
		TextureString ts = textureStrings.get(key);
		if (ts == null) {
			ts = new TextureString();
			ts.addDigits(Utils.load_get(Assets.scene_ui), key);
			textureStrings.put(key, ts);
		}
		return ts;
	}

	public static class AdPolicy {
		int interrupts;

		public void addInterrupt() {
			interrupts++;
		}
	}
}

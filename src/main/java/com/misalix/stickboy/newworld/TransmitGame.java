/*
 * Loading screen shown before a level starts. The constructor records the start time and builds a
 * background, a progress bar that fills over one second and a cycling loading image. onEnter
 * unloads the menu atlases and the atlases of other level types, then requests the atlases for the
 * chosen level. isReady holds the screen for at least that one second. switchScreen then loads
 * skeleton data for the level's atlases plus bomb.atlas before starting the level.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.entry.BaseLoadingScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class TransmitGame extends BaseLoadingScreen {
	static final Set<String> gameAtlasSet = new HashSet<>(8);
	/**
	 * Rows are indexed by atlasIndex. An atlas listed in several rows, such as ca.atlas in rows 0
	 * and 1, is kept when either of those rows is active.
	 */
	static final String[][] atlasTable = {
		{ "bgTower.atlas", "ca.atlas" },
		{ "bgs/bgAir.atlas", "ca.atlas" },
		{ "bgs/bgSubmarine.atlas", "submarine.atlas" },
		{ "bgRobot.atlas", "robot.atlas" },
		{ "bgs/bgKongfu.atlas", "kongfu.atlas" },
		{ "stick.atlas", "stick.atlas" }
	};

	final static String[] spine_list = {
			"ca.atlas",
			"bgTower.atlas",
			"submarine.atlas",
			"kongfu.atlas",
			"robot.atlas",
			"bomb.atlas"
	};

	final static String[] bomb_spine_list = {};

	int atlasIndex;

	ScalableAnchorActor bg_actor;

	TextureAtlas.AtlasRegion region;
	private final String atlas = "bgs/loadingGame.atlas";
	boolean ready = true;

	static {
		for(String[] files : atlasTable) {
			for (String file : files) {
				gameAtlasSet.add(file);
			}
		}
	}

	private final long loading_time = 1000;
	long start;
	int levelIndex;

	public TransmitGame(BaseGame gameRef, int level) {
		super(gameRef);
		start = System.currentTimeMillis();
		levelIndex = level;
		init_load();
	}

	public void init_load() {
		TextureAtlas ta = Utils.load_get(atlas);
		ScalableAnchorActor bg = new ScalableAnchorActor(ta.findRegion("loadingbeijing"));
		bg.setAnchor(0.0f, 0.0f);
		stage.addActor(bg);


		ScalableAnchorActor bg1;
		float x = 400f;
		float y = 60f;
		bg1 = new ScalableAnchorActor(ta.findRegion("bgBar"));
		bg1.setAnchorX(0f);
		// Using anchor 0 and shifting x left by half the width centres the bar on x = 400.
		x -= bg1.getWidth()/2f;
		bg1.setPosition(x, y);
		stage.addActor(bg1);
		bg_actor = bg1;

		// The fill is inset by 1 unit on each side of the bar, hence the width minus 2 and the
		// position x + 1.
		final float W = bg1.getWidth()-2f;

		region = ta.findRegion("fgBar");
		Xpatch xpatch = Xpatch.create(region, 10, 10);
		XpatchActor fg_actor = new XpatchActor(xpatch) {
			@Override
			public void act(float delta) {
				super.act(delta);
				// The width follows wall-clock time since construction rather than delta. At 500
				// ms the fill is ceil(W * 0.5), and it is full from 1000 ms on, which matches
				// loading_time in isReady.
				long elapsed = System.currentTimeMillis() - start;
				float percent = MathUtils.clamp(elapsed/1000f, 0f, 1f);
				int w = (int) Math.ceil(W * percent);
				setWidth(w);
			}
		};
		fg_actor.setAnchorX(0f);
		fg_actor.setPosition(x+1, y);
		stage.addActor(fg_actor);

		TextureRegion full = ta.findRegion("loading");
		int h = full.getRegionHeight();
		Array<TextureRegion> arr = new Array<>(4);
		// Three progressively wider crops from the left of the same region, plus the full region,
		// are cycled forever by AnimateAction (a repeat count of -1).
		arr.add(new TextureRegion(full, 0, 0, 178 , h));
		arr.add(new TextureRegion(full, 0, 0, 198 , h));
		arr.add(new TextureRegion(full, 0, 0, 218, h));
		arr.add(full);
		ScalableAnchorActor loading = new ScalableAnchorActor(arr.first());
		float freq = 1.0f;
		loading.addAction(Actions.repeat(-1, new AnimateAction(freq, arr)));
		loading.setAnchorX(0.0f);
		loading.setPosition(312f, y+40f);
		stage.addActor(loading);
	}
	
	static boolean contains(String[] set, String file) {
		for (String s: set) {
			if (s.equals(file)) {
				return true;
			}
		}
		return false;
	}
	
	public void updateGameScreenData() {

		Utils.unload("bgs/bgMain.atlas");
		Utils.unload("mainScreen.atlas");
		Utils.unload("lvBack.atlas");
		Utils.unload("lvNormal.atlas");
		Utils.unload("endless.atlas");
		// A type that matches no case leaves atlasIndex unchanged, which is 0 on a fresh screen.
		int type = Levels.type(levelIndex);

		switch (type) {
		case Levels.TOWER:
			atlasIndex = 0;
			break;
		case Levels.AIR:
			atlasIndex = 1;
			break;
		case Levels.KONGFU:
			atlasIndex = 4;
			break;
		case Levels.SUBMARINE:
			atlasIndex = 2;
			break;
		case Levels.ROBOT:
			atlasIndex = 3;
			break;
		case Levels.BOX:
			atlasIndex = 5;
			break;
		}

		// clear atlases which are not used.
		String[] toLoad = atlasTable[atlasIndex];
		// clear atlas
		for (int i = 0; i < atlasTable.length; i += 1) {
			if (i != atlasIndex) {
				for(String s : atlasTable[i]) {
					if(!contains(toLoad, s)) {
						Utils.unload(s);
					}
				}
			}
		}

		// Pending asset work is finished before the new loads are requested.
		Utils.finishLoading();

		for(String s : atlasTable[atlasIndex]) {
			Utils.load(s, TextureAtlas.class);
		}

		Utils.load("sceneui.atlas", TextureAtlas.class);
		Utils.load("warning.atlas", TextureAtlas.class);
	}

	void updateSkeletonData() {
		String[] atlases = atlasTable[atlasIndex];
		Set<String> set = new HashSet<>(4);
		for (String s : atlases) {
			set.add(s);
		}
		// bomb.atlas is added for every level type. Only spine entries whose atlas is in this set
		// get their skeleton data loaded.
		set.add("bomb.atlas");
		final Collection<SpineData> spineDatas = PlatformDC.get().csv().getSpineDataList();
		for (SpineData spineData : spineDatas) {
			final String atlas = spineData.spineAtlas();
			if (set.contains(atlas)) {
				PlatformDC.get().getSkeletonData(spineData, true);
			}
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		PlatformUtils.closeFeatureView();
		updateGameScreenData();
		// Runs right after updateGameScreenData has unloaded the atlases.
		System.gc();

	}
	
	@Override
	public boolean isReady() {
		// Both the ready flag and the one-second minimum must hold.
		return ready && (System.currentTimeMillis() - start >= loading_time);
	}
	
	@Override
	public void switchScreen() {
		updateSkeletonData();
		Levels.startLevel(levelIndex);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		Utils.unload(atlas);
	}
}

/*
 * Base for screens shown while assets load. It takes the game's AssetManager, runs init when the
 * screen is entered, and advances loading by one update step on each render.
 */
package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;

/**
 * Pumps the asset manager every frame; once the queue is empty and isReady() holds, calls
 * switchScreen() once.
 */
public abstract class BaseLoadingScreen extends BaseScreen {
	protected AssetManager am;
	boolean switched;

	public BaseLoadingScreen(BaseGame game) {
		super(game);
		am = game.getAssetManager();
	}

	/**
	 * Builds the screen; called once, when it first becomes current, not from the constructor.
	 */
	public void init() {
	}

	@Override
	public void onEnter() {
		super.onEnter();
		init();
	}

	public boolean isReady() {
		return true;
	}

	public abstract void switchScreen();

	@Override
	public void render(float delta) {
		super.render(delta);
		// update runs before the checks, so loading keeps progressing even after the switch has
		// fired.
		boolean done = am.update();
		if (done && isReady() && !switched) {
			// The flag is set before switchScreen is called, so later renders cannot call it a
			// second time.
			switched = true;
			switchScreen();
		}
	}
}

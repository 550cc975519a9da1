/*
 * Drives the screen lifecycle for libGDX by forwarding every callback to the current screen, and
 * render applies any pending switch first. The static instance is what Utils.getBaseGame returns.
 * pending, current and kept are three screen slots: setScreen and ShopScreen.pushShop fill them,
 * switchScreen moves them, and dispose frees each of them.
 */
package com.misalix.common;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Owns the asset manager, the shared batch and the current screen. setScreen only records the
 * next screen; switchScreen (run at the start of the next frame) makes it current, so a screen
 * that asks for a switch still finishes its own frame.
 */
public class BaseGame implements ApplicationListener {
	/**
	 * Set by the constructor, so it refers to the BaseGame built last.
	 */
	static BaseGame instance;
	protected AssetManager assetManager;
	SpriteBatch batch;
	BaseScreen current, pending;
	/** The screen under a pushed shop: not disposed when the shop comes up. */
	BaseScreen kept;

	public BaseGame() {
		instance = this;
	}

	@Override
	public void create() {
		assetManager = new AssetManager();
		batch = new SpriteBatch();
		// Without this, Android's back key closes the app before the screens can poll it.
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
	}

	@Override
	public void render() {
		if (pending != null)
			switchScreen();
		if (current != null)
			current.render(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void resize(int width, int height) {
		if (current != null)
			current.resize(width, height);
	}

	@Override
	public void pause() {
		if (current != null)
			current.pause();
	}

	@Override
	public void resume() {
		if (current != null)
			current.resume();
	}

	@Override
	public void dispose() {
		if (current != null)
			current.dispose();
		// Skips pending when it is also the kept screen, because kept is disposed just below.
		if (pending != null && pending != kept)
			pending.dispose();
		if (kept != null)
			kept.dispose();
		assetManager.dispose();
		batch.dispose();
	}

	/**
	 * A pending screen that is replaced before the switch is disposed, unless it is the kept one.
	 */
	public void setScreen(BaseScreen screen) {
		if (pending != null && pending != screen && pending != kept)
			pending.dispose();
		pending = screen;
	}

	/**
	 * Order: old hide, old dispose (unless kept under a shop), then new show, then new onEnter
	 * (first time only). A kept screen that comes back is shown again without onEnter.
	 */
	public void switchScreen() {
		if (pending == null)
			return;
		BaseScreen old = current;
		current = pending;
		pending = null;
		if (old != null) {
			old.hide();
			if (old != kept)
				old.dispose();
		}
		// Returning to the kept screen clears the slot, so that screen is disposed normally the
		// next time it is left. If the shop moves on to some third screen, the kept screen was not
		// the one just left and nothing reaches it any more, so it is disposed here.
		if (current == kept) {
			kept = null;
		} else if (kept != null && old != kept) {
			kept.dispose();
			kept = null;
		}
		current.show();
		if (!current.entered) {
			current.entered = true;
			current.onEnter();
		}
	}

	public BaseScreen getBaseScreen() {
		return current;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return batch;
	}
}

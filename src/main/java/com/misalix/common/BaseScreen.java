/*
 * Base of every screen. It builds a scene2d stage on a StretchViewport of 800 x 480 world units
 * that shares the game's SpriteBatch, and routes input to that stage each time the screen is
 * shown. Each frame it clears to clearColor, then acts and draws the stage. BaseGame calls show,
 * onEnter, render, resize, hide and dispose, and BaseGame.switchScreen sets entered so that
 * onEnter runs only once.
 */
package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.utils.BackKeyObject;

/**
 * A screen with one 800x480 stage, stretched to the window and drawn with the game's shared batch.
 */
public class BaseScreen implements Screen {
	protected BaseGame game;
	protected Stage stage;
	protected final Color clearColor = new Color(0, 0, 0, 1);
	/** Back-key handlers; the top one gets the key. */
	public final Array<BackKeyObject.BackKeyOp> backOp = new Array<BackKeyObject.BackKeyOp>();
	/**
	 * Package-private so that BaseGame.switchScreen can mark the first entry.
	 */
	boolean entered;

	public BaseScreen(BaseGame game) {
		this.game = game;
		stage = new Stage(new StretchViewport(800, 480), game.getSpriteBatch());
	}

	public Stage getStage() {
		return stage;
	}

	public OrthographicCamera getOrthoCamera() {
		return (OrthographicCamera) stage.getCamera();
	}

	/**
	 * Called once, the first time this screen becomes current, after show.
	 */
	public void onEnter() {
	}

	/**
	 * Called every time this screen becomes current.
	 */
	@Override
	public void show() {
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		// clearColor is final, so subclasses change its components instead of replacing it.
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// true recentres the camera on the 800 x 480 world, so world (0, 0) stays at the
		// bottom-left corner for any window size.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	/**
	 * The stage does not own the shared batch, so this leaves the batch alone.
	 */
	@Override
	public void dispose() {
		stage.dispose();
	}
}

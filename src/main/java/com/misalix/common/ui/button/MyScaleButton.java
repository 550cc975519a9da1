/*
 * Adds a press effect on top of MyBaseButton's click handling: a second listener saves the scale
 * at touch down and restores it at touch up.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * A button that grows by its scale factor (1.1 by default) while pressed, and returns to its
 * scale when released.
 */
public class MyScaleButton extends MyBaseButton {
	private float scaleFactor = 1.1f;

	public MyScaleButton(TextureRegion region) {
		super(region);
		addListener(new InputListener() {
			float sx, sy;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The scale is saved at every press, so a scale changed between presses, by an
				// action for example, is the one restored.
				sx = getScaleX();
				sy = getScaleY();
				setScale(sx * scaleFactor, sy * scaleFactor);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				setScale(sx, sy);
			}
		});
	}

	public MyScaleButton setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		return this;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}
}

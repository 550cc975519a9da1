/*
 * Passes the region up and nothing else, so it behaves exactly like MyBaseButton.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A button with no press effect.
 */
public class MySimpleButton extends MyBaseButton {
	public MySimpleButton(TextureRegion region) {
		super(region);
	}
}

/*
 * Lays glyph regions from a TextureString side by side as an anchored actor; the width is the sum
 * of the glyph widths and the height is the tallest glyph. drawMe measures again first, because
 * the CharSequence may have been edited since the last setString.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.TextureString;

/**
 * Draws a string with a TextureString's glyphs, left to right with no spacing. It keeps the
 * CharSequence it is given, so a builder changed later shows its new text; characters without a
 * glyph are skipped. Its size is the unscaled size of the text.
 */
public class TexStringActor extends AnchorActor {
	TextureString map;
	CharSequence text;

	public TexStringActor(TextureString map) {
		this(map, "");
	}

	public TexStringActor(TextureString map, CharSequence text) {
		this.map = map;
		this.text = text;
		measure();
	}

	public void setString(CharSequence text) {
		this.text = text;
		measure();
	}

	public CharSequence getString() {
		return text;
	}

	public TextureString getMap() {
		return map;
	}

	public void setMap(TextureString map) {
		this.map = map;
		measure();
	}

	void measure() {
		float w = 0, h = 0;
		for (int i = 0; i < text.length(); i++) {
			TextureRegion r = map.get(text.charAt(i));
			if (r != null) {
				w += r.getRegionWidth();
				h = Math.max(h, r.getRegionHeight());
			}
		}
		setSize(w, h);
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		measure();
		// lx, ly is the corner relative to the anchor point, and lx advances by each glyph width.
		// Glyphs 20 and 30 wide with anchor 0.5 start at -25 and -5.
		float lx = -getAnchorX() * getWidth(), ly = -getAnchorY() * getHeight();
		for (int i = 0; i < text.length(); i++) {
			TextureRegion r = map.get(text.charAt(i));
			if (r != null) {
				// The origin is the anchor plus the actor origin, measured from this glyph's
				// corner, so the whole string scales and rotates about one point.
				batch.draw(r, getX() + lx, getY() + ly, getOriginX() - lx, getOriginY() - ly,
						r.getRegionWidth(), r.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
				lx += r.getRegionWidth();
			}
		}
	}
}

/*
 * Holds glyph regions keyed by char, which TexStringActor uses to measure and draw. addDigits
 * fills '0'..'9' from an atlas and add sets one character; a later entry for the same char
 * replaces the earlier one.
 */
package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;

/**
 * The glyph images of a texture font: one region per character.
 */
public class TextureString {
	final IntMap<TextureRegion> glyphs = new IntMap<TextureRegion>();

	/**
	 * Maps '0'..'9' to the regions prefix + digit, e.g. "coin0".."coin9".
	 */
	public void addDigits(TextureAtlas ta, String prefix) {
		for (char c = '0'; c <= '9'; c++) {
			// findRegion returns null for a name the atlas lacks, so that digit gets no glyph and
			// is skipped.
			glyphs.put(c, ta.findRegion(prefix + c));
		}
	}

	public void add(char c, TextureRegion region) {
		glyphs.put(c, region);
	}

	/**
	 * The glyph of c, or null if it has none.
	 */
	public TextureRegion get(char c) {
		return glyphs.get(c);
	}
}

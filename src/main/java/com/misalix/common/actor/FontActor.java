/*
 * Wraps a shared BitmapFont as an anchored actor. measure takes the GlyphLayout size, at the
 * font's current scale, as the actor size. drawMe turns the actor's scale and the batch colour
 * into temporary font settings, then restores the font's own so other users of the font see no
 * change.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * One line of BitmapFont text placed by its anchor, in the actor colour and scale (not rotated).
 * The font is shared, so its scale and colour are set only while drawing.
 */
public class FontActor extends AnchorActor {
	final BitmapFont font;
	final GlyphLayout layout = new GlyphLayout();
	final Color fontColor = new Color();
	CharSequence text;

	public FontActor(BitmapFont font) {
		this(font, "");
	}

	public FontActor(BitmapFont font, CharSequence text) {
		this.font = font;
		this.text = text;
		measure();
	}

	public void setStr(CharSequence text) {
		this.text = text;
		measure();
	}

	void measure() {
		layout.setText(font, text);
		setSize(layout.width, layout.height);
	}

	@Override
	public void drawMe(Batch batch, float parentAlpha) {
		BitmapFont.BitmapFontData data = font.getData();
		float sx = data.scaleX, sy = data.scaleY;
		// w and h are the scaled size, so the anchor offsets match the text as drawn.
		float w = getWidth() * getScaleX(), h = getHeight() * getScaleY();
		fontColor.set(font.getColor());
		font.setColor(batch.getColor());
		data.setScale(sx * getScaleX(), sy * getScaleY());
		// font.draw takes the top of the text.
		font.draw(batch, text, getX() - getAnchorX() * w, getY() + (1 - getAnchorY()) * h);
		data.setScale(sx, sy);
		font.setColor(fontColor);
	}
}

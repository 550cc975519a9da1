/*
 * Base scene2d group for UI layers. A shared clicker routes every button made by makeButton1 to
 * the overridable on_click along with the button's tag. Row and column helpers place actors at
 * fixed steps, and static factories build sprites, full-area masks and font labels from atlases,
 * regions or font paths. hit never returns null, so a layer absorbs touches that miss its
 * children.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;

public class UI extends Group {
	/**
	 * One clicker per layer; buttons from makeButton1 are given it together with their tag.
	 */
	private MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
		@Override
		public void click(MyBaseButton button, int tag) {
			on_click(button, tag);
		}
	};

	protected void on_click(MyBaseButton button, int tag) {
	}

	public MyBaseButton.Clicker getClicker() {
		return clicker;
	}

	public Actor add(Actor actor, float x, float y) {
		actor.setPosition(x, y);
		addActor(actor);
		return actor;
	}

	public void addRow(float x0, float dX, float y0, Actor... actors) {
		// A null entry is skipped but still advances x, leaving an empty slot.
		for (Actor actor : actors) {
			if (actor != null) {
				actor.setPosition(x0, y0);
				addActor(actor);
			}
			x0 += dX;
		}
	}

	public void addRowCenter(float xCenter, float dX, float y0, Actor... actors) {
		int len = actors.length;
		if (len > 0) {
			// Shifts the start left by half the total span: 3 actors, dX 100 and center 400 give x
			// 300, 400 and 500. An empty array adds nothing.
			float x0 = xCenter - (len - 1) * dX/2f;
			addRow(x0, dX, y0, actors);
		}
	}

	public void addCol(float x0, float y0, float dY, Actor... actors) {
		// Actors are placed from y0 in steps of dY in array order; null entries leave a gap.
		for (Actor actor : actors) {
			if (actor != null) {
				actor.setPosition(x0, y0);
				addActor(actor);
			}
			y0 += dY;
		}
	}

	public void addColCenter(float x0, float yCenter, float dY, Actor... actors) {
		int len = actors.length;
		if (len > 0) {
			// Same centering on the y axis: 2 actors, dY 58 and center 240 give y 211 and 269.
			float y0 = yCenter - (len - 1) * dY/2f;
			addCol(x0, y0, dY, actors);
		}
	}

	int glv;

	public UI(int glv) {
		super();
		this.glv = glv;
		// With transform off, children are drawn without the group's scale until scale_in or
		// scale_out turns it on; the origin (400, 240) is the pivot for that scaling.
		setTransform(false);
		setOrigin(400f, 240f);
	}

	public int glv() {
		return glv;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Falls back to this layer when no child is hit, so touches stop here instead of reaching
		// actors beneath.
		Actor actor = super.hit(x, y, touchable);
		return actor != null ? actor : this;
	}

	static ScalableAnchorActor makeSpriteSS(String atlas, String region, float scaleX, float scaleY) {
		return makeSprite(atlas, region, scaleX, scaleY, 0);
	}

	static ScalableAnchorActor makeSpriteS(String atlas, String region, float scale) {
		return makeSpriteSS(atlas, region, scale, scale);
	}

	static ScalableAnchorActor makeSpriteR(String atlas, String region, float rotation) {
		return makeSprite(atlas, region, 1, 1, rotation);
	}

	static ScalableAnchorActor makeSpriteSR(String atlas, String region, float scale, float rotation) {
		return makeSprite(atlas, region, scale, scale, rotation);
	}

	static ScalableAnchorActor makeSprite(String atlas, String region, float scaleX, float scaleY, float rotation) {
		return makeSprite(Utils.load_get(atlas), region, scaleX, scaleY, rotation);
	}

	static ScalableAnchorActor makeSpriteSS(TextureAtlas atlas, String region, float scaleX, float scaleY) {
		return makeSprite(atlas, region, scaleX, scaleY, 0);
	}

	static ScalableAnchorActor makeSpriteS(TextureAtlas atlas, String region, float scale) {
		return makeSpriteSS(atlas, region, scale, scale);
	}

	static ScalableAnchorActor makeSpriteR(TextureAtlas atlas, String region, float rotation) {
		return makeSprite(atlas, region, 1, 1, rotation);
	}

	static ScalableAnchorActor makeSpriteSR(TextureAtlas atlas, String region, float scale, float rotation) {
		return makeSprite(atlas, region, scale, scale, rotation);
	}

	static ScalableAnchorActor makeSprite(TextureAtlas atlas, String region, float scaleX, float scaleY, float rotation) {
		// All atlas-based overloads lead here and on to the region version, which sets scale and
		// rotation on a new actor.
		return makeSprite(atlas.findRegion(region), scaleX, scaleY, rotation);
	}

	public static ScalableAnchorActor makeSpriteSZ(TextureAtlas ta, String name, float w, float h) {
		ScalableAnchorActor a = makeSprite(ta, name);
		a.setSize(w, h);
		return a;
	}

	public static ScalableAnchorActor makeSpriteSZ(TextureRegion region, float w, float h) {
		ScalableAnchorActor a = new ScalableAnchorActor(region);
		a.setSize(w, h);
		return a;
	}

	public static ScalableAnchorActor makeSpriteS(TextureRegion region, float scale) {
		return makeSprite(region, scale, scale, 0);
	}

	public static ScalableAnchorActor makeSpriteR(TextureRegion region, float rotation) {
		return makeSprite(region, 1, 1, rotation);
	}

	public static ScalableAnchorActor makeSprite(TextureRegion region, float scaleX, float scaleY, float rotation) {
		ScalableAnchorActor actor = new ScalableAnchorActor(region);
		actor.setScale(scaleX, scaleY);
		actor.setRotation(rotation);
		return actor;
	}

	public static ScalableAnchorActor makeSprite(TextureAtlas ta, String region) {
		return new ScalableAnchorActor(ta.findRegion(region));
	}

	public static ScalableAnchorActor makeSprite(String atlas, String region) {
		TextureAtlas ta = Utils.load_get(atlas);
		return makeSprite(ta, region);
	}

	public static ScalableAnchorActor makeMask(TextureAtlas ta, String region) {
		TextureRegion baseRegion = ta.findRegion(region);
		// A 1x1 texel at (1,1) of the named region, which the mask stretches to 800x480.
		final TextureRegion maskRegion = new TextureRegion(baseRegion, 1, 1, 1, 1);// custom region area
		return makeMask(maskRegion);
	}

	public static ScalableAnchorActor makeMask(TextureRegion region) {
		ScalableAnchorActor scalableAnchorActor = new ScalableAnchorActor(region) {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				// Claims every touch, so a mask blocks input to whatever lies beneath it.
				return this;
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				Group g = getParent();
				if (g != null) {
					// The inverse parent scale keeps the mask full size while its layer scales,
					// pivoting from the bottom-left origin set below.
					final float scaleX = 1f / g.getScaleX();
					final float scaleY = 1f / g.getScaleY();
					setScale(scaleX, scaleY);
					super.draw(batch, parentAlpha);
				}
			}
		};
		scalableAnchorActor.setSize(800f, 480f);
		scalableAnchorActor.setOrigin(0f, 0f);
		scalableAnchorActor.setColor(Const.mask_color);
		return scalableAnchorActor;
	}

	public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> clazz, TextureAtlas ta, String name, int tag) {
		return makeButton1(clazz, ta.findRegion(name), tag);
	}

	public <BTN extends MyBaseButton> BTN makeButton1(Class<BTN> clazz, TextureRegion region, int tag) {
		MyBaseButton button;
		try {
			// Needs a constructor taking a TextureRegion, and wires the new button to this layer's
			// clicker with the given tag. Any reflection failure prints the stack trace and
			// returns null.
			button = clazz.getConstructor(TextureRegion.class).newInstance(region).setClicker(clicker, tag);
			return (BTN) button;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static FontActor makeLabel(BitmapFont fnt, CharSequence label, float scale) {
		FontActor actor = makeLabel(fnt, label);
		actor.setScale(scale);
		return actor;
	}

	public static FontActor makeLabel(BitmapFont fnt, CharSequence label) {
		return new FontActor(fnt, label);
	}

	public static FontActor makeLabel(String font, CharSequence label, float scale) {
		FontActor actor = makeLabel(font, label);
		actor.setScale(scale);
		return actor;
	}

	public static FontActor makeLabel(String font, CharSequence label) {
		// The font is looked up by path through the platform on each call.
		BitmapFont fnt = PlatformDC.get().tryGetBMF(font);
		return makeLabel(fnt, label);
	}

}

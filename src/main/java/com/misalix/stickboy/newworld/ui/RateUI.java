/*
 * Shows a rating prompt panel over a backdrop tinted with Const.mask_color, with five stars, a
 * message, an OK button and a close button. setup builds everything from rate.atlas plus the
 * shared shop background and names the group "rate-layer". Both buttons scale the panel out, and
 * OK first calls PlatformUtils.call0(7). onExit unloads rate.atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.Const;

public class RateUI extends UIEffect {
	private static final String TAG = "rate-layer";

	private static final int TAG_CLOSE = 2;
	private static final int TAG_OK = 1;
	
	final String atlas;
	
	public RateUI() {
		atlas = "rate.atlas";
	}

	public RateUI setup() {
		final TextureAtlas rateAtlas = Utils.load_get("rate.atlas");
		TextureRegion region = rateAtlas.findRegion("maskPlane");
		// A 1x1 pixel sub-region at (1,1) of maskPlane, sized to 800x480 below.
		region = new TextureRegion(region, 1, 1, 1, 1);
		ScalableAnchorActor actor = new ScalableAnchorActor(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Undoes the parent's scale so the backdrop keeps covering 800x480 while the panel
				// scales in or out; with no parent it draws nothing.
				Group g = getParent();
				if (g != null) {
					setScale(1/g.getScaleX(), 1/g.getScaleY());
					super.draw(batch, parentAlpha);
				}
			}
		};
		actor.setSize(800, 480);
		actor.setColor(Const.mask_color);
		add(actor, 400, 240);
		addBGUI();
		actor = makeSprite(rateAtlas, "rateme");
		add(actor, 400, 355);
		
		ScalableAnchorActor[] five = new ScalableAnchorActor[5];
		region = rateAtlas.findRegion("xingxing");
		for (int i=0; i<five.length; ++i) {
			five[i] = new ScalableAnchorActor(region);
		}
		// Five identical star sprites, centered in a row at y 210.
		addRowCenter(400, 80, 210, five);
		
		MyBaseButton close = new MySimpleButton(rateAtlas.findRegion("btnX"));
		MyScaleButton rate = new MyScaleButton(rateAtlas.findRegion("OK")).setScaleFactor(1.2f);
		
		MyBaseButton.Clicker clicker = getClicker();
		close.setClicker(clicker, TAG_CLOSE);
		rate.setClicker(clicker, TAG_OK);
		
		add(rate, 400, 125);
		add(close, Const.BTN_X_X, Const.BTN_X_Y);
		
		add(makeSprite(rateAtlas, "message"), 400, 285);
		
		this.setName(TAG);
		return this;
	}
	
	void addBGUI() {
		Utils.load_get("ui.atlas");
		TextureAtlas shopAtlas = Utils.load_get("shop.atlas");
		add(makeSprite(shopAtlas, "uiBg2"), 400, 240);
	}
	
	/**
	 * Both answers close the panel; only a yes calls on_rate first.
	 */
	void on_rate(boolean yes) {
		if (yes) {
			on_rate();
		}
		scale_out();
	}

	@Override
	protected void on_click(MyBaseButton button, int tag) {
		switch (tag) {
		case TAG_OK:
			on_rate(true);
			break;
		case TAG_CLOSE:
			on_rate(false);
			break;
		default:
			break;
		}
	}
	
	void on_rate() {
		PlatformUtils.call0(7);
	}

	@Override
	protected void onExit() {
		// Releases the atlas loaded in setup once the layer exits.
		Utils.unload("rate.atlas");
	}

}

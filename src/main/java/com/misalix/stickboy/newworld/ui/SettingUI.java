/*
 * Builds a modal settings panel: a dimming mask, a background, a page of labelled checkboxes for
 * music, sound and notifications, a credits button and a close button. setup() adds all of them,
 * must be called after construction, and starts the scale-in. Clicks come through the inherited
 * clicker into on_click, which dispatches by tag to toggles that read the stored setting, invert
 * it, write and flush it, then mirror it on the checkbox. The settings page and the lazily built
 * credits page share one slot: toggle_credits swaps them. close either swaps back or, from the
 * settings page, pops the back-key entry, unloads the atlas and removes the panel.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

public class SettingUI extends UIEffect implements BackKeyObject.BackKeyOp {
	/**
	 * Checkbox tags are TAG_BASE_0 + index, so indices 0, 1 and 2 become tags 3, 4 and 5 (music,
	 * sfx, notification), and on_click must match those values.
	 */
	private static final int TAG_BASE_0 = 3;
	private static final int TAG_BTN_TUTORIAL = 1;
	private static final int TAG_BTN_CREDITS = 2;
	private static final int TAG_MUSIC = TAG_BASE_0;
	private static final int TAG_SFX = 4;
	private static final int TAG_NOTIFICATION = 5;
	private static final int TAG_CLOSE = 6;
	private static final int TAG_CLOSE_CREDITS = 7;
	final String atlas = "settings.atlas";
	Settings settings;
	/**
	 * Holds the settings page; close and toggle_credits tell which page is showing by whether this
	 * group has a parent.
	 */
	Group settingOps;

	Actor maskActor;
	TextureRegion maskRegion;

	public SettingUI() {
		super();
	}

	public SettingUI setup() {
		settings = PlatformDC.get().getSettings();
		settingOps = new Group();

		TextureAtlas ta = Utils.load_get(atlas);

		{
			final TextureRegion region = ta.findRegion("maskPlane");
			// A 1x1 texel taken at (1,1) inside maskPlane and stretched to 800x480, so the whole
			// area takes one flat tinted color.
			maskRegion = new TextureRegion(region, 1, 1, 1, 1);
			ScalableAnchorActor actor = new ScalableAnchorActor(maskRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Using the inverse of the parent's scale keeps the mask full size while the
					// panel scales; at parent scale 0.1 the mask is drawn at scale 10. With no
					// parent nothing is drawn.
					Group g = getParent();
					if (g != null) {
						final float scaleX = 1f / g.getScaleX();
						final float scaleY = 1f / g.getScaleY();
						setScale(scaleX, scaleY);
						super.draw(batch, parentAlpha);
					}
				}
			};
			actor.setSize(800f, 480f);
			actor.setColor(Const.mask_color);

			add(actor, 400f, 240f);
			maskActor = actor;
		}
		addBGUI();
		Helper.add(settingOps, makeSprite(ta, "settingTitle"), 400f, 365f);
		add(makeSprite(ta, "line"), 400f, 340f);
		{
			MyBaseButton btn;
			float y = 120f;
			btn = makeButton1(MyScaleButton.class, ta, "btnCredits", TAG_BTN_CREDITS).setSoundID(Assets.S_BUTTON);
			Helper.add(settingOps, btn, 400f, y);
		}
		{
			MyBaseButton btn;
			btn = makeButton1(MyScaleButton.class, ta, "x", TAG_CLOSE).setSoundID(Assets.S_BUTTON);
			add(btn, Const.BTN_X_X, Const.BTN_X_Y);
		}
		ScalableAnchorActor[] keys = new ScalableAnchorActor[3];// music,sfx,notification
		for (int i = keys.length - 1; i >= 0; i--) {
			keys[i] = makeSprite(ta, "L" + i);
			// Label sprites L0, L1 and L2 are anchored at their left edge so they line up at keyX.
			keys[i].setAnchorX(0f);
		}
		ToggleButton[] values = new ToggleButton[3];
		{
			TextureRegion check = ta.findRegion("check");
			TextureRegion box = ta.findRegion("checkBox");
			for (int i = 0; i < values.length; i++) {
				values[i] = makeButton1(ToggleButton.class, box, TAG_BASE_0 + i);
				values[i].setSoundID(Assets.S_BUTTON);
				values[i].check = check;
			}
			// Each checkbox starts from the stored setting, so it shows the saved state when the
			// panel opens.
			values[0].on = settings.isMusicOn();
			values[1].on = settings.isSoundOn();
			values[2].on = settings.isNotificationOn();
		}

		float dy = 58f;
		float keyX = 225f;
		float valueX = 553f;

		float y = 186f;
		// Labels and checkboxes get the same start, step and order, so each label shares a row
		// with its checkbox.
		Helper.addCol(settingOps, keyX, y, dy, keys[2], keys[1], keys[0]);
		Helper.addCol(settingOps, valueX, y, dy, values[2], values[1], values[0]);

		addActor(settingOps);

		// Starts a 0.2 second scale-in with no interpolation; touch stays off until it finishes.
		scale_in(0.2f);
		return this;
	}

	private void addBGUI() {
		TextureAtlas shop = Utils.load_get("shop.atlas");
		add(makeSprite(shop, "uiBg2"), 400f, 240f);
	}

	private void toggleMusic(MyBaseButton button) {
		// The new value comes from the stored setting, not from the checkbox. It is flushed at
		// once, and the music player is told to follow it.
		boolean v = !settings.isMusicOn();
		settings.setMusic(v);
		settings.flush();
		((ToggleButton) button).on = v;
		PlatformDC.get().getPlayer().toggleMusic(v);
	}

	private void toggleSound(MyBaseButton button) {
		boolean v = !settings.isSoundOn();
		settings.setSound(v);
		settings.flush();
		((ToggleButton) button).on = v;
	}

	private void toggleNotification(MyBaseButton button) {
		System.out.printf("notification switch");
		boolean v = !settings.isNotificationOn();
		settings.setNotification(v);
		settings.flush();
		((ToggleButton) button).on = v;
		PlatformUtils.call0(31);
	}

	@Override
	protected void on_click(MyBaseButton button, int tag) {
		// Tags that match no case are ignored.
		switch (tag) {
		case TAG_MUSIC:
			toggleMusic(button);
			break;
		case TAG_SFX:
			toggleSound(button);
			break;
		case TAG_NOTIFICATION:
			toggleNotification(button);
			break;
		case TAG_BTN_CREDITS:
			toggle_credits();
			break;
		case TAG_CLOSE:
			close();
			break;
		}
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// Runs on the panel's first act, queued by UIEffect, and registers the panel with the
		// screen's back-key stack; close pops it again.
		BaseScreen screen = Utils.getBaseGame().getBaseScreen();
		BackKeyObject.push(screen, this);
	}

	@Override
	protected void onExit() {
		// Releases settings.atlas; close calls this directly rather than going through scale_out.
		Utils.unload(atlas);
	}

	void close() {
		// If settingOps has a parent, the settings page is showing and the panel closes, popping
		// the back-key entry before removal. Otherwise the credits page is open, and back returns
		// to settings.
		if (settingOps.getParent() != null) {
			BaseScreen screen = Utils.getBaseGame().getBaseScreen();
			BackKeyObject.pop(screen, this);
			onExit();
			remove();

		} else {
			// credits
			toggle_credits();
		}
	}

	@Override
	public void onBack(BaseScreen bs) {
		close();
	}

	static class ToggleButton extends MySimpleButton {
		TextureRegion check;
		boolean on;

		public ToggleButton(TextureRegion region) {
			super(region);
		}

		/**
		 * Draws a region at its own pixel size with its anchor at the actor position: anchor 0.5,
		 * width 40 and x 100 give a left edge of 80. Scale and rotation pivot on the region
		 * center.
		 */
		void drawRegion(Batch batch, TextureRegion region) {
			if (region != null) {
				float w = region.getRegionWidth();
				float h = region.getRegionHeight();
				float x = getX() - getAnchorX() * w;
				float y = getY() - getAnchorY() * h;
				batch.draw(region, x, y, w / 2f, h / 2f, w, h, getScaleX(), getScaleY(), getRotation());
			}
		}

		@Override
		public void drawMe(Batch batch, float parentAlpha) {
			// The check mark is drawn over the box only while on is true.
			drawRegion(batch, region);
			if (on) {
				drawRegion(batch, check);
			}
		}
	}

	Group credits;

	Group createCredits() {
		// Builds the credits page: a title sprite and two columns of scaled, tinted text, with
		// roles at x 230 and names at x 440.
		Group g = new Group();
		String[] titles = { "PRODUCER", "PROGRAMMER", "ARTIST", "ANIMATOR", "QA TESTER" };
		String[] names = { "STUDIO", "STUDIO", "STUDIO", "STUDIO", "STUDIO" };
		// add label and name
		Helper.add(g, UI.makeSprite(Utils.load_get(atlas), "creditsTitle"), 400f, 365f);
		BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
		Actor[] actors = new Actor[titles.length];
		Color color = new Color(0xa1 / 255f, 0x70 / 255f, 0x4e / 255f, 1f);
		for (int i = 0; i < actors.length; i++) {
			FontActor a = new FontActor(fnt, titles[i]);
			a.setAnchorX(0f);
			a.setColor(color);
			a.setScale(0.7f);
			// Filling the array from the end reverses the order before layout. The names loop
			// reuses the array with the same index mapping, so each name pairs with its role.
			actors[actors.length - 1 - i] = a;
		}
		Helper.addCol(g, 230f, 140f, 40f, actors);

		for (int i = 0; i < actors.length; i++) {
			FontActor a = new FontActor(fnt, names[i]);
			a.setAnchorX(0f);
			a.setColor(color);
			a.setScale(0.7f);
			actors[actors.length - 1 - i] = a;
		}
		Helper.addCol(g, 440f, 140f, 40f, actors);
		return g;
	}

	void toggle_credits() {
		// The credits group is built on first use and kept, so later toggles only swap the two
		// groups.
		if (credits == null) {
			credits = createCredits();
		}
		if (settingOps.getParent() != null) {
			settingOps.remove();
			addActor(credits);
		} else {
			credits.remove();
			addActor(settingOps);
		}
	}
}

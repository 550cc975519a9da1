/*
 * A clickable ScalableAnchorActor for UI buttons. A scene2d ClickListener detects the press and
 * release, and the sound goes through PlatformDC's player. Subclasses override onClick, while
 * outside code passes a Clicker and a tag, so one clicker can serve several buttons told apart by
 * tag.
 */
package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.platform.PlatformDC;

/**
 * A sprite that acts on a click (touch released over it): it plays its sound, if it has one, then
 * calls onClick, then the clicker with its tag.
 */
public class MyBaseButton extends ScalableAnchorActor {
	public interface Clicker {
		void click(MyBaseButton button, int tag);
	}

	private Clicker clicker;
	private int clickTag;
	private int soundID = -1;

	public MyBaseButton() {
		// With no region the size stays 0 x 0, so the default bounds test rejects every touch
		// until a region is set.
		this(null);
	}

	public MyBaseButton(TextureRegion region) {
		super(region);
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (soundID >= 0)
					PlatformDC.get().getPlayer().play(soundID);
				onClick();
				if (clicker != null)
					clicker.click(MyBaseButton.this, clickTag);
			}
		});
	}

	public MyBaseButton setClicker(Clicker clicker, int tag) {
		this.clicker = clicker;
		this.clickTag = tag;
		return this;
	}

	/**
	 * -1 (the default) plays no sound.
	 */
	public MyBaseButton setSoundID(int soundID) {
		this.soundID = soundID;
		return this;
	}

	public int getSoundID() {
		return soundID;
	}

	public void onClick() {
	}
}

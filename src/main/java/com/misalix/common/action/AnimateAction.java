/*
 * The frame index is percent times the frame count, clamped to the last frame. With 4 frames,
 * percent 0.6 picks frame 2 and percent 1 picks frame 3. The target must be a ScalableAnchorActor,
 * and each frame resizes it.
 */
package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.ScalableAnchorActor;

/**
 * Steps a ScalableAnchorActor through the frames, evenly over duration seconds.
 */
public class AnimateAction extends TemporalAction {
	final Array<TextureRegion> frames;

	public AnimateAction(float duration, Array<TextureRegion> frames) {
		super(duration);
		this.frames = frames;
	}

	@Override
	protected void update(float percent) {
		int n = frames.size;
		((ScalableAnchorActor) target).setTextureRegion(frames.get(Math.min((int) (percent * n), n - 1)));
	}
}

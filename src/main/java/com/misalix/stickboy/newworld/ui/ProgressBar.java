/*
 * Draws a bar whose filled part eases toward a target fraction. setBars must be called before
 * drawing. draw shows bg at full width and fg at a length of (width + len_offset) times
 * current_percent, shifted by x_offset and y_offset. setDestPercent starts an easing that act
 * advances each frame, while setDestPercentNow jumps straight to the target; the anchor setters
 * keep both patches anchored like the bar.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.AnchorActor;

public class ProgressBar extends AnchorActor {

	Xpatch bg, fg;
	
	/**
	 * current_percent is the drawn value and dest_percent the target, both kept in [0, 1]; alpha
	 * is the share of the old value kept on each step.
	 */
	float epsilon;
	float dest_percent, current_percent;
	float alpha = 0.5f;
	
	float x_offset, y_offset;
	
	float len_offset;
	
	/**
	 * True once current_percent has reached dest_percent; act skips easing while it is set.
	 */
	boolean balanced_;
	
	boolean cut;
	
	public ProgressBar(float width, float init_percent) {
		this.current_percent = dest_percent = MathUtils.clamp(init_percent, 0, 1);
		this.setWidth(width);
	}
	
	public void setCut(boolean cut) {
		this.cut = cut;
	}

	public ProgressBar setBars(Xpatch bg, Xpatch fg) {
		this.bg = bg;
		this.fg = fg;
		float ax = this.getAnchorX();
		float ay = this.getAnchorY();
		bg.setAnchorXY(ax, ay);
		fg.setAnchorXY(ax, ay);
		return this;
	}
	
	public void setOffset(float x_offset, float y_offset, float len_offset) {
		this.x_offset = x_offset;
		this.y_offset = y_offset;
		this.len_offset = len_offset;
	}

	public Xpatch getBg() {return bg;}
	public Xpatch getFg() {return fg;}
	
	@Override
	public void setAnchor(float anchorX, float anchorY) {
		super.setAnchor(anchorX, anchorY);
		// bg and fg may not be set yet, so each is checked before its anchor is copied.
		if (bg != null) {
			bg.setAnchorXY(anchorX, anchorY);
		}
		if (fg != null) {
			fg.setAnchorXY(anchorX, anchorY);
		}
	}

	@Override
	public void setAnchorX(float anchorX) {
		super.setAnchorX(anchorX);
		if (bg != null) {
			bg.setAnchorX(anchorX);
		}
		if (fg != null) {
			fg.setAnchorX(anchorX);
		}
	}
	
	@Override
	public void setAnchorY(float anchorY) {
			super.setAnchorY(anchorY);
			if (bg != null) {
				bg.setAnchorY(anchorY);
			}
			if (fg != null) {
				fg.setAnchorY(anchorY);
			}
	}

	public ProgressBar setDestPercentNow(float dest_percent) {
		this.dest_percent = this.current_percent = MathUtils.clamp(dest_percent, 0, 1);
		balanced_ = true;
		return this;
	}

	public ProgressBar setDestPercent(float dest_percent) {
		this.dest_percent = MathUtils.clamp(dest_percent, 0, 1);
		balanced_ = false;
		return this;
	}
	
	public float getShowPercent() {
		return current_percent;
	}
	
	public float getDestPercent() {
		return dest_percent;
	}
	
	ProgressBar setAlpha(float alpha) {
		this.alpha = MathUtils.clamp(alpha, 0, 1);
		return this;
	}
	
	float getAlpha() {
		return alpha;
	}
	
	ProgressBar setEpsilon(float epsilon) {
		// Values below 0.1 are raised to 0.1.
		this.epsilon = Math.max(epsilon, 0.1f);
		return this;
	}
	
	float getEpsilon() {
		return epsilon;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (!balanced_) {
			update_percent(delta);
		}
	}
	
	/**
	 * Steps once per call and is not scaled by delta: with alpha 0.5, a value of 0.2 heading to
	 * 1.0 goes 0.6, 0.8, 0.9, 0.95. Once it is within epsilon, it snaps to the target and stops.
	 */
	void update_percent(float delta) {
		if (Math.abs(current_percent - dest_percent) < epsilon) {
			current_percent = dest_percent;
			balanced_ = true;
		} else {
			current_percent = alpha * current_percent + (1f - alpha)*dest_percent;
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		float x = getX(), y = getY();
		float w = getWidth();
		batch.setColor(this.getColor());
		bg.draw(batch, x, y, w);
		if (cut) {
			// Cut mode passes both the full length and the filled length to drawCut; e.g. width
			// 200, len_offset -10 and 50% give 190 and 95.
			fg.drawCut(batch, x + x_offset, y + y_offset, w + len_offset, (w + len_offset)*current_percent, 1, 1, 0);
		} else {
			fg.draw(batch, x + x_offset, y + y_offset, (w + len_offset)*current_percent);
		}
	}

}

/*
 * Shows two popping HUD readouts, a combo count and a kill count, each made of a label image and a
 * number drawn from a StringBuilder that is handed to its TexStringActor at construction. The
 * constructor loads three tiers of digit fonts and label regions. setup must run before any show
 * call, because the prepare methods add the actors to the stored group. showCombo drives the combo
 * pair with scene2d scale actions and depends on onComboTimeout being called from outside to hide
 * it. showKills hands timing to the inner XKillAction, which scales, times and hides the kill pair
 * on every frame.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;

public class TextEffect {
	/**
	 * The three arrays hold one entry per tier, at index 0 to 2, built from the suffixes '1' to
	 * '3'. A matchIndex result indexes straight into them.
	 */
	final Array<TextureString> ts_digits = new Array<>(4);
	final Array<TextureRegion> combo_regions = new Array<>(4);
	final Array<TextureRegion> kills_regions = new Array<>(4);
	Group group;
	
	TexStringActor combo_x;
	ScalableAnchorActor combo_text;
	
	TexStringActor kills_x;
	ScalableAnchorActor kills_text;
	
	final StringBuilder combo_x_sb = new StringBuilder(3);
	final StringBuilder kills_x_sb = new StringBuilder(3);
	
	/**
	 * -1 means nothing is shown. matchIndex maps it to -1, so the first showCombo always counts as
	 * a tier change.
	 */
	int last_combo = -1;
	int last_kills = -1;
	
	public TextEffect() {
		char[] list = {'1', '2', '3'};
		TextureAtlas ta = Utils.load_get("sceneui.atlas");
		for (char c : list) {
			TextureString ts = new TextureString();
			ts.addDigits(ta, "et"+c);
			ts_digits.add(ts);
			combo_regions.add(ta.findRegion("combo"+c));
			kills_regions.add(ta.findRegion("kills"+c));
		}

		// 连击
		combo_x = new TexStringActor(ts_digits.first(), combo_x_sb);

		combo_text = new ScalableAnchorActor(null);
		
		// killer
		kills_x = new TexStringActor(ts_digits.first(), kills_x_sb);
		kills_text = new ScalableAnchorActor(null);
		// killAction is set by a field initializer, so it already exists when the constructor body
		// runs. Its act always returns false, so the action stays attached to kills_x.
		kills_x.addAction(killAction);
		
	}
	
	public void setup(Group group, float comboX, float comboY, float killsX, float killsY) {
		this.group = group;
		
		setupCombo(comboX, comboY);
		setupKills(killsX, killsY);
	}
	
	/**
	 * The label and the number get opposite anchors, and the number sits 15 units to the right of
	 * the label's position. setupKills mirrors this, placing the number 15 units to the left.
	 */
	void setupCombo(float x, float y) {
		combo_text.setAnchorX(1.0f);
		combo_x.setAnchorX(0.0f);
		combo_text.setPosition(x, y);
		float dx = 15.0f;
		combo_x.setPosition(x+dx, y);
	}
	
	void setupKills(float x, float y) {
		kills_text.setAnchorX(0.0f);
		kills_x.setAnchorX(1.0f);
		kills_text.setPosition(x, y);
		float dx = 15.0f;
		kills_x.setPosition(x - dx, y);
	}
	
	/**
	 * This is the same pop as makeAppear, but the sequence hides the actor once the 0.4 s scale
	 * ends.
	 */
	void makeAppear0(Actor actor) {
		float scale1 = 0.3f;
		float scale2 = 1.2f;
		float time = 0.4f;
		actor.setScale(scale1);
		Action scaleAction = Actions.scaleTo(scale2, scale2, time, Interpolation.bounceOut);
		actor.addAction(Actions.sequence(scaleAction, Actions.visible(false)));
	}
	
	/**
	 * The actor starts at scale 0.3 and bounces to 1.2 over 0.4 s. The scale action is added
	 * alongside any action that is still running.
	 */
	void makeAppear(Actor actor) {
		float scale1 = 0.3f;
		float scale2 = 1.2f;
		float time = 0.4f;
		actor.setScale(scale1);
		Action scaleAction = Actions.scaleTo(scale2, scale2, time, Interpolation.bounceOut);
		actor.addAction(scaleAction);
	}
	
	
	/**
	 * Returns the tier of k: the first index whose threshold exceeds k, values.length when none
	 * does, and -1 for k <= 0. With {10, 20}, 5 gives 0, 10 gives 1 and 25 gives 2.
	 */
	static int matchIndex(int[] values, int k) {
		if (k > 0) {
			int i;
			for (i = 0; i < values.length; i += 1) {
				if (k < values[i]) {
					return i;
				}
			}
			
			return i;
		} else {
			return -1;
		}
	}
	
	/**
	 * The digit font and label are swapped only when the tier moves, so a step from 19 to 20
	 * changes the style. The method also re-adds any actor that has no parent, and returns whether
	 * the tier changed.
	 */
	boolean prepareCombo(int value) {
		int[] values = {10, 20};
		int old = matchIndex(values, last_combo);
		int cur = matchIndex(values, value);
		boolean changed = old != cur;
		if (changed) {
			combo_x.setMap(ts_digits.get(cur));
			combo_text.setTextureRegion(combo_regions.get(cur));
		}
		if (combo_x.getParent() == null) {
			group.addActor(combo_x);
		}
		if (combo_text.getParent() == null) {
			group.addActor(combo_text);
		}
		return changed;
	}

	boolean prepareKills(int value) {
		int[] values = {5, 7};
		int old = matchIndex(values, last_kills);
		int cur = matchIndex(values, value);
		boolean changed = old != cur;
		if (changed) {
			kills_x.setMap(ts_digits.get(cur));
			kills_text.setTextureRegion(kills_regions.get(cur));
		}
		if (kills_x.getParent() == null) {
			group.addActor(kills_x);
		}
		if (kills_text.getParent() == null) {
			group.addActor(kills_text);
		}
		return changed;
	}
	
	public TextEffect setComboPosition(float x, float y) {
		combo_x.setPosition(x, y);
		combo_text.setPosition(x, y);
		return this;
	}
	
	public TextEffect setKillsPosition(float x, float y) {
		kills_x.setPosition(x, y);
		kills_text.setPosition(x, y);
		return this;
	}
	
	/**
	 * The label pops only on a tier change, while the number pops on every call. combo_x draws
	 * whatever value is written to the shared builder.
	 */
	public void showCombo(int value) {
		boolean toggle = prepareCombo(value);
		combo_x_sb.setLength(0);
		combo_x_sb.append(value);
		combo_x.setVisible(true);
		combo_text.setVisible(true);
		if (toggle) {
			makeAppear(combo_text);
		}
		makeAppear(combo_x);
		last_combo = value;
	}
	
	/**
	 * Shows the kill count, animated by {@link XKillAction}.
	 * @param value number of kills
	 */
	public void showKills(int value) {
		prepareKills(value);
		killAction.showX(value);
	}

	public void onComboTimeout() {
		combo_x.setVisible(false);
		combo_text.setVisible(false);
		last_combo = -1;
	}
	
	public void onKillsTimeout() {
		kills_x.setVisible(false);
		kills_text.setVisible(false);
		last_kills = -1;
	}
	
	XKillAction killAction = new XKillAction();

	/**
	 * Per-frame timer for the kill display. Each showX keeps both actors visible for MAX_TIME (2.2
	 * s) with a 0.2 s bounce, and hides them on expiry. An elapsed value of -1 marks that nothing
	 * is showing.
	 */
	class XKillAction extends Action {
		float time;
		float fade_in_time = 0.2f;
		float delay_time = 2.0f;
		float number_elapsed_time = -1;
		float text_elapsed_time = -1;
		final float MAX_TIME = fade_in_time+delay_time;
		float scale1 = 0.3f;
		float scale2 = 1.2f;
		boolean needUpdate = false;
		
		void showX(int value) {
			kills_x_sb.setLength(0);
			kills_x_sb.append(value);
			// When nothing is showing, a full 2.2 s window starts. While the number is still
			// popping, the remaining pop time is added to the window; for example, a kill at
			// number_elapsed 0.05 adds 0.15 s. Once the pop is past 0.21 s, the number restarts
			// from scale 0.3 and the window resets to 2.2 s.
			if (text_elapsed_time < 0) {
				time = MAX_TIME;
			} else {
				time += Math.max(0.0f, fade_in_time - number_elapsed_time);
				if (number_elapsed_time >= fade_in_time+0.01f) {
					number_elapsed_time = 0.0f;
					time = MAX_TIME;
					kills_x.setScale(scale1);
				}
			}
			needUpdate = true;
			kills_x.setVisible(true);
			kills_text.setVisible(true);
		}
		
		void onTimeout() {
			kills_x.setVisible(false);
			kills_text.setVisible(false);
			text_elapsed_time = -1;
			number_elapsed_time = -1;
			
			needUpdate = false;
			// Scales return to 0.3 so the next show starts from the small size.
			kills_x.setScale(scale1);
			kills_text.setScale(scale1);
		}
		
		void update_X(float delta) {
			if (number_elapsed_time >= fade_in_time) {
				// no more
			} else {
				// The first tick only sets the clock to 0 and applies scale1; later ticks add
				// delta. At 0.1 s the fraction is 0.5 of the bounce from 0.3 to 1.2, and after 0.2
				// s the scale is left as it was set.
				if (number_elapsed_time < 0.0f) {
					number_elapsed_time = 0.0f;
				} else {
					number_elapsed_time += delta;
				}
				float scale = Interpolation.bounceOut.apply(scale1, scale2, Math.min(1.0f, number_elapsed_time/fade_in_time));
				kills_x.setScale(scale);
			}
		}
		
		void update_text(float delta) {
			if (text_elapsed_time >= fade_in_time) {
				// no more
			} else {
				if (text_elapsed_time < 0) {
					text_elapsed_time = 0;
				} else {
					text_elapsed_time += delta;
				}
				float scale = Interpolation.bounceOut.apply(scale1, scale2, Math.min(1.0f, text_elapsed_time/fade_in_time));
				kills_text.setScale(scale);
			}
		}
		
		void update(float delta) {
			update_text(delta);
			update_X(delta);
			
			time -= delta;
			if (time < 0) {
				onTimeout();
			}
		}
		
		@Override
		public boolean act(float delta) {
			if (needUpdate) {
				update(delta);
			}
			// The action never reports completion, so scene2d keeps it on kills_x.
			return false;
		}
		
	}
}

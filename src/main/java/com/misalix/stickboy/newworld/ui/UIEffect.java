/*
 * Adds timed entry and exit to a UI layer. Each constructor queues a one-shot action that calls
 * onEnter on the layer's first act. scale_in grows the layer with touch disabled and re-enables
 * touch in onScaleInDone. scale_out shrinks and fades the layer, then removes it and calls onExit.
 * Subclasses override these three hooks.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * UI layer with scale-in and scale-out effects.
 */
public class UIEffect extends UI {

    public UIEffect() {
        super(0);
        // Returning true ends the action after one run, so onEnter fires once, on the layer's
        // first act.
        addAction(new Action() {
            @Override
            public boolean act(float v) {
                onEnter();
                return true;
            }
        });
    }

    public UIEffect(int glv) {
        super(glv);

        addAction(new Action() {
            @Override
            public boolean act(float v) {
                onEnter();
                return true;
            }
        });
    }

    public UIEffect scale_in(float dt, Interpolation interpolation) {
        setTransform(true);
        setTouchable(Touchable.disabled);
        // Grows from 0.1 to 0.9, not 1.0, over dt; a null interpolation means linear. Touch stays
        // off until the sequence reaches onScaleInDone.
        setScale(0.1f);
        float scale_value = 0.9f;
        Action scale = Actions.scaleTo(scale_value, scale_value, dt, interpolation);
        Action seq = Actions.sequence(scale, new Action() {
            @Override
            public boolean act(float v) {
                onScaleInDone();
                return true;
            }
        });
        addAction(seq);
        return this;
    }

    public UIEffect scale_in(float dt) {
        return scale_in(dt, null);
    }

    public UIEffect scale_in() {
        return scale_in(0.4f, Interpolation.bounceOut);
    }

    public UIEffect scale_out(float dt) {
        setTransform(true);
        setTouchable(Touchable.disabled);
        Action scale = Actions.scaleTo(0.1f, 0.1f, dt);
        Action alpha = Actions.alpha(0, dt);

        // Runs after the scale and fade both end: removal first, then onExit for cleanup such as
        // unloading assets.
        Action unload = new Action() {
            @Override
            public boolean act(float v) {
                UIEffect.this.remove();
                onExit();
                return true;
            }
        };
        Action para = Actions.parallel(scale, alpha);
        Action seq = Actions.sequence(para, unload);

        addAction(seq);
        return this;
    }

    public UIEffect scale_out() {
        return scale_out(0.2f);
    }

    /**
     * Called when the scale-in animation has finished; re-enables touch.
     */
    protected void onScaleInDone() {
        setTouchable(Touchable.enabled);
    }

    protected void onEnter() {

    }

    protected void onExit() {

    }
}

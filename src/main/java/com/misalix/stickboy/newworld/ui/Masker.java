/*
 * Draws a pie-shaped overlay centred at the actor's position. It shrinks from a full circle to
 * nothing over each period, using a ShapeRenderer between pauses of the stage batch.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 在一个actor上画蒙板。
 */
public class Masker extends Actor {

    ShapeRenderer renderer;
    float radius;
    float remaining;
    float percent;
    /**
     * Cycle length in seconds.
     */
    float period = 8;

    public Masker(ShapeRenderer renderer, float radius) {
        this.renderer = renderer;
        this.radius = radius;
    }

    public Masker(float radius) {
        this(new ShapeRenderer(), radius);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // remaining counts down from period. The arc shrinks from a full circle to nothing over 8 s,
        // then restarts.
        remaining -= delta;
        // remaining starts at 0, so the first act sets percent to 0 and starts a full cycle.
        if (remaining <= 0) {
            percent = 0;
            remaining = period;
        } else {
            percent = remaining / period;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch is ended because it and ShapeRenderer cannot both be drawing; begin at the end
        // restores it for the actors that follow.
        batch.end();
        Color c = getColor();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        {
            renderer.begin(ShapeRenderer.ShapeType.Filled);
            renderer.setColor(c);
            float angle = percent * 360;
            // A full circle uses 900 segments, with at least 20 for small arcs.
            int seg = Math.max((int) (percent * 900), 20);
            renderer.arc(getX(), getY(), radius, 90, angle, seg);
            renderer.end();
        }
        // The outline is drawn with blending off, reusing the fill colour still set on the
        // renderer.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        {
            renderer.begin(ShapeRenderer.ShapeType.Line);
            float angle = percent * 360;
            int seg = Math.max((int) (percent * 900), 20);
            renderer.arc(getX(), getY(), radius, 90, angle, seg);
            renderer.end();
        }

        batch.begin();
    }
}

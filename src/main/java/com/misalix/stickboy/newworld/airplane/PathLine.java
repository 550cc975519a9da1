/*
 * Draws a dotted preview arc while shown. on_press resets the motion state and shows the actor,
 * and on_release resets it and hides it. While the actor is visible, act advances update_path,
 * which changes only the vertical acceleration ay. Each draw then simulates a projectile from the
 * actor's position using the current vx, vy, ax and ay, stamping the spot3 region at every step.
 * Velocity and horizontal acceleration are set only by reset, so ay is the only value that changes
 * between frames.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.Utils;

public class PathLine extends Actor {

    final float VX = -300.0f;
    final float VY = 0.0f;

    final float ACC_X = 0f;
    final float ACC_Y = -500.0f;

    TextureRegion region;
    /**
     * These are added to the actor position to get the first dot; the -10 shifts it left.
     */
    float offsetX, offsetY;

    float vx, vy;
    float ax, ay;
    float elapsed_;

    public PathLine() {
        region = Utils.load_get("ca.atlas").findRegion("spot3");
        offsetX = -10;
        offsetY = 0;

        reset();

        setVisible(false);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void reset() {
        vx = VX;
        vy = VY;
        ax = ACC_X;
        ay = ACC_Y;
        elapsed_ = 0;
        setColor(Color.WHITE);
    }

    public void on_press() {
        reset();
        setVisible(true);
    }

    public void on_release() {
        reset();
        setVisible(false);
    }

    public float accy() {
        return ay;
    }

    public float accx() {
        return ax;
    }

    public float vx() {
        return vx;
    }

    public float vy() {
        return vy;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Path state advances only while visible, so hidden time does not count toward the fade.
        if (isVisible()) {
            update_path(delta);
        }
    }

    // Gravity fades out over time; uses the elapsed time before this step.
    void update_path(float dt) {

        // Once ay reaches 0, this guard stops all further updates until reset. Traced values: at
        // elapsed 0.5, tmp is 0.125 and ay is about -3999.2; at 1.0, ay is -499.2; at 2.0, the
        // fourth power 16 gives about -30.45. The cutoff fires once elapsed^4 passes about 555.6,
        // at elapsed near 4.86, which at 1.5 per second of dt is roughly 2.9 seconds after a
        // press.
        if (ay != 0) {
            float elapsed = elapsed_ + 0.5f;
            elapsed_ += dt * 1.5f;
            float tmp = elapsed * elapsed;
            // The cube below 1 and the fourth power above it both give tmp 1 at elapsed 1, so ay
            // has no jump there.
            if (elapsed > 1) tmp *= tmp;
            else tmp *= elapsed;
            ay = ACC_Y / tmp + 0.8f;
            if (ay >= -0.1f) ay = 0.0f;
        }
    }

    void draw_ball(Batch batch, float parentAlpha) {

        float w = region.getRegionWidth();
        float h = region.getRegionHeight();

        float ox = w / 2f;
        float oy = h / 2f;

        float x = getX() + offsetX;
        float y = getY() + offsetY;
        float scale = 1.0f;

        float dt = 0.06f;
        float tmp_vx = vx;
        float tmp_vy = vy;

        // These are Euler steps of 0.06 s. The loop ends because vx is fixed at -300 with ax at 0,
        // so x falls by 18 per step; starting from x 180, at most 11 dots are drawn. The y<0 test
        // comes after drawing, so the first dot below 0 is still drawn.
        while (x >= 0) {
            batch.draw(region, x, y, ox, oy, w, h, scale, scale, 0);
            if (y < 0) break;
            x += tmp_vx * dt;
            y += tmp_vy * dt;
            tmp_vx += ax * dt;
            tmp_vy += ay * dt;
        }
    }

    ShapeRenderer renderer;

    void draw_shape(Batch batch, float parentAlpha) {

        batch.end();
        if (renderer == null) renderer = new ShapeRenderer();
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());

        renderer.begin(ShapeRenderer.ShapeType.Line);

        renderer.end();
        batch.begin();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isVisible()) {
            batch.setColor(getColor());

            draw_ball(batch, parentAlpha);
        }
    }
}

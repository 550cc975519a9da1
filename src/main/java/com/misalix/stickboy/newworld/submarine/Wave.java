/*
 * Horizontally scrolling strip that moves at speed units per second and draws its region twice
 * side by side, so the region width starting at 0 is always covered.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.actor.ScalableAnchorActor;

public class Wave extends ScalableAnchorActor {

    float speed; // + right, - left

    public Wave(TextureRegion region) {
        super(region);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        float x = getX() + speed * delta;

        // Wraps x into -width..0: for width 100, x 250 becomes 150, 50, then -50.
        if (x < 0) {
            for (; region.getRegionWidth() + x < 0; )
                x += region.getRegionWidth();
        } else if (x > 0) {
            for (; x - region.getRegionWidth() > 0; )
                x -= region.getRegionWidth();
            x -= region.getRegionWidth();
        }
        setX(x);
    }

    @Override
    public void drawMe(Batch batch, float parentAlpha) {
        float x = getX(), y = getY();

        batch.draw(region, x, y);
        batch.draw(region, x + region.getRegionWidth(), y);
    }
}

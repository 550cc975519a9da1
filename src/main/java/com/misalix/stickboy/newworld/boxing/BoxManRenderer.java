/*
 * Draws a boxer by passing each draw call, with its batch and alpha, to the image drawer given at
 * construction.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.misalix.components.RenderComponent;
import com.misalix.rube.ImageDrawer;

public class BoxManRenderer extends RenderComponent {

    ImageDrawer drawer;

    public BoxManRenderer(ImageDrawer drawer){
        this.drawer = drawer;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        drawer.draw(batch, parentAlpha);
    }
}

/*
 * Base class for render-subsystem components: subclasses override draw, and debugDraw can overlay
 * translucent rectangles on the owning actor's hit box and bullet box. Both debugDraw overloads
 * take a mask region from the ui atlas, tint it with the actor's color at alpha 0.6, and draw one
 * rectangle for each box component the actor carries. Hit box rectangles never follow the actor's
 * scale or rotation. The Batch overload honors the debug flag and turns the bullet box with the
 * actor, while the PolygonSpriteBatch overload draws both boxes with a quad built from v and
 * triangles.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.Utils;
import com.misalix.entry.Assets;
import com.misalix.stickboy.newworld.BulletBox;

public class RenderComponent extends SystemComponent {
    /**
     * Marked final so every subclass reports the RENDER subsystem.
     */
    @Override
    public final Subsystem subsystem() {
        return Subsystem.RENDER;
    }

    /**
     * 绘制此组件。
     */
    public void draw(Batch batch, float parentAlpha) {
    }

    /**
     * Read only by the Batch overload of debugDraw; while false, that overload returns before
     * touching the atlas.
     */
    boolean debug;
    /**
     * Static, so all instances share one object that each debugDraw call overwrites; its alpha is
     * forced back to 0.6 after the actor color is copied in.
     */
    static final Color debug_color = new Color(1, 0, 0, 0.6f);

    /**
     * （debug）绘制碰撞盒
     */
    protected void debugDraw(Batch batch, float parentAlpha) {
        if (!debug) return;
        TextureAtlas ta = Utils.getTextureAtlas(Assets.ui);
        TextureRegion mask = ta.findRegion("maskPlane1");
        if (mask == null) {
            mask = ta.findRegion("maskPlane");
            // Takes a 1x1-pixel sub-region at pixel (1,1) of maskPlane, which batch.draw then
            // stretches to each box's width and height.
            mask = new TextureRegion(mask, 1, 1, 1, 1);
        }
        if (mask == null) return;
        final ComponentActor actor = getActor();
        if (actor == null) return;
        final float scaleX = actor.getScaleX();
        final float scaleY = actor.getScaleY();
        final float rot = actor.getRotation();
        debug_color.set(actor.getColor());
        debug_color.a = 0.6f;
        HitBoxComponent hitBoxComponent = actor.getComponentByType(HitBoxComponent.class);
        if (hitBoxComponent != null) {
            final float offX = hitBoxComponent.offX;
            final float offY = hitBoxComponent.offY;
            final float x = actor.getX() + offX;
            final float y = actor.getY() + offY;
            batch.setColor(debug_color);
            batch.draw(mask, x, y, hitBoxComponent.width, hitBoxComponent.height);
        }
        BulletBox bulletBox = actor.getComponentByType(BulletBox.class);
        if (bulletBox != null) {
            final float offX = bulletBox.getOffX();
            final float offY = bulletBox.getOffY();
            final float x = actor.getX() + offX;
            final float y = actor.getY() + offY;
            batch.setColor(debug_color);
            // The origin (-offX, -offY) is relative to (x, y), so scaling and rotation pivot on
            // the actor's own position: with the actor at (100, 50) and offsets (-10, -5), the box
            // starts at (90, 45) and its origin lands at (100, 50).
            batch.draw(mask, x, y, -offX, -offY, bulletBox.getWidth(), bulletBox.getHeight(), scaleX, scaleY, rot);
        }
    }

    protected void debugDraw(PolygonSpriteBatch batch) {
        TextureAtlas ta = Utils.load_get(Assets.ui);
        TextureRegion mask = ta.findRegion("maskPlane1");
        if (mask == null) {
            mask = ta.findRegion("maskPlane");
            mask = new TextureRegion(mask, 1, 1, 1, 1);
        }
        PolygonRegion region = new PolygonRegion(mask, v, triangles);
        if (mask == null) return;
        final ComponentActor actor = getActor();
        if (actor == null) return;
        debug_color.set(actor.getColor());
        debug_color.a = 0.6f;
        HitBoxComponent hitBoxComponent = actor.getComponentByType(HitBoxComponent.class);
        if (hitBoxComponent != null) {
            final float offX = hitBoxComponent.offX;
            final float offY = hitBoxComponent.offY;
            final float x = actor.getX() + offX;
            final float y = actor.getY() + offY;
            batch.setColor(debug_color);
            batch.draw(region, x, y, hitBoxComponent.width, hitBoxComponent.height);
        }
        BulletBox bulletBox = actor.getComponentByType(BulletBox.class);
        if (bulletBox != null) {
            final float offX = bulletBox.getOffX();
            final float offY = bulletBox.getOffY();
            final float x = actor.getX() + offX;
            final float y = actor.getY() + offY;
            batch.setColor(debug_color);
            batch.draw(region, x, y, bulletBox.getWidth(), bulletBox.getHeight());
        }
    }

    /**
     * Two triangles, 0-1-2 and 2-3-0, share the diagonal between vertices 2 and 0 and together
     * cover the four corners listed in v as x,y pairs.
     */
    short[] triangles = {0, 1, 2, 2, 3, 0};
    float[] v = {1, 1, 0, 1, 0, 0, 1, 0};
}

/*
 * Once given a PolygonSpriteBatch, draws all its children with that batch inside one begin/end,
 * instead of each child switching batches. A child whose render component implements PolyDrawable
 * draws through drawPoly with the group's renderer; any other child draws itself on the polygon
 * batch. With no batch set, it falls back to normal Group drawing.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.components.ComponentActor;
import com.misalix.components.Subsystem;

/**
 * Draws its skeleton children with one shared PolygonSpriteBatch, so the stage batch is switched
 * once for all of them.
 */
public class PolyGroup extends Group {

    public interface PolyDrawable {
        void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer);
    }

    PolygonSpriteBatch pb;
    final SkeletonRenderer renderer = new SkeletonRenderer();

    public void setBatch(PolygonSpriteBatch batch) {
        pb = batch;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (pb == null) {
            super.draw(batch, parentAlpha);
            return;
        }
        // The stage batch must end before another batch begins; it is begun again at the end so
        // the rest of the stage draws normally.
        batch.end();
        pb.setProjectionMatrix(batch.getProjectionMatrix());
        // computeTransform already holds the parents' transforms, as Group.applyTransform uses it.
        pb.setTransformMatrix(isTransform() ? computeTransform() : batch.getTransformMatrix());
        pb.begin();
        // Used only for plain children; drawPoly takes no alpha.
        float alpha = parentAlpha * getColor().a;
        SnapshotArray<Actor> children = getChildren();
        // begin/end on the SnapshotArray lets a child be removed during drawing without disturbing
        // this loop.
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = actors[i];
            if (!child.isVisible())
                continue;
            // For a ComponentActor its render component decides; any other actor is tested itself.
            Object d = child instanceof ComponentActor ? ((ComponentActor) child).getComponent(Subsystem.RENDER) : child;
            if (d instanceof PolyDrawable)
                ((PolyDrawable) d).drawPoly(pb, renderer);
            else
                child.draw(pb, alpha);
        }
        children.end();
        pb.end();
        batch.begin();
    }
}

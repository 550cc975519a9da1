/*
 * Wraps a Spine skeleton and its animation state in a scene2d actor so the stage drives them. Each
 * act advances the animation state, applies it to the skeleton and then calls the adjustBones
 * hook. Each draw copies the actor's position, scale and rotation onto the skeleton and its root
 * bone, recomputes world transforms and renders. drawPoly repeats the same drawing steps for
 * PolyGroup, but with the renderer it is given.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineData;

public class SkeletonActor extends Actor implements PolyGroup.PolyDrawable
{
    
    /**
     * Created by the field initializer, so the SkeletonData constructor gets a renderer of its
     * own; the three-argument constructor replaces it with the one passed in.
     */
    SkeletonRenderer   renderer = new SkeletonRenderer();
    Skeleton           skeleton;
    AnimationState     state;
    SpineData          spineData;

    public SkeletonActor(Skeleton skel, AnimationState state, SkeletonRenderer renderer)
    {
        this.skeleton = skel;
        this.state = state;
        this.renderer = renderer;
    }

    public SkeletonActor(SkeletonData data)
    {
        skeleton = new Skeleton(data);
        // A fresh AnimationStateData starts with no mix times, so switching animations on this
        // state is not blended unless mixes are added later.
        AnimationStateData asd = new AnimationStateData(data);
        state = new AnimationState(asd);
    }

    public SkeletonRenderer getRenderer()
    {
        return renderer;
    }

    public void setRenderer(SkeletonRenderer renderer)
    {
        this.renderer = renderer;
    }

    public SpineData getSpineData()
    {
        return spineData;
    }

    public void setSpineData(SpineData spineData)
    {
        this.spineData = spineData;
    }

    public Skeleton getSkeleton()
    {
        return skeleton;
    }

    public void setSkeleton(Skeleton skeleton)
    {
        this.skeleton = skeleton;
    }

    public AnimationState getAnimationState()
    {
        return state;
    }

    public void setAnimationState(AnimationState state)
    {
        this.state = state;
    }

    /**
     * Runs after the animation has been applied each frame, so an override can move bones on top
     * of the animated pose.
     */
    public void adjustBones(float dt)
    {
        //do nothing, for override
    }

    public void updateSpine(float dt)
    {
        state.update(dt);
        state.apply(skeleton);
        adjustBones(dt);
    }

    @Override
    public void act(float delta)
    {
        updateSpine(delta);
        super.act(delta);
    }

    public void drawSpineSkeleton(Batch batch)
    {
        renderer.draw(batch, skeleton);
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        skeleton.setPosition(getX(), getY());
        batch.setColor(getColor());

        Bone root = skeleton.getRootBone();
        float scaleX = root.getScaleX();
        float scaleY = root.getScaleY();

        // The actor's scale and rotation go onto the root bone so the whole skeleton follows them;
        // the root's own scale, saved just above, is put back after rendering.
        root.setScale(getScaleX(), getScaleY());
        root.setRotation(getRotation());

        // World transforms must be recomputed after the root bone changes, or rendering would use
        // bone positions from before these settings.
        skeleton.updateWorldTransform();

        drawSpineSkeleton(batch);

        root.setScale(scaleX, scaleY);
    }

    /**
     * Draws the same way as draw, but through the passed renderer and polygon batch; this actor's
     * own renderer field is not used here.
     */
    @Override
    public void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer)
    {
        skeleton.setPosition(getX(), getY());
        batch.setColor(getColor());

        Bone root = skeleton.getRootBone();
        float scaleX = root.getScaleX();
        float scaleY = root.getScaleY();

        root.setScale(getScaleX(), getScaleY());
        root.setRotation(getRotation());

        skeleton.updateWorldTransform();

        renderer.draw(batch, skeleton);

        root.setScale(scaleX, scaleY);
    }
}

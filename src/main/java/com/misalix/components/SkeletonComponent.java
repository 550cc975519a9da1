/*
 * Owns a Spine skeleton and its animation state, and draws them at the actor's position, scale and
 * color. setup builds both from SkeletonData. enter attaches the animator behavior to the actor
 * and exit detaches it, so animation time only advances while the component is attached. draw
 * either uses the stage batch directly or, when a separate PolygonSpriteBatch is set, swaps
 * batches around the skeleton. PolyGroup instead calls drawPoly with its own shared batch and
 * renderer. reset drops the skeleton, the state and the batch.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.stickboy.newworld.PolyGroup;

/**
 * Renders a Spine skeleton at the actor. The animation advances in the actor's act pass, with its
 * time-scaled delta (a companion behavior), so a paused or frozen actor stops animating.
 */
public class SkeletonComponent extends RenderComponent implements PolyGroup.PolyDrawable {
	/**
	 * One renderer for all instances; draw only passes it a batch and a skeleton.
	 */
	static final SkeletonRenderer renderer = new SkeletonRenderer();

	Skeleton skeleton;
	AnimationState state;
	PolygonSpriteBatch polygonSpriteBatch;

	final BaseBehavior animator = new BaseBehavior() {
		@Override
		public void update(float dt) {
			// Before setup, or after reset, there is nothing to animate.
			if (state == null || skeleton == null)
				return;
			state.update(dt);
			// Listeners may destroy or pool the actor.
			if (getActor() == null)
				return;
			state.apply(skeleton);
		}
	};

	public SkeletonComponent setup(SkeletonData data) {
		skeleton = new Skeleton(data);
		state = new AnimationState(new AnimationStateData(data));
		// Computes the bone world transforms once, so the skeleton has a valid pose before the
		// first draw.
		skeleton.updateWorldTransform();
		return this;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	/**
	 * Leaves the AnimationState as it is; the caller drives its own.
	 */
	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	public AnimationState getAnimationState() {
		return state;
	}

	public void setAnimation(int track, String name, boolean loop) {
		state.setAnimation(track, name, loop);
	}

	public void setPolygonSpriteBatch(PolygonSpriteBatch batch) {
		polygonSpriteBatch = batch;
	}

	@Override
	public void enter() {
		super.enter();
		getActor().addBehavior(animator);
	}

	@Override
	public void exit() {
		// Detaches the animator, so the animation stops advancing once the component leaves the
		// actor.
		animator.remove();
		super.exit();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (skeleton == null)
			return;
		PolygonSpriteBatch pb = polygonSpriteBatch;
		// With no separate batch, or when it is already the batch that is drawing, the skeleton is
		// drawn straight away with no batch switch.
		if (pb == null || pb == batch) {
			pose(batch, parentAlpha);
			renderer.draw(batch, skeleton);
			return;
		}
		// A second batch cannot begin while the stage batch is between begin and end, so the stage
		// batch is ended here and begun again afterwards. The matrices are copied so the skeleton
		// lands in the same place on screen.
		batch.end();
		pb.setProjectionMatrix(batch.getProjectionMatrix());
		pb.setTransformMatrix(batch.getTransformMatrix());
		pb.begin();
		pose(pb, parentAlpha);
		renderer.draw(pb, skeleton);
		pb.end();
		batch.begin();
	}

	@Override
	public void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer) {
		if (skeleton == null)
			return;
		// Alpha is fixed at 1 because drawPoly is given no parent alpha; only the actor's own
		// color alpha applies.
		pose(batch, 1);
		renderer.draw(batch, skeleton);
	}

	/**
	 * Places the skeleton at the actor with the actor's scale (the root rotation is left to the
	 * callers) and tints the batch, which the renderer multiplies in.
	 */
	void pose(Batch batch, float parentAlpha) {
		ComponentActor a = getActor();
		skeleton.setPosition(a.getX(), a.getY());
		skeleton.getRootBone().setScale(a.getScaleX(), a.getScaleY());
		Color c = a.getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		// The world transforms must be recomputed after the root position and scale change, before
		// the renderer reads them.
		skeleton.updateWorldTransform();
	}

	@Override
	public void reset() {
		super.reset();
		// After this, draw and drawPoly return early and the animator does nothing until setup is
		// called again.
		skeleton = null;
		state = null;
		polygonSpriteBatch = null;
	}
}

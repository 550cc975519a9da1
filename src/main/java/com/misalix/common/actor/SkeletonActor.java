/*
 * Wraps a Spine skeleton and its animation state as a scene2d actor. Each act() advances the
 * animation state, applies it to the skeleton and calls the adjustBones hook before the actor's
 * own actions run. draw() places the skeleton at the actor's position and gives its root bone the
 * actor's rotation and scale for that draw only. It then renders through the renderer and restores
 * the root bone. The first two constructors leave renderer null, so setRenderer must be called
 * before drawing.
 */
package com.misalix.common.actor;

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

public class SkeletonActor extends Actor {
	Skeleton skeleton;
	AnimationState state;
	SkeletonRenderer renderer;
	
	PolygonSpriteBatch polygonSpriteBatch;
	
	public SkeletonActor(SkeletonData data) {
		skeleton = new Skeleton(data);
		state = new AnimationState(new AnimationStateData(data));
	}
	
	public SkeletonActor(AnimationStateData data) {
		skeleton = new Skeleton(data.getSkeletonData());
		state = new AnimationState(data);
	}
	
	public SkeletonActor(Skeleton skel, AnimationState state, SkeletonRenderer renderer) {
		this.skeleton = skel;
		this.state = state;
		this.renderer = renderer;
	}
	
	public SkeletonRenderer getRenderer() {
		return renderer;
	}
	
	public void setRenderer(SkeletonRenderer renderer) {
		this.renderer = renderer;
	}
	
	public Skeleton getSkeleton() {
		return skeleton;
	}
	
	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}
	
	public AnimationState getAnimationState() {
		return state;
	}
	
	public void setAnimationState(AnimationState state) {
		this.state = state;
	}
	
	/**
	 * Empty hook run after the animation pose is applied each frame; a subclass can override it to
	 * change bones on top of that pose.
	 */
	public void adjustBones(float dt) {
		
	}
	
	public void updateSpine(float dt){
		state.update(dt);
		// apply must follow update so the pose reflects the advanced time, and adjustBones runs
		// after apply so its changes are not overwritten.
		state.apply(skeleton);
		adjustBones(dt);
	}
	
	@Override
	public void act(float delta) {
		updateSpine(delta);
		super.act(delta);
	}
	
	public void drawSpineSkeleton(Batch batch) {
		renderer.draw(batch, skeleton);
	}
	
	public void drawPolygonSkeleton(PolygonSpriteBatch batch) {
		renderer.draw(batch, skeleton);
	}
	
	void drawSkeleton(Batch batch) {
		renderer.draw(batch, skeleton);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		skeleton.setPosition(getX(),	getY());
		
		// The root bone's own values are saved so the actor's transform overrides them only for
		// this draw, leaving the animated values in place for the next frame.
		Bone root = skeleton.getRootBone();
		float rotation = root.getRotation();
		float scalex = root.getScaleX();
		float scaley = root.getScaleY();
		
		// 这里，可以先保存skeleton->setTransform中的值；渲染完成后再恢复到skeleton中
		// 渲染骨架动画时是使用传递来的位置、旋转角度、缩放的; 而不是skeleton中保存的这些属性的值
		root.setRotation(getRotation());
		root.setScale(getScaleX(), getScaleY());
		
		// World transforms must be recomputed after the root bone changes, or the renderer would
		// draw stale bone positions.
		skeleton.updateWorldTransform();
		drawSkeleton(batch); 
		
		// 恢复 skeleton 的值
		root.setScale(scalex, scaley);
		root.setRotation(rotation);
	}
}

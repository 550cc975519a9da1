/*
 * Rectangular collision box for a bullet actor, placed relative to the actor's position. The size
 * comes from a BulletConfig, and the offset and the size are both multiplied by scale. The box can
 * be tested against a rectangle, against another BulletBox or against a point. On impact,
 * start_crash() removes the actor's DynamicComponent and plays the optional crash animation.
 * clean_crash() then fades the actor, destroys it and returns it to the Objects pool. reset()
 * clears every field so that the component can be reused.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class BulletBox extends HitComponent
{
	BulletConfig data;
	/**
	 * Offset of the box's lower-left corner from the actor's position, before scaling.
	 */
	float off_x, off_y;
	float scale = 1;
	String effect_name;
	int power;
	int type_;

	@Override
	public void reset()
	{
		super.reset();
		off_x = off_y = 0;
		scale = 1;
		effect_name = null;
		data = null;
		power = 0;
		type_ = 0;
	}

	public float getOffX()
	{
		return off_x * scale;
	}

	public float getOffY()
	{
		return off_y * scale;
	}

	public float getWidth()
	{
		return data.getWidth() * scale;
	}

	public float getHeight()
	{
		return data.getHeight() * scale;
	}

	/**
	 * Always returns null, so scene2d touch hit-testing never picks this component.
	 */
	@Override public Actor hit(float x, float y, boolean touchable)
	{
		return null;
	}

	public float getScale()
	{
		return scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public boolean isOverlap(Rectangle rect) {
		boolean f = false;
		ComponentActor ca = getActor();
		if (ca != null) {
			float x = ca.getX() + getOffX();
			float y = ca.getY() + getOffY();
			// Uses libGDX's shared temporary Rectangle, so the result is only valid inside this
			// call.
			Rectangle r = Rectangle.tmp.set(x, y, getWidth(), getHeight());
			f = r.overlaps(rect);
		}
		return f;
	}

	public boolean isOverlap(BulletBox another) {
		ComponentActor caA, caB;
		boolean f = false;
		//
		caA = getActor();
		caB = another.getActor();
		if (caA != null && caB != null) {
			float w, h;
			float ax, ay;
			float bx, by, bw, bh;
			//
			ax = getOffX() + caA.getX();
			ay = getOffY() + caA.getY();
			bx = another.getOffX() + caB.getX();
			by = another.getOffY() + caB.getY();
			bw = another.getWidth();
			bh = another.getHeight();
			//
			w = getWidth();
			h = getHeight();
			// Strict comparisons, so boxes whose edges only touch do not count as overlapping.
			if (ax < bx + bw && bx < ax + w && ay < by + bh && by < ay + h) {
				f = true;
			}
		}
		return f;
	}

	public boolean contains(float x, float y)
	{
		float px, py;
		float w, h;
		boolean f = false;
		ComponentActor ca = getActor();
		if(ca != null)
		{
			px = ca.getX() + getOffX();
			py = ca.getY() + getOffY();
			w = getWidth();
			h = getHeight();
			// Inclusive bounds, so a point lying exactly on the edge counts as inside.
			if(px <= x && x <= px + w &&
				py <= y && y <= py + h)
				f = true;
		}
		return f;
	}

	public BulletBox set(BulletConfig data)
	{
		// Centres the box on the actor: a 40×20 box gets an offset of (-20, -10).
		return set(data, -data.getWidth()/2, -data.getHeight()/2);
	}

	public BulletBox set(BulletConfig data, int off_x, int off_y)
	{
		this.data = data;
		this.off_x = off_x;
		this.off_y = off_y;
		return this;
	}

	public void setEffectName(String effect_name)
	{
		this.effect_name = effect_name;
	}

	public String getEffectName()
	{
		return effect_name;
	}

	void remove_dc()
	{
		ComponentActor ca = getActor();
		if(ca != null)
		{
			DynamicComponent d = ca.getComponentByType(DynamicComponent.class);
			if(d != null) ca.removeComponent(d);
		}
	}

	public void start_crash()
	{
		final ComponentActor ca = getActor();
		if(ca != null)
		{
			// Removing the DynamicComponent stops the bullet's movement before the effect plays.
			remove_dc();
			//
			do
			{
				// Leaves the block early when there is no config or no effect name, and the code
				// below the loop cleans up at once.
				if(data == null) break;
				String eff_name = data.getEffectName();
				if(eff_name == null) break;
				//
				SkeletonComponent skeletonComponent = data.buildSkeleton(eff_name);
				ca.addComponent(skeletonComponent);
				AnimationState state = skeletonComponent.getAnimationState();
				// The effect name has the form "spineKey:animationName".
				String[] strs = eff_name.split(":");
				PlatformDC pdc = PlatformDC.get();
				SpineData spd = pdc.csv().getSpineData(strs[0]);
				state.setAnimation(0, spd.s(strs[1]), false);
				// Cleans up only when the crash animation completes.
				state.addListener(new AnimationState.AnimationStateAdapter(){
					@Override
					public void complete(int trackIndex, int loopCount)
					{
						clean_crash();
					}
				});
				return;
			} while(false);
			clean_crash();
		}
	}

	public void clean_crash()
	{
		final ComponentActor ca = getActor();
		if(ca != null)
		{
			remove_dc();
			// A 0.05 s fade, after which the one-shot action destroys the actor and returns it to
			// the pool.
			Action act0 = Actions.alpha(0, 0.05f);
			Action act1 = new Action()
			{
				@Override public boolean act(float delta)
				{
					clean_crash_(ca);
					// Returning true ends the action after a single step.
					return true;
				}
			};
			Action act2 = Actions.sequence(act0, act1);
			ca.addAction(act2);
		}
	}
	void clean_crash_(ComponentActor ca)
	{
		// Destroys the actor, detaches it from the stage, and then returns it to the pool.
		ca.destroy();
		ca.remove();
		Objects.putCA(ca);
	}
	public int getType()
	{
		return type_;
	}

	public void setType(int type_)
	{
		this.type_ = type_;
	}

	public int getPower()
	{
		return power;
	}

	public void setPower(int power)
	{
		this.power = power;
	}
}

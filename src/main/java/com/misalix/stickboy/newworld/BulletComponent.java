/*
 * Bullet collision part whose overlap tests use the actor's bounds, the anchor point (ax, ay) and
 * the actor's rotation. The calculation is handed to Utils.isIntersect.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class BulletComponent extends PartComponent
{
	int type;
	public float ax, ay;
	public float width, height;
	int power;

	public BulletComponent setBoxSize(float width, float height)
	{
		this.width = width;
		this.height = height;
		return this;
	}

	public BulletComponent setAnchor(float ax, float ay)
	{
		this.ax = ax;
		this.ay = ay;
		return this;
	}

	public BulletComponent(int type, int power)
	{
		this.type = type;
		this.power = power;
	}

	/**
	 * Shared scratch rectangles, overwritten on every overlap call.
	 */
	static final Rectangle r1 = new Rectangle();
	static final Rectangle r2 = new Rectangle();
	public boolean isOverlap(BulletComponent anotherBullet)
	{
		// Bullets of the same type never collide with each other.
		if(this.type == anotherBullet.type) return false;
		ComponentActor ca1 = this.getActor();
		ComponentActor ca2 = anotherBullet.getActor();
		// The box is the actor's x, y, width and height, rotated about this component's anchor.
		r1.set(ca1.getX(), ca1.getY(), ca1.getWidth(), ca1.getHeight());
		r2.set(ca2.getX(), ca2.getY(), ca2.getWidth(), ca2.getHeight());
		return Utils.isIntersect(r1, ax, ay, ca1.getRotation(), r2, anotherBullet.ax, anotherBullet.ay, ca2.getRotation());
	}

	public boolean isOverlap(float x, float y, float width, float height, float ax, float ay, float rotation)
	{
		ComponentActor ca = this.getActor();
		r1.set(ca.getX(), ca.getY(), ca.getWidth(), ca.getHeight());
		// Tests this bullet against a rectangle rotated about its own anchor.
		r2.set(x, y, width, height);
		return Utils.isIntersect(r1, this.ax, this.ay, ca.getRotation(), r2, ax, ay, rotation);
	}

	public int getType()
	{
		return type;
	}

	public int getPower()
	{
		return power;
	}
}

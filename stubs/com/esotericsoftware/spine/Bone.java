// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.Bone (no registry serves that API).
// World values are in skeleton space (without Skeleton.x/y); a flip mirrors the matrix, not the world rotation.
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Bone {
	final BoneData data;
	final Bone parent;
	float x, y, rotation, scaleX, scaleY;
	float m00, m01, m10, m11, worldX, worldY, worldRotation, worldScaleX, worldScaleY;
	boolean worldFlipX, worldFlipY;

	/**
	 * Null data is not checked here, so it fails with a NullPointerException in setToSetupPose,
	 * unlike the Spine runtime, whose Bone constructor throws IllegalArgumentException for null
	 * data.
	 */
	public Bone(BoneData data, Bone parent) {
		this.data = data;
		this.parent = parent;
		setToSetupPose();
	}

	void setToSetupPose() {
		x = data.x;
		y = data.y;
		rotation = data.rotation;
		scaleX = data.scaleX;
		scaleY = data.scaleY;
	}

	void updateWorldTransform(boolean flipX, boolean flipY) {
		if (parent != null) {
			worldX = x * parent.m00 + y * parent.m01 + parent.worldX;
			worldY = x * parent.m10 + y * parent.m11 + parent.worldY;
			worldScaleX = data.inheritScale ? parent.worldScaleX * scaleX : scaleX;
			worldScaleY = data.inheritScale ? parent.worldScaleY * scaleY : scaleY;
			worldRotation = data.inheritRotation ? parent.worldRotation + rotation : rotation;
		} else {
			worldX = flipX ? -x : x;
			worldY = flipY ? -y : y;
			worldScaleX = scaleX;
			worldScaleY = scaleY;
			worldRotation = rotation;
		}
		worldFlipX = flipX;
		worldFlipY = flipY;
		float cos = MathUtils.cosDeg(worldRotation), sin = MathUtils.sinDeg(worldRotation);
		m00 = cos * worldScaleX;
		m10 = sin * worldScaleX;
		m01 = -sin * worldScaleY;
		m11 = cos * worldScaleY;
		if (flipX) {
			m00 = -m00;
			m01 = -m01;
		}
		if (flipY) {
			m10 = -m10;
			m11 = -m11;
		}
	}

	/** Turns a point in this bone's space into skeleton space, in place. */
	public Vector2 localToWorld(Vector2 local) {
		return local.set(local.x * m00 + local.y * m01 + worldX, local.x * m10 + local.y * m11 + worldY);
	}

	public BoneData getData() {
		return data;
	}

	public Bone getParent() {
		return parent;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public float getWorldX() {
		return worldX;
	}

	public float getWorldY() {
		return worldY;
	}

	public float getWorldRotation() {
		return worldRotation;
	}

	public float getWorldScaleX() {
		return worldScaleX;
	}

	public float getWorldScaleY() {
		return worldScaleY;
	}

	public boolean getWorldFlipX() {
		return worldFlipX;
	}

	public boolean getWorldFlipY() {
		return worldFlipY;
	}
}

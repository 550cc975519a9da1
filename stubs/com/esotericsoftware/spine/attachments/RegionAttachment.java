// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.attachments.RegionAttachment (no registry
// serves that API): a textured quad placed in its bone's space.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class RegionAttachment extends Attachment {
	TextureRegion region;
	float x, y, scaleX = 1, scaleY = 1, rotation, width, height;
	/** Bone-space corners: bottom left, top left, top right, bottom right (x, y each). */
	final float[] offset = new float[8];

	/** Recomputes the corners after x, y, scale, rotation or size changed. */
	public void updateOffset() {
		// The whole width and height are used, while the runtime's version also applies an atlas
		// region's stripped-whitespace offsets and original size, so a trimmed region would sit
		// differently.
		float w2 = width / 2 * scaleX, h2 = height / 2 * scaleY;
		float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
		for (int i = 0; i < 8; i += 2) {
			float px = i < 4 ? -w2 : w2, py = i == 0 || i == 6 ? -h2 : h2;
			offset[i] = px * cos - py * sin + x;
			offset[i + 1] = px * sin + py * cos + y;
		}
	}

	public float[] getOffset() {
		return offset;
	}

	public TextureRegion getRegion() {
		return region;
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}

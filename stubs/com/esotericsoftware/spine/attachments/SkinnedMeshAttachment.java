// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.attachments.SkinnedMeshAttachment (no registry
// serves that API). Only its size is read (hit boxes): it holds no region and is not drawn.
package com.esotericsoftware.spine.attachments;

public class SkinnedMeshAttachment extends Attachment {
	float width, height;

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

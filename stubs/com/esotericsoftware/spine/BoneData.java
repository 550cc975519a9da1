// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.BoneData (no registry serves that API).
package com.esotericsoftware.spine;

public class BoneData {
	final String name;
	final BoneData parent;
	float x, y, rotation, scaleX = 1, scaleY = 1;
	boolean inheritRotation = true, inheritScale = true;

	/**
	 * A null name is taken here, while Spine's BoneData constructor throws
	 * IllegalArgumentException for it.
	 */
	public BoneData(String name, BoneData parent) {
		this.name = name;
		this.parent = parent;
	}

	public boolean getInheritRotation() {
		return inheritRotation;
	}
}

// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.SlotData (no registry serves that API).
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;

public class SlotData {
	final String name;
	final BoneData boneData;
	final Color color = new Color(1, 1, 1, 1);
	String attachmentName;

	/**
	 * Null arguments are accepted, which the runtime's constructor rejects.
	 */
	public SlotData(String name, BoneData boneData) {
		this.name = name;
		this.boneData = boneData;
	}
}

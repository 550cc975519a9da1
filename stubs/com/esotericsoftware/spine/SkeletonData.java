// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.SkeletonData (no registry serves that API):
// what SkeletonJson reads from one skeleton file, shared by every Skeleton made from it.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class SkeletonData {
	final Array<BoneData> bones = new Array<>();
	final Array<SlotData> slots = new Array<>();
	final Array<Skin> skins = new Array<>();
	final Array<EventData> events = new Array<>();
	final Array<Animation> animations = new Array<>();
	Skin defaultSkin;

	int findBoneIndex(String name) {
		for (int i = 0; i < bones.size; i++)
			if (bones.get(i).name.equals(name)) return i;
		return -1;
	}

	int findSlotIndex(String name) {
		for (int i = 0; i < slots.size; i++)
			if (slots.get(i).name.equals(name)) return i;
		return -1;
	}

	EventData findEvent(String name) {
		for (int i = 0; i < events.size; i++)
			if (events.get(i).name.equals(name)) return events.get(i);
		return null;
	}

	Skin findSkin(String name) {
		for (int i = 0; i < skins.size; i++)
			if (skins.get(i).name.equals(name)) return skins.get(i);
		return null;
	}

	public Animation findAnimation(String name) {
		// A null name yields null here, while Spine's findAnimation throws
		// IllegalArgumentException for it.
		for (int i = 0; i < animations.size; i++)
			if (animations.get(i).name.equals(name)) return animations.get(i);
		return null;
	}

	public Skin getDefaultSkin() {
		return defaultSkin;
	}
}

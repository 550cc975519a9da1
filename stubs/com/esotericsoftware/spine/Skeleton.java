// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.Skeleton (no registry serves that API):
// one posed instance of a SkeletonData. Slots are drawn in their setup order.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skeleton {
	final SkeletonData data;
	final Array<Bone> bones = new Array<>();
	final Array<Slot> slots = new Array<>();
	final Color color = new Color(1, 1, 1, 1);
	Skin skin;
	float x, y;
	boolean flipX, flipY;

	public Skeleton(SkeletonData data) {
		this.data = data;
		for (int i = 0; i < data.bones.size; i++) {
			BoneData boneData = data.bones.get(i);
			bones.add(new Bone(boneData, boneData.parent == null ? null : bones.get(data.bones.indexOf(boneData.parent, true))));
		}
		for (int i = 0; i < data.slots.size; i++) {
			SlotData slotData = data.slots.get(i);
			slots.add(new Slot(slotData, this, bones.get(data.bones.indexOf(slotData.boneData, true))));
		}
		setSlotsToSetupPose();
	}

	/** Parents come before their children in the bone list. */
	public void updateWorldTransform() {
		for (int i = 0; i < bones.size; i++)
			bones.get(i).updateWorldTransform(flipX, flipY);
	}

	public void setToSetupPose() {
		for (int i = 0; i < bones.size; i++)
			bones.get(i).setToSetupPose();
		setSlotsToSetupPose();
	}

	public void setSlotsToSetupPose() {
		for (int i = 0; i < slots.size; i++)
			slots.get(i).setToSetupPose(i);
	}

	/** Looks in the current skin, then in the default skin. */
	Attachment getAttachment(int slotIndex, String name) {
		Attachment attachment = skin == null ? null : skin.getAttachment(slotIndex, name);
		if (attachment == null && data.defaultSkin != null) attachment = data.defaultSkin.getAttachment(slotIndex, name);
		return attachment;
	}

	public Bone findBone(String name) {
		// A null name simply finds nothing here and gives null; Spine's findBone and findSlot
		// throw IllegalArgumentException for it.
		int i = data.findBoneIndex(name);
		return i < 0 ? null : bones.get(i);
	}

	public Slot findSlot(String name) {
		int i = data.findSlotIndex(name);
		return i < 0 ? null : slots.get(i);
	}

	public Skin getSkin() {
		return skin;
	}

	public void setSkin(String skinName) {
		Skin newSkin = data.findSkin(skinName);
		if (newSkin == null) throw new IllegalArgumentException("Skin not found: " + skinName);
		setSkin(newSkin);
	}

	/** With no skin yet, each slot takes the new skin's attachment for its setup name; otherwise only the slots
	 * that show an attachment of the old skin are swapped. */
	public void setSkin(Skin newSkin) {
		// Spine's setSkin accepts null; this one dereferences newSkin whenever a skin is already
		// set or a slot names a setup attachment.
		if (skin != null) newSkin.attachAll(this, skin);
		else {
			for (int i = 0; i < slots.size; i++) {
				Slot slot = slots.get(i);
				Attachment attachment = slot.data.attachmentName == null ? null : newSkin.getAttachment(i, slot.data.attachmentName);
				if (attachment != null) slot.attachment = attachment;
			}
		}
		skin = newSkin;
	}

	public SkeletonData getData() {
		return data;
	}

	public Bone getRootBone() {
		return bones.first();
	}

	public Color getColor() {
		return color;
	}

	public boolean getFlipX() {
		return flipX;
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setFlipY(boolean flipY) {
		this.flipY = flipY;
	}

	public void setFlip(boolean flipX, boolean flipY) {
		this.flipX = flipX;
		this.flipY = flipY;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}

// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.Skin (no registry serves that API):
// attachments by slot index and attachment name.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skin {
	final String name;
	final IntMap<ObjectMap<String, Attachment>> attachments = new IntMap<>();

	public Skin(String name) {
		this.name = name;
	}

	/**
	 * A null attachment or a negative slot index is stored here without complaint, where the Spine
	 * runtime throws IllegalArgumentException.
	 */
	public void addAttachment(int slotIndex, String name, Attachment attachment) {
		ObjectMap<String, Attachment> map = attachments.get(slotIndex);
		if (map == null) attachments.put(slotIndex, map = new ObjectMap<>());
		map.put(name, attachment);
	}

	public Attachment getAttachment(int slotIndex, String name) {
		ObjectMap<String, Attachment> map = attachments.get(slotIndex);
		return map == null ? null : map.get(name);
	}

	public String getName() {
		return name;
	}

	/** Swaps in this skin's attachment wherever a slot shows the old skin's attachment of the same name. */
	void attachAll(Skeleton skeleton, Skin oldSkin) {
		for (IntMap.Entry<ObjectMap<String, Attachment>> slotEntry : oldSkin.attachments.entries()) {
			Slot slot = skeleton.slots.get(slotEntry.key);
			for (ObjectMap.Entry<String, Attachment> entry : slotEntry.value.entries()) {
				Attachment attachment = getAttachment(slotEntry.key, entry.key);
				if (slot.attachment == entry.value && attachment != null) slot.attachment = attachment;
			}
		}
	}
}

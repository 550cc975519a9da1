// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.Slot (no registry serves that API).
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.attachments.Attachment;

public class Slot {
	final SlotData data;
	final Bone bone;
	final Skeleton skeleton;
	final Color color = new Color();
	Attachment attachment;

	public Slot(SlotData data, Skeleton skeleton, Bone bone) {
		this.data = data;
		this.skeleton = skeleton;
		this.bone = bone;
	}

	void setToSetupPose(int slotIndex) {
		color.set(data.color);
		// This sets the field directly, while the runtime's setAttachment also resets the
		// attachment time and vertices.
		attachment = data.attachmentName == null ? null : skeleton.getAttachment(slotIndex, data.attachmentName);
	}

	public Bone getBone() {
		return bone;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public Attachment getAttachment() {
		return attachment;
	}
}

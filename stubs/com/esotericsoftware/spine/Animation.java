// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.Animation (no registry serves that API):
// bone rotate/translate, slot attachment and event timelines, linearly interpolated between keys.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

public class Animation {
	final String name;
	final Array<Timeline> timelines;
	final float duration;

	public Animation(String name, Array<Timeline> timelines, float duration) {
		this.name = name;
		this.timelines = timelines;
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public float getDuration() {
		return duration;
	}

	/** Poses the skeleton at time and adds the events keyed in (lastTime, time]. A looping time wraps. */
	void apply(Skeleton skeleton, float lastTime, float time, boolean loop, Array<Event> events) {
		if (loop && duration != 0) {
			time %= duration;
			if (lastTime > 0) lastTime %= duration;
		}
		// Timelines here always set the keyed pose at full weight; Spine's Animation also offers
		// mix(), which blends the keyed pose into the current one by an alpha.
		for (int i = 0; i < timelines.size; i++)
			timelines.get(i).apply(skeleton, lastTime, time, events);
	}

	interface Timeline {
		void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events);
	}

	/** Keys of (time, angle, 0) or (time, x, y), added to the bone's setup rotation or position. */
	static class BoneTimeline implements Timeline {
		final int boneIndex;
		final boolean rotate;
		final float[] frames;

		BoneTimeline(int boneIndex, boolean rotate, float[] frames) {
			this.boneIndex = boneIndex;
			this.rotate = rotate;
			this.frames = frames;
		}

		public void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events) {
			if (time < frames[0]) return;
			int i = 0;
			while (i + 3 < frames.length && frames[i + 3] <= time) i += 3;
			float a = frames[i + 1], b = frames[i + 2];
			if (i + 3 < frames.length) {
				float percent = (time - frames[i]) / (frames[i + 3] - frames[i]);
				float da = frames[i + 4] - a;
				if (rotate) da = ((da % 360) + 540) % 360 - 180;
				a += da * percent;
				b += (frames[i + 5] - b) * percent;
			}
			Bone bone = skeleton.bones.get(boneIndex);
			if (rotate) bone.rotation = bone.data.rotation + a;
			else {
				bone.x = bone.data.x + a;
				bone.y = bone.data.y + b;
			}
		}
	}

	/** Shows the attachment named by the last key at or before time (null hides the slot). */
	static class AttachmentTimeline implements Timeline {
		final int slotIndex;
		final float[] times;
		final String[] names;

		AttachmentTimeline(int slotIndex, float[] times, String[] names) {
			this.slotIndex = slotIndex;
			this.times = times;
			this.names = names;
		}

		public void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events) {
			if (time < times[0]) return;
			int i = 0;
			while (i + 1 < times.length && times[i + 1] <= time) i++;
			skeleton.slots.get(slotIndex).attachment = names[i] == null ? null : skeleton.getAttachment(slotIndex, names[i]);
		}
	}

	static class EventTimeline implements Timeline {
		final float[] times;
		final Event[] keys;

		EventTimeline(float[] times, Event[] keys) {
			this.times = times;
			this.keys = keys;
		}

		public void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events) {
			if (lastTime > time) {
				// Wrapped around a loop: the keys after lastTime, then those from the start.
				apply(skeleton, lastTime, Float.MAX_VALUE, events);
				lastTime = -1;
			}
			for (int i = 0; i < times.length; i++)
				if (lastTime < times[i] && times[i] <= time) events.add(keys[i]);
		}
	}
}

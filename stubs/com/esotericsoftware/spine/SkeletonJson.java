// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.SkeletonJson (no registry serves that API).
// It reads this subset of Spine's JSON skeleton layout (the sample is assets/spine/Estars.json):
//   "bones":  [{"name", "parent" (absent for the root, which comes first; parents before children), "x", "y",
//              "rotation", "scaleX", "scaleY", "inheritRotation", "inheritScale"}]
//   "slots":  [{"name", "bone", "color" ("rrggbbaa"), "attachment" (setup attachment name)}]   draw order = list order
//   "skins":  {skin: {slot: {attachment name: {"type" ("region", the default, or "skinnedmesh"), "path" (atlas
//              region, default = the attachment name), "x", "y", "scaleX", "scaleY", "rotation", "width", "height"}}}}
//              the skin named "default" is the default skin
//   "events": {event name: {}}
//   "animations": {name: {"bones": {bone: {"rotate": [{"time", "angle"}], "translate": [{"time", "x", "y"}]}},
//                         "slots": {slot: {"attachment": [{"time", "name" (null hides)}]}},
//                         "events": [{"time", "name"}]}}
// Keys are linear; an animation lasts until its last key. Absent numbers default to 0 (scales to 1).
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

public class SkeletonJson {
	final AttachmentLoader attachmentLoader;
	float scale = 1;

	public SkeletonJson(AttachmentLoader attachmentLoader) {
		this.attachmentLoader = attachmentLoader;
	}

	/** Scales positions and sizes as they are read. */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public SkeletonData readSkeletonData(FileHandle file) {
		JsonValue root = new JsonReader().parse(file);
		SkeletonData data = new SkeletonData();
		for (JsonValue map = root.getChild("bones"); map != null; map = map.next) {
			// An unknown parent name makes findBoneIndex return -1, so get fails with an index
			// exception; Spine's reader throws SerializationException naming the missing parent
			// bone.
			BoneData bone = new BoneData(map.getString("name"), map.has("parent") ? data.bones.get(data.findBoneIndex(map.getString("parent"))) : null);
			bone.x = map.getFloat("x", 0) * scale;
			bone.y = map.getFloat("y", 0) * scale;
			bone.rotation = map.getFloat("rotation", 0);
			bone.scaleX = map.getFloat("scaleX", 1);
			bone.scaleY = map.getFloat("scaleY", 1);
			bone.inheritRotation = map.getBoolean("inheritRotation", true);
			bone.inheritScale = map.getBoolean("inheritScale", true);
			data.bones.add(bone);
		}
		for (JsonValue map = root.getChild("slots"); map != null; map = map.next) {
			SlotData slot = new SlotData(map.getString("name"), data.bones.get(data.findBoneIndex(map.getString("bone"))));
			if (map.has("color")) slot.color.set(Color.valueOf(map.getString("color")));
			slot.attachmentName = map.getString("attachment", null);
			data.slots.add(slot);
		}
		for (JsonValue skinMap = root.getChild("skins"); skinMap != null; skinMap = skinMap.next) {
			Skin skin = new Skin(skinMap.name);
			for (JsonValue slotMap = skinMap.child; slotMap != null; slotMap = slotMap.next) {
				int slotIndex = data.findSlotIndex(slotMap.name);
				for (JsonValue map = slotMap.child; map != null; map = map.next) {
					Attachment attachment = readAttachment(skin, map);
					if (attachment != null) skin.addAttachment(slotIndex, map.name, attachment);
				}
			}
			data.skins.add(skin);
			if (skin.name.equals("default")) data.defaultSkin = skin;
		}
		for (JsonValue map = root.getChild("events"); map != null; map = map.next)
			data.events.add(new EventData(map.name));
		for (JsonValue map = root.getChild("animations"); map != null; map = map.next)
			data.animations.add(readAnimation(map, data));
		return data;
	}

	Attachment readAttachment(Skin skin, JsonValue map) {
		String path = map.getString("path", map.name);
		// Any type other than skinnedmesh, mesh and boundingbox included, becomes a region here;
		// Spine's reader builds those types and rejects unknown ones.
		if (map.getString("type", "region").equals("skinnedmesh")) {
			SkinnedMeshAttachment mesh = attachmentLoader.newSkinnedMeshAttachment(skin, map.name, path);
			if (mesh == null) return null;
			mesh.setWidth(map.getFloat("width", 0) * scale);
			mesh.setHeight(map.getFloat("height", 0) * scale);
			return mesh;
		}
		RegionAttachment region = attachmentLoader.newRegionAttachment(skin, map.name, path);
		region.setX(map.getFloat("x", 0) * scale);
		region.setY(map.getFloat("y", 0) * scale);
		region.setScaleX(map.getFloat("scaleX", 1));
		region.setScaleY(map.getFloat("scaleY", 1));
		region.setRotation(map.getFloat("rotation", 0));
		region.setWidth(map.getFloat("width", 0) * scale);
		region.setHeight(map.getFloat("height", 0) * scale);
		region.updateOffset();
		return region;
	}

	Animation readAnimation(JsonValue map, SkeletonData data) {
		Array<Animation.Timeline> timelines = new Array<>();
		float duration = 0;
		for (JsonValue boneMap = map.getChild("bones"); boneMap != null; boneMap = boneMap.next) {
			int boneIndex = data.findBoneIndex(boneMap.name);
			for (JsonValue timelineMap = boneMap.child; timelineMap != null; timelineMap = timelineMap.next) {
				// Every timeline other than rotate, scale included, is read as a translation here;
				// Spine's reader applies scale keys to the bone's scale and throws on unknown
				// timeline names.
				boolean rotate = timelineMap.name.equals("rotate");
				float[] frames = new float[timelineMap.size * 3];
				int i = 0;
				for (JsonValue key = timelineMap.child; key != null; key = key.next, i += 3) {
					frames[i] = key.getFloat("time");
					frames[i + 1] = rotate ? key.getFloat("angle", 0) : key.getFloat("x", 0) * scale;
					frames[i + 2] = rotate ? 0 : key.getFloat("y", 0) * scale;
				}
				timelines.add(new Animation.BoneTimeline(boneIndex, rotate, frames));
				duration = Math.max(duration, frames[frames.length - 3]);
			}
		}
		for (JsonValue slotMap = map.getChild("slots"); slotMap != null; slotMap = slotMap.next) {
			JsonValue keys = slotMap.get("attachment");
			float[] times = new float[keys.size];
			String[] names = new String[keys.size];
			int i = 0;
			for (JsonValue key = keys.child; key != null; key = key.next, i++) {
				times[i] = key.getFloat("time");
				names[i] = key.getString("name", null);
			}
			timelines.add(new Animation.AttachmentTimeline(data.findSlotIndex(slotMap.name), times, names));
			duration = Math.max(duration, times[times.length - 1]);
		}
		JsonValue eventsMap = map.get("events");
		if (eventsMap != null) {
			float[] times = new float[eventsMap.size];
			Event[] events = new Event[eventsMap.size];
			int i = 0;
			for (JsonValue key = eventsMap.child; key != null; key = key.next, i++) {
				times[i] = key.getFloat("time");
				// An event name missing from data gives an Event with null data here; Spine's
				// reader throws SerializationException for it.
				events[i] = new Event(data.findEvent(key.getString("name")));
			}
			timelines.add(new Animation.EventTimeline(times, events));
			duration = Math.max(duration, times[times.length - 1]);
		}
		return new Animation(map.name, timelines, duration);
	}
}

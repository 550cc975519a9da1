/*
 * Holds a loaded scene: world settings as public fields, lists of bodies, joints, images and
 * objects in load order, and an optional Properties set. The getters return the live arrays rather
 * than copies, so changes made through them affect this instance.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * @see com.misalix.rube.BodyData
 */
public class WorldData {

	public final Vector2 gravity = new Vector2();
	public boolean allowSleep;
	public boolean autoClearForces;
	public int positionIterations;
	public int velocityIterations;

	Array<BodyData> bodyData = new Array<BodyData>();
	Array<JointData> jointData = new Array<JointData>();
	Array<ImageData> imageData = new Array<ImageData>();
	Array<ObjectData> objectData = new Array<ObjectData>();

	Properties properties;

	public Array<BodyData> getBodyList() {
		return bodyData;
	}

	public Array<JointData> getJointList() {
		return jointData;
	}

	public Array<ImageData> getImageList() {
		return imageData;
	}

	public Array<ObjectData> getObjectList() {
		return objectData;
	}

	/**
	 * Linear scan returning the first body whose name equals the argument; a null name or no match
	 * gives null. Duplicate names therefore resolve to the earliest appended body.
	 */
	public BodyData findBodyByName(String name) {
		if (name != null) {
			for (int i = 0, n = bodyData.size; i < n; i++) {
				BodyData data = bodyData.get(i);
				if (data.getName().equals(name)) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Same first-match lookup, over objects.
	 */
	public ObjectData findObjectByName(String name) {
		if (name != null) {
			for (int i = 0, n = objectData.size; i < n; i++) {
				ObjectData data = objectData.get(i);
				if (data.getName().equals(name)) {
					return data;
				}
			}
		}
		return null;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * The appenders are package-private and return this, so code outside this package cannot add
	 * entries.
	 */
	WorldData appendBody(BodyData bodyData) {
		this.bodyData.add(bodyData);
		return this;
	}

	WorldData appendJoint(JointData jointData) {
		this.jointData.add(jointData);
		return this;
	}

	WorldData appendImage(ImageData imageData) {
		this.imageData.add(imageData);
		return this;
	}

	WorldData appendObject(ObjectData objectData) {
		this.objectData.add(objectData);
		return this;
	}

	/**
	 * May store null when the scene had no custom properties.
	 */
	void setProperties(Properties properties) {
		this.properties = properties;
	}
}

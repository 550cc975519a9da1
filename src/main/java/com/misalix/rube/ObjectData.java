/*
 * Holds one placed object read from the scene JSON: its name, scale, position and custom
 * properties.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

/** 对应数据层，JSON格式 "object" 项
 */
public class ObjectData {
	String name;
	float scale;
	/**
	 * Final and allocated once, so the position is filled in place rather than replaced.
	 */
	final Vector2 position = new Vector2();
	Properties properties;

	public String getName() {
		return name;
	}

	public Properties getProperties() {
		return properties;
	}
}

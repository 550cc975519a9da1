/*
 * Holds one fixture read from the scene JSON: its physics material values, collision filter bits,
 * sensor flag, shape and custom properties. Only some of these have getters.
 */
package com.misalix.rube;

/** 对应数据层，JSON格式 "fixture" 项
 */
public class FixtureData {
	String name;
	float density, friction, restitution;
	short filter_categoryBits, filter_maskBits, filter_groupIndex;
	boolean sensor;
	ShapeData shapeData;
	Properties properties;

	public float getDensity() {
		return density;
	}

	public boolean isSensor() {
		return sensor;
	}

	public float getFriction() {
		return friction;
	}

	public float getRestitution() {
		return restitution;
	}

	public ShapeData getShapeData() {
		return shapeData;
	}
}

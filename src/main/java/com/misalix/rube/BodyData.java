/*
 * Holds one body's state as read from a RUBE export, plus its fixtures and custom properties;
 * Box2dLoader copies these values into a BodyDef and builds one fixture per FixtureData in list
 * order.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * 物理Body的数据层封装
 */
public class BodyData {
	// IO
	String name, path;
	// IO
	int type;
	// IO
	float gravityScale;
	// IO
	float angle, angularDamping, angularVelocity, linearDamping;
	/**
	 * Final and returned as-is by the getters, so a caller who changes the vector changes this
	 * body's stored data.
	 */
	final Vector2  linearVelocity = new Vector2();
	final Vector2 position = new Vector2();
	// IO
	boolean awake, bullet, fixedRotation;
	Array<FixtureData> fixtures = new Array<FixtureData>();
	// IO
	Properties properties = null;
	// JSON
	float massDataI; 

	/**
	 * 添加 {@link FixtureData}
	 * @param data
	 */
	void appendFixture(FixtureData data){
		// Order is kept: fixtures are created on the body in the order they were appended.
		fixtures.add(data);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
	/**
	 * Body类型,静态，动态等，0 表示静态
	 * @see com.badlogic.gdx.physics.box2d.BodyDef.BodyType
	 * @return
	 */
	public int getType() {
		// Box2dLoader.int2type maps 0 to static, 1 to kinematic and 2 to dynamic, and rejects any
		// other value.
		return type;
	}

	public float getGravityScale() {
		return gravityScale;
	}

	public float getMassDataI() {
		return massDataI;
	}

	public float getAngle() {
		return angle;
	}

	public float getAngularDamping() {
		return angularDamping;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public float getLinearDamping() {
		return linearDamping;
	}

	public Vector2 getLinearVelocity() {
		return linearVelocity;
	}

	public Vector2 getPosition() {
		return position;
	}

	public boolean isAwake() {
		return awake;
	}

	public boolean isBullet() {
		return bullet;
	}

	public boolean isFixedRotation() {
		return fixedRotation;
	}

	public Array<FixtureData> getFixtures() {
		return fixtures;
	}
	/** 自定义属性
	 * @return
	 */
	public Properties getProperties() {
		return properties;
	}
}

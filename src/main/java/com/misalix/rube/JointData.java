package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

/** 对应关节Joint的数据层 , IO，读取RUBE JSON的对应项
 */
public class JointData {
	// IO
	String name = "";
	// IO
	String type = "";
	// IO
	Vector2 anchorA = new Vector2();
	// IO
	Vector2 anchorB = new Vector2();
	// IO
	int bodyA = -1;
	// IO
	int bodyB = -1;
	
	// all of these are from the JSON, which are float/bool KV pairs
	Map<String,Float> float_map = new HashMap<String, Float>();
	/**
	 * Missing keys read as false from is() and as the default from getFloat().
	 */
	Map<String,Boolean> bool_map = new HashMap<String, Boolean>();
	// 特殊的成员
	Vector2 localAxisA = null;
	// IO
	Properties properties = null;
	
	void add(String key, boolean bol){
		bool_map.put(key, bol);
	}
	void add(String key, float f){
		float_map.put(key, f);
	}
	
	void setProperties(Properties p){
		this.properties = p;
	}

	public Properties getProperties() {
		return properties;
	}
	
	//ToDo: 改为构造并且final
	// IO
	void setLocalAxisA(Vector2 axisA){
		// Copies the argument into its own vector, so later changes to the caller's vector don't
		// leak in.
		if(this.localAxisA == null) this.localAxisA = new Vector2();
		this.localAxisA.set(axisA);
	}
	
	/**
	 * Optional property, may be null;
	 * @return
	 */
	public Vector2 getLocalAxisA() {
		return localAxisA;
	}

	public String getName() {
		return name;
	}
	
	/**
	 *
	 * @return revolute, wheel, weld, rope, etc.
	 */
	public String getType() {
		return type;
	}
	
	public Vector2 getAnchorA() {
		return anchorA;
	}
	
	public Vector2 getAnchorB() {
		return anchorB;
	}
	
	/**
	 * A Body 在WorldData中的索引
	 * @return
	 */
	public int BodyAindex() {
		// Stays -1 when the file gives no body, and Box2dLoader's bodies.get(-1) then throws.
		return bodyA;
	}
	
	/** B Body 在WorldData中的索引
	 * @return 
	 */
	public int BodyBindex() {
		return bodyB;
	}
	
	/**
	 * The bool name defined in JSON, default false
	 * @param tag
	 * @return
	 */
	public boolean is(String tag){
		Boolean boo = bool_map.get(tag);
		// The null check avoids unboxing a missing entry.
		return boo!=null && boo;
	}
	
	/** The float name defined in JSON, or default is 0
	 * @param tag
	 * @return
	 */
	public float getFloat(String tag){
		return getFloat(tag, 0);
	}
	
	/**
	 * The float name defined in JSON, or def if missing or NaN
	 * @param tag
	 * @param def
	 * @return
	 */
	public float getFloat(String tag, float def){
		Float f = float_map.get(tag);
		// NaN counts as missing, so a stored NaN with def 0 returns 0.
		return f!=null && !Float.isNaN(f) ? f:def;
	}
}

/*
 * Holds typed custom properties in a HashMap keyed by name. The put overloads box each value (int
 * as Integer, float as Float) and return this for chaining. Readers either cast through get or use
 * the static helpers, which check the stored type and fall back to a default when the set or the
 * entry is missing.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

public class Properties {

	Map<String, Object> prop;

	public Properties() {
		prop = new HashMap<String, Object>();
	}

	public Properties put(String name, String val) {
		prop.put(name, val);
		return this;
	}

	public Properties put(String name, int val) {
		prop.put(name, val);
		return this;
	}

	public Properties put(String name, float val) {
		prop.put(name, val);
		return this;
	}

	public Properties put(String name, Vector2 val) {
		// stores a copy, the passed vector may be reused by the caller
		prop.put(name, new Vector2(val));
		return this;
	}

	public Properties put(String name, boolean val) {
		prop.put(name, val);
		return this;
	}

	/**
	 * Unchecked: the cast only takes effect at the caller's assignment, so a mismatched type fails
	 * there with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		return (T) prop.get(name);
	}

	/**
	 * Fails early instead: a stored Float requested as Integer.class throws here, while a missing
	 * name returns null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name, Class<T> clz) {
		Object o = prop.get(name);
		if (o != null && !clz.isAssignableFrom(o.getClass())) {
			throw new ClassCastException(o.getClass() + " cast to " + clz + " failed");
		}
		return (T) o;
	}

	/**
	 * The static getters accept a null Properties and return defVal; a present value of the wrong
	 * type still throws from get.
	 */
	public static String getString(Properties properties, String name, String defVal) {
		if (properties != null) {
			String s = properties.get(name, String.class);
			if (s != null) defVal = s;
		}
		return defVal;
	}

	public static Integer getInt(Properties properties, String name, Integer defVal) {
		if (properties != null) {
			Integer s = properties.get(name, Integer.class);
			if (s != null) defVal = s;
		}
		return defVal;
	}

	public static Float getFloat(Properties properties, String name, Float defVal) {
		if (properties != null) {
			Float s = properties.get(name, Float.class);
			if (s != null) defVal = s;
		}
		return defVal;
	}

	public static Boolean getBool(Properties properties, String name, Boolean defVal) {
		if (properties != null) {
			Boolean s = properties.get(name, Boolean.class);
			if (s != null) defVal = s;
		}
		return defVal;
	}

	@Override
	public String toString() {
		// Keys come out in HashMap order and every entry ends with a comma and space, e.g. {"a":
		// 1, }.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (String key : prop.keySet()) {
			sb.append('"').append(key).append("\": ").append(prop.get(key)).append(", ");
		}
		sb.append("}");
		return sb.toString();
	}
}

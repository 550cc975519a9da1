/*
 * Converts a JSON array node into a float[] by walking its linked children.
 */
package com.misalix.rube;

import com.badlogic.gdx.utils.JsonValue;

public class JsonUtil {

	/**
	 * Throws for non-array input. Length comes from size up front and each element is read with
	 * asFloat, so [1, 2.5] gives {1f, 2.5f}.
	 */
	public static float[] asFloatArray(JsonValue value) {
		if (value.type() != JsonValue.ValueType.array) {
			throw new IllegalStateException("Value is not an array: " + value.type());
		}
		float[] array = new float[value.size];
		int i = 0;
		for (JsonValue tmp = value.child; tmp != null; tmp = tmp.next, i++) {
			array[i] = tmp.asFloat();
		}

		return array;
	}
}

/*
 * Plain holder for an analytics event name with one key and one value, plus factories for the
 * event kinds the game sends. PlatformUtils.flurry hands it to the host in Bundle.o.
 */
package com.misalix.platform;

/**
 * One analytics event with a single key/value pair. Callers may change key and val and send the
 * same message again.
 */
public class FlurryMessage {
	public String event;
	public String key;
	public String val;

	public static FlurryMessage make(String event, String key, String val) {
		FlurryMessage m = new FlurryMessage();
		m.event = event;
		m.key = key;
		m.val = val;
		return m;
	}

	public static FlurryMessage make2(String event, String key) {
		return make(event, key, key);
	}

	public static FlurryMessage level(String key, int glv) {
		// Example: level("start", 5) gives event LEVEL, key start and value lv_5.
		return make("LEVEL", key, "lv_" + glv);
	}

	public static FlurryMessage charge(String key, String goodsId) {
		return make("CHARGE", key, goodsId);
	}
}

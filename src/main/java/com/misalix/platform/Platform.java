/*
 * One-method bridge to the host: each request is an integer code plus a mutable Bundle that
 * carries arguments in and answers back out.
 */
package com.misalix.platform;

/**
 * The host side of the game (the Android activity). The game reaches it only through PlatformUtils.
 */
public interface Platform {
	void callPlatform(int code, Bundle bundle);

	/**
	 * Arguments and answer of one call: i is the goods index (code 9), o the FlurryMessage (code
	 * 10), b the answer of codes 6 and 41.
	 */
	class Bundle {
		public int i;
		public boolean b;
		public Object o;
	}
}

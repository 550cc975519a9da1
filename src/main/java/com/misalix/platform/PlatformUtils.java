/*
 * Static facade that turns game requests into Platform codes. Each request builds a fresh Bundle
 * and goes through send, which reads the volatile platform field once, so a concurrent setPlatform
 * cannot null it between the check and the call. query returns the Bundle so the caller can read
 * the answer from it.
 */
package com.misalix.platform;

/**
 * Sends the game's requests to the registered Platform as the codes it handles. With no platform
 * (desktop, tests) every call does nothing and query answers an empty Bundle.
 */
public class PlatformUtils {
	private static volatile Platform platform;

	public static void setPlatform(Platform p) {
		platform = p;
	}

	public static Platform.Bundle query(int code) {
		Platform.Bundle b = new Platform.Bundle();
		send(code, b);
		return b;
	}

	public static void call0(int code) {
		query(code);
	}

	public static boolean isFocused(boolean def) {
		// Without a platform def is returned, because an empty Bundle would always answer false.
		return platform == null ? def : query(41).b;
	}

	public static void flurry(FlurryMessage m) {
		Platform.Bundle b = new Platform.Bundle();
		b.o = m;
		send(10, b);
	}

	public static void buyGoods(int idx) {
		Platform.Bundle b = new Platform.Bundle();
		b.i = idx;
		send(9, b);
	}

	// Ads are not shown once the player has bought the ad-free state.
	private static void showAd(int code) {
		// Reads the ad-free flag from PlatformDC's settings, so init2 must have run before an ad
		// is requested while a platform is set.
		if (platform != null && !PlatformDC.get().getSettings().isAdFree()) {
			call0(code);
		}
	}

	public static void showFeatureView() {
		showAd(1);
	}

	public static void closeFeatureView() {
		call0(2);
	}

	public static void showFullAd() {
		showAd(3);
	}

	public static void showFullExitAd() {
		showAd(4);
	}

	public static void closeFullAd() {
		call0(5);
	}

	public static boolean isShowingFullAd() {
		// With no platform this is false, the default of a new Bundle.
		return query(6).b;
	}

	// There is no code of its own: closes the feature view and the full ad.
	public static void forceCloseAd() {
		call0(2);
		call0(5);
	}

	private static void send(int code, Platform.Bundle b) {
		Platform p = platform;
		if (p != null) {
			p.callPlatform(code, b);
		}
	}
}

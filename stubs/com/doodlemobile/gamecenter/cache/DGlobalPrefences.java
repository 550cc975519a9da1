// Stand-in for com.doodlemobile.gamecenter.cache.DGlobalPrefences of the outside game-center SDK.
package com.doodlemobile.gamecenter.cache;

import java.util.TimeZone;

public class DGlobalPrefences {
	public static long serverTime;

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}
}

// Stand-in for com.flurry.android.FlurryAgent of the Flurry analytics SDK: sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}

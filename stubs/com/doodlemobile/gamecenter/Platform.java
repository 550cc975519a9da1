// Stand-in for com.doodlemobile.gamecenter.Platform of the outside game-center SDK (ads and server time).
// Shows no ads; server time answers the local clock.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform {
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Handler handler;

	public static void setFull_Admob_ID(String id) {
	}

	public static void onCreate(Activity activity, boolean landscape, boolean useRealServerTime) {
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener l) {
		serverTimeListener = l;
	}

	public static void setInAppBillingStartConsumeListener(Resources.InAppBillingStartConsumeListener l) {
	}

	// Answers at once, in UTC epoch seconds.
	public static void getServerTime() {
		if (serverTimeListener != null)
			serverTimeListener.onServerTimeRecived(System.currentTimeMillis() / 1000L);
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onDestroy() {
	}

	// The game calls it from its own thread, which has no Looper: bound to the main looper. Ignores every message.
	public static synchronized Handler getHandler(Activity activity) {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	public static boolean isFullScreenShowing() {
		return false;
	}

	public static boolean isFullScreenSmallShowing() {
		return false;
	}

	public static boolean isFullScreenSmallIsReady() {
		return false;
	}
}

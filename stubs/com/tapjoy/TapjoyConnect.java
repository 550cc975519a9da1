// Stand-in for com.tapjoy.TapjoyConnect of the Tapjoy SDK: connects to nothing.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
	}
}

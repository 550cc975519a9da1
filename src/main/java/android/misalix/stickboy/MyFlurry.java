/*
 * Sends one Flurry event carrying a single key/value pair, and echoes the same event to the libGDX
 * log under the LaserMax tag.
 */
package android.misalix.stickboy;

import com.badlogic.gdx.Gdx;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MyFlurry {
	public static void logEvent(String key, String val, String event) {
		Map<String, String> data = new HashMap<String, String>(1);
		data.put(key, val);
		FlurryAgent.logEvent(event, data);
		Gdx.app.log("LaserMax", "Flurry: event=" + event + " pair=(" + key + ", " + val + ")");
	}

}

/*
 * Starts the game on Android: after the base activity's onCreate it registers this activity with
 * PlatformUtils, then hands MainGame to initialize. The config turns off the accelerometer and
 * compass and holds a wakelock so the screen stays on.
 */
package android.misalix.stickboy;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.misalix.entry.MainGame;
import com.misalix.platform.PlatformUtils;

/**
 * The launcher activity: registers itself as the game's platform, then hands MainGame to libGDX.
 */
public class MainActivity extends MyDoodleGame {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformUtils.setPlatform(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useWakelock = true;
        initialize(new MainGame(), config);
    }
}

/*
 * Starts the desktop build. It registers a Platform lambda before the application is created, then
 * opens an LWJGL3 window that runs MainGame.
 */
package com.misalix.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.misalix.entry.MainGame;
import com.misalix.platform.Platform;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;

import java.util.TimeZone;

/**
 * Desktop start: runs MainGame in an 800x480 window, with the desktop's platform registered.
 */
public class DesktopLauncher {
    /**
     * The desktop's host: answers the server time (code 30) with the local clock in local time, as
     * MyDoodleGame.onReceivedTime does with the SDK's time, and the focus query (code 41) with
     * true, since the game resumes only with its window back. Every other call does nothing: no
     * billing, ads, notifications or rate page.
     */
    public static final Platform PLATFORM = (code, bundle) -> {
        if (code == 30) {
            long now = System.currentTimeMillis();
            // The zone offset is added in milliseconds before dividing. Example: an offset of
            // 3600000 ms adds 3600 s. Setting the time also makes isNetOpen true.
            PlatformDC.get().setStartServerTime((now + TimeZone.getDefault().getOffset(now)) / 1000);
        } else if (code == 41) {
            bundle.b = true;
        }
    };

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Stickboy");
        config.setWindowedMode(800, 480);
        // Registered before the Lwjgl3Application constructor runs the game loop, so the game's
        // first PlatformUtils calls already reach it.
        PlatformUtils.setPlatform(PLATFORM);
        new Lwjgl3Application(new MainGame(), config);
    }
}

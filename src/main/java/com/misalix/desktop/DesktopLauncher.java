package com.misalix.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.misalix.entry.MainGame;

/**
 * Desktop start: runs MainGame in an 800x480 window. No Platform is registered here.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Stickboy");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new MainGame(), config);
    }
}

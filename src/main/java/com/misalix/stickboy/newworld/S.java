/*
 * Static shortcuts for sound. Each call forwards to the player that PlatformDC returns, so callers
 * never hold a player reference.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;

public class S {
    public static void play(int soundID) {
        PlatformDC.get().getPlayer().play(soundID);
    }

    public static void play(int soundID, int tag, boolean loop) {
        PlatformDC.get().getPlayer().play(soundID, tag, loop);
    }

    public static int playLoop(int soundID) {
        return PlatformDC.get().getPlayer().playLoopSound(soundID);
    }

    public static void stop(int soundID) {
        PlatformDC.get().getPlayer().stopSound(soundID);
    }

    public static void stopByTag(int tag) {
        PlatformDC.get().getPlayer().stopByTag(tag);
    }
}

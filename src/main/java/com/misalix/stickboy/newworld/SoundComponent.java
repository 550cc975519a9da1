/*
 * A part component that starts a looping sound on enter and stops it on exit. Stopping uses the
 * tag returned by playLoopSound, so exit stops the right loop only after enter has run.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;
import com.misalix.entry.SoundPlayer;
import com.misalix.platform.PlatformDC;

public class SoundComponent extends PartComponent {
    int soundTag;
    int soundID;
    float duration;

    public SoundComponent(int soundID, float duration) {
        this.soundID = soundID;
        this.duration = duration;
    }

    @Override
    public void enter() {
        super.enter();
        SoundPlayer player = PlatformDC.get().getPlayer();
        soundTag = player.playLoopSound(soundID);
    }

    @Override
    public void exit() {
        SoundPlayer player = PlatformDC.get().getPlayer();
        player.stopByTag(soundTag);
        super.exit();
    }
}

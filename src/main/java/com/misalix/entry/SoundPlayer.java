/*
 * Caches Sound and Music handles from the AssetManager and plays them on request. waitFinish must
 * run first: it blocks until every queued asset has loaded and then fills both arrays, and until
 * then every play call is skipped. bgm holds the index of the current music, or -1 for none.
 * Sounds played with a tag are tracked by that tag, so one instance can be stopped later.
 */
package com.misalix.entry;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;
import com.misalix.platform.Settings;

/**
 * Plays the sounds (ids index Assets.sound_files) and the music (ids index Assets.music_files),
 * honouring the settings' switches. Plays nothing until waitFinish. pauseAll and resumeAll also
 * come from the Android UI thread, so every method locks the player.
 */
public class SoundPlayer {
    private final Settings settings;
    private Sound[] sounds;
    private Music[] musics;
    private int bgm = -1;
    // tag -> {sound id, instance id}
    private final IntMap<long[]> tags = new IntMap<long[]>();
    /**
     * Magnitude of the next generated tag; playLoopSound negates it before use.
     */
    private int nextTag = 1;

    public SoundPlayer(Settings settings) {
        this.settings = settings;
    }

    public synchronized void waitFinish(AssetManager am) {
        am.finishLoading();
        // Each array follows the order of its Assets list, so an id is a position in that list and
        // an id out of range throws.
        sounds = new Sound[Assets.sound_files.length];
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = am.get(Assets.SOUND_PREFIX + Assets.sound_files[i], Sound.class);
        }
        musics = new Music[Assets.music_files.length];
        for (int i = 0; i < musics.length; i++) {
            musics[i] = am.get(Assets.MUSIC_PREFIX + Assets.music_files[i], Music.class);
            // Every music track loops, so playBGM never needs to restart a track when it ends.
            musics[i].setLooping(true);
        }
    }

    public synchronized void play(int soundId) {
        if (sounds != null && settings.isSoundOn()) {
            sounds[soundId].play();
        }
    }

    public synchronized void play(int soundId, int tag, boolean loop) {
        if (sounds != null && settings.isSoundOn()) {
            long id = loop ? sounds[soundId].loop() : sounds[soundId].play();
            // A tag already in use is overwritten by the new instance. Nothing is recorded when
            // sound is off.
            tags.put(tag, new long[]{soundId, id});
        }
    }

    /**
     * Returns the tag that stopByTag takes. Tags count down from -1, apart from the callers' own.
     */
    public synchronized int playLoopSound(int soundId) {
        // Example: the first call returns -1, the second -2. The tag is returned even when sound
        // was off and nothing was recorded; stopByTag then finds nothing.
        int tag = -nextTag++;
        play(soundId, tag, true);
        return tag;
    }

    public synchronized void stopByTag(int tag) {
        // Removing the entry makes a second stop with the same tag do nothing.
        long[] t = tags.remove(tag);
        if (t != null) {
            // stop with an instance id ends only that instance and leaves other plays of the same
            // sound running.
            sounds[(int) t[0]].stop(t[1]);
        }
    }

    public synchronized void stopSound(int soundId) {
        if (sounds != null) {
            sounds[soundId].stop();
        }
    }

    /**
     * Loops the given music in place of the current one; the same one already playing goes on.
     * With music off it is only remembered.
     */
    public synchronized void playBGM(int musicId) {
        // Example: calling playBGM(2) twice starts track 2 once. If music was off on the first
        // call, isPlaying is false, so the second call passes this check and tries again.
        if (musicId == bgm && musics != null && musics[bgm].isPlaying()) {
            return;
        }
        // stopMusic resets bgm to -1, so bgm is assigned again right after.
        stopMusic();
        bgm = musicId;
        // bgm is kept even while music is off, so toggleMusic(true) can start the track later.
        if (musics != null && settings.isMusicOn()) {
            musics[bgm].play();
        }
    }

    public synchronized void stopMusic() {
        if (musics != null && bgm >= 0) {
            musics[bgm].stop();
        }
        bgm = -1;
    }

    public synchronized void toggleMusic(boolean on) {
        if (on) {
            if (bgm >= 0) {
                // playBGM passes its early return here because the track is not playing, so it
                // restarts the track.
                playBGM(bgm);
            }
        } else if (musics != null && bgm >= 0) {
            // Only stops playback; bgm is kept so that turning music back on replays this track
            // from the start.
            musics[bgm].stop();
        }
    }

    public synchronized void pauseAll() {
        if (musics != null && bgm >= 0) {
            musics[bgm].pause();
        }
        if (sounds != null) {
            for (Sound s : sounds) {
                // pause() with no id pauses every instance of that sound.
                s.pause();
            }
        }
    }

    public synchronized void resumeAll() {
        // Music comes back only if it is still enabled in the settings.
        if (musics != null && bgm >= 0 && settings.isMusicOn()) {
            musics[bgm].play();
        }
        if (sounds != null) {
            for (Sound s : sounds) {
                s.resume();
            }
        }
    }
}

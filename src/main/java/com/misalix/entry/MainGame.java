/*
 * Game entry point that drives asset loading around the screen lifecycle. create sets up the
 * platform layer, loads the loading-screen atlas synchronously, then starts spine caching and
 * queues atlases, fonts and audio through loadResource before switching to the startup loading
 * screen. dispose unloads the names from the asset unload list. pause and resume stop or restart
 * all audio from the platform player, and pause also flushes settings.
 */
package com.misalix.entry;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.SpineData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainGame extends BaseGame {
    @Override
    public void create() {
        super.create();
        
        PlatformDC.get().init2();

        assetManager.load(Assets.loading_ui, TextureAtlas.class);
        
        PlatformUtils.call0(20);
        // Blocks until the loading-screen atlas is ready, because prepareSpines, reached next
        // through loadResource, reads its bgBar region at once.
        assetManager.finishLoading();

        loadResource();

        setScreen(new StartGameLoadingScreen(this));
        switchScreen();
    }

    @Override
    public void dispose() {
        unloadResource();
        super.dispose();
    }

    void prepareSpines() {
        Collection<SpineData> list = PlatformDC.get().csv().getSpineDataList();
        TextureAtlas atlas = assetManager.get(Assets.loading_ui, TextureAtlas.class);
        TextureRegion region = atlas.findRegion("bgBar");
        final AttachmentLoader loader = new DoomyAttachmentLoader(region);

        final List<SpineData> part = new ArrayList<>();
        // Spine data whose atlas is in this set is skipped and not cached here; the set grows past
        // its initial capacity of 5 to hold 6 names.
        Set<String> black = new HashSet<>(5);
        black.add(Assets.submarine);
        black.add(Assets.kongfu);
        black.add(Assets.robot);
        black.add(Assets.CA);
        black.add(Assets.bg_tower);
        black.add(Assets.bg_robot);
        for (SpineData spineData : list) {
            if (!black.contains(spineData.spineAtlas())) {
                part.add(spineData);
            }
        }

        // part is fully built before the thread starts and is not changed afterwards, so the
        // worker reads a complete list; Thread.start orders those writes before run executes.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int n = part.size();
                for (int i=0; i<n; i++) {
                    SpineData spData = part.get(i);
                    PlatformDC.get().cacheSkeletonData(spData, loader);
                }
            }
        };

        // The thread is never joined, so skeleton caching overlaps with the asset loading queued
        // after this method returns.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    void loadAudios() {
        for (String music : Assets.music_files) {
            // Each path is prefix plus file name, for example music/b_fight.ogg; AssetManager.load
            // only queues it, and loading happens as the manager is updated or finished.
            assetManager.load(Assets.MUSIC_PREFIX + music, Music.class);
        }
        for (String sound : Assets.sound_files) {
            assetManager.load(Assets.SOUND_PREFIX + sound, Sound.class);
        }
    }

    public void loadResource() {
        prepareSpines();
        Array<String> atlasNames = Assets.getLoadAtlasNames();
        for (int i = 0; i < atlasNames.size; i++) {
            String name = atlasNames.get(i);
            Utils.load(name, TextureAtlas.class);
        }
        Array<String> bmfNames = Assets.getLoadBMNames();
        for (int i = 0; i < bmfNames.size; i++) {
            String name = bmfNames.get(i);
            Utils.load(name, BitmapFont.class);
        }
        loadAudios();
    }

    public static void onLoadResourceOK() {
        PlatformDC.get().getPlayer().waitFinish(Utils.getAssetManager());
    }

    public void unloadResource() {
        Array<String> list = Assets.getUnloadResourceNames();
        for (String name : list) {
            Utils.unload(name);
        }
        // Each call builds a new list, so clearing it touches no shared state.
        list.clear();
    }

    @Override
    public void pause() {
        super.pause();
        PlatformDC.get().getPlayer().pauseAll();
        PlatformDC.get().getSettings().flush();
        System.out.println("main game pause");
    }

    @Override
    public void resume() {
        super.resume();
        // Audio restarts only when the platform reports focus; otherwise it stays paused from
        // pause().
        if (PlatformUtils.isFocused(true)) {
            PlatformDC.get().getPlayer().resumeAll();
        }
        System.out.println("main game resume");
    }
}

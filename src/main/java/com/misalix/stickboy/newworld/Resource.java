/*
 * Static table of the atlas files each level type needs, keyed by the Levels type codes 0 to 5.
 * Tower and air share ca.atlas, and every spine list is empty. SwapMode drives a load through a
 * libGDX AssetManager, calling back when the load completes.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.assets.AssetManager;

import java.util.HashMap;
import java.util.Map;

public class Resource {
    /**
     * Filled once in the static block below. It is public and mutable.
     */
    public static Map<Integer, ResourceConfig> resourceConfigs = new HashMap<>(5);

    static {
        String tower_atlas = "bgTower.atlas";
        String ca_atlas = "ca.atlas";

        resourceConfigs.put(
                0, new ResourceConfig().setup(
                        new String[] {tower_atlas, ca_atlas},
                        new String[] {}
                )
        );
        resourceConfigs.put(
                1, new ResourceConfig().setup(
                        new String[] {"bgs/bgAir.atlas", ca_atlas},
                        new String[] {}
                )
        );
        resourceConfigs.put(
                3, new ResourceConfig().setup(
                        new String[] {"bgs/bgSubmarine.atlas", "submarine.atlas"},
                        new String[] {}
                )
        );
        resourceConfigs.put(
                4, new ResourceConfig().setup(
                        new String[] {"bgRobot.atlas", "robot.atlas"},
                        new String[] {}
                )
        );
        resourceConfigs.put(
                2, new ResourceConfig().setup(
                        new String[] {"bgs/bgKongfu.atlas", "kongfu.atlas"},
                        new String[] {}
                )
        );
        resourceConfigs.put(
                5, new ResourceConfig().setup(
                        new String[] {"stick.atlas"},
                        new String[] {}
                )
        );
    }

    /**
     * atlas lists the files to load. setup returns this, so an entry can be built in one
     * expression.
     */
    static class ResourceConfig {
        String[] atlas;  // TextureAtlas file name
        String[] spineList;

        ResourceConfig setup(String[] atlas, String[] spineList) {
            this.atlas = atlas;
            this.spineList = spineList;
            return this;
        }
    }

    /**
     * A loader: load queues the files, and onFinishedLoading runs after they are all loaded.
     */
    public interface SwapResource {
        String[] getResourceFiles();

        // 开始加载
        void load();

        // 资源加载完成的回调
        void onFinishedLoading();
    }

    /**
     * Set swap and assetManager, call init once so load queues the assets, then call update every
     * frame.
     */
    static class SwapMode {
        SwapResource swap;
        AssetManager assetManager;
        boolean done;

        void init() {
            swap.load();
        }

        void update(float dt) {
            if (!done) {
                // AssetManager.update(20) loads for about 20 ms and returns true once everything
                // queued is loaded. done then stays true, so onOK runs only once.
                done = assetManager.update(20);
                if (done) {
                    onOK();
                }
            }
        }

        void onOK() {
            swap.onFinishedLoading();
        }
    }
}

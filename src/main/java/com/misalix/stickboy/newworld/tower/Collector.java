/*
 * Counts collect calls: each call adds one to count and ignores both arguments, and getCount
 * reports the running total.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;

public class Collector {
    int count = 0;

    public Collector() {

    }

    public void collect(PlaygroundTower ground, ComponentActor enemy) {
        count++;
    }

    public int getCount() {
        return count;
    }
}

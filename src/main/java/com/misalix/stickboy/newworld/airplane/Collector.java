/*
 * Counts calls to collect, ignoring both arguments; getCount returns the running total.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;

public class Collector {

    int count = 0;

    public void collect(PlaygroundAir role, ComponentActor actor) {
        ++count;
    }

    public int getCount() {
        return count;
    }

}

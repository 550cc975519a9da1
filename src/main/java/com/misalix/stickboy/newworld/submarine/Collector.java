/*
 * Records one tag per collected enemy together with a call count, and formats both as a sorted
 * summary.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Collector {
    int count;
    List<String> list = new ArrayList<String>();

    /**
     * Counts every call, duplicates included, and always returns true.
     */
    public boolean collect(ComponentActor actor, EnemyBehavior eb) {
        count++;
        list.add(eb.tag);
        return true;
    }

    /**
     * Sorts the stored list in place; tags b and a with count 2 give [ a, b ]=2, and an empty list
     * gives [  ]=0.
     */
    public String dump() {
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(' ');
        int n = list.size();
        if (n > 0) {
            sb.append(list.get(0));
        }
        for (int i = 1; i < n; i++) {
            sb.append(", ").append(list.get(i));
        }
        sb.append(" ]=").append(count);

        return sb.toString();
    }
}

/*
 * Checks that SelectUI.bufCharToId maps the letters A to F to the ids 3, 0, 1, 5, 2 and 4 in turn,
 * and that G throws IllegalArgumentException.
 */
package com.misalix.stickboy.newworld.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectUITest {
    @Test
    public void mapsTheBufLettersAsTheLevelTableDoes() {
        int[] ids = new int[6];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = SelectUI.bufCharToId((char) ('A' + i));
        }
        assertEquals("[3, 0, 1, 5, 2, 4]", java.util.Arrays.toString(ids));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownLetter() {
        SelectUI.bufCharToId('G');
    }
}

/*
 * Turns a one-letter buf code into its numeric buf id from Const; the letters A to F map one to
 * one onto six ids, and any other character is rejected.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.stickboy.newworld.Const;

public class SelectUI {
    /**
     * Maps a buf letter of Glv.csv column D to its buf id, as CommonScreen.initBufs does.
     */
    public static int bufCharToId(char c) {
        switch (c) {
            case 'A':
                return Const.BUF_ID_SHIELD;
            case 'B':
                return Const.BUF_ID_BOMB;
            case 'C':
                return Const.BUF_ID_ICE;
            case 'D':
                return Const.BUF_ID_PORTAL;
            case 'E':
                return Const.BUF_ID_HEAL;
            case 'F':
                return Const.BUF_ID_STIMULANT;
            default:
                // Matching is exact, so a lowercase letter, a blank or a digit also ends here;
                // callers must pass trimmed uppercase letters.
                throw new IllegalArgumentException("unknown buf char: " + c);
        }
    }
}

package com.misalix.stickboy.newworld.ui;

public class SelectUI {
    /**
     * Maps a buf letter of Glv.csv column D to its buf id, as CommonScreen.initBufs does.
     */
    public static int bufCharToId(char c) {
        switch (c) {
            case 'A':
                return 3;
            case 'B':
                return 0;
            case 'C':
                return 1;
            case 'D':
                return 5;
            case 'E':
                return 2;
            case 'F':
                return 4;
            default:
                throw new IllegalArgumentException("unknown buf char: " + c);
        }
    }
}

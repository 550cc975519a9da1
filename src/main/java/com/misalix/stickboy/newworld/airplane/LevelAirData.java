/*
 * Holds rows read from lettered columns, plus a static table of Starter2.MathFunc sequences that
 * getMathAt hands out by index. The instance fields are tagged with column letters A to E and are
 * package-private; only column D has a public getter. The table does not depend on any instance:
 * it is built once when the class loads. Each of its rows is a fixed array that ends with a
 * PowerSpeed, preceded by zero or more ConstSpeed entries.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.trigger.Starter2;
import com.smilerlee.util.lcsv.Column;

@Deprecated
public class LevelAirData {

    /**
     * Column A is kept as raw text; nothing in this class parses or checks it.
     */
    @Column(name = "A")
    String enemy_order;
    @Column(name = "B")
    int minimal_interval;
    /**
     * Columns C and E arrive as int arrays whose lengths are not checked here.
     */
    @Column(name = "C")
    int[] stars;
    @Column(name = "D")
    String buf_list;
    @Column(name = "E")
    int[] slots;

    /**
     * Returns column D exactly as stored, with no splitting or checking, and null while the field
     * is unassigned.
     */
    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * Returns the row at idx itself, not a copy, so a caller that replaces an element changes it
     * for every later caller. Valid indices run from 0 to 14 for the 15 rows, and anything else
     * throws ArrayIndexOutOfBoundsException. Example: getMathAt(2) yields a one-element array
     * holding only a PowerSpeed, while getMathAt(6) yields nine entries, eight ConstSpeed followed
     * by one PowerSpeed.
     */
    public static Starter2.MathFunc[] getMathAt(int idx) {
        return LevelAirData.mathFuncs[idx];
    }

    /**
     * Fifteen rows of differing lengths: two, seven, one, seven, six and one entries, then four
     * rows of nine, then five rows of seven. Several rows hold equal arguments (indices 6 to 9
     * match, as do 12 and 13), but each row is its own set of objects. Index 14 differs from 13
     * only in the third PowerSpeed argument. The constructor arguments are passed straight to
     * Starter2 and are not read anywhere in this class.
     */
    private final static Starter2.MathFunc[][] mathFuncs = new Starter2.MathFunc[][]{
            {
                    new Starter2.ConstSpeed(0.6f, 45),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.0f, 1.1f, 1.0f, 2.0f),
            },
            {
                    new Starter2.ConstSpeed(1.5f, 10),
                    new Starter2.ConstSpeed(2.0f, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.0f),
            },
            {
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 1.0f),
            },
            {
                    new Starter2.ConstSpeed(1.5f, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.0f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.0f),
            },
            {
                    new Starter2.ConstSpeed(2.0f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 3.0f),
            },
            {
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.0f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.0f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.0f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.0f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 3.0f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 3.0f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.1f, 1f, 1f, 3.0f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3.0f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1.0f, 1.0f, 1.2f, 1f, 1f, 3.0f),
            },

    };
}

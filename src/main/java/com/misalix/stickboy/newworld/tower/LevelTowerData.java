/*
 * Holds one row of tower level data read through lcsv @Column bindings, along with a fixed static
 * table of speed-function sequences. The row fields are filled per instance, and two of them are
 * exposed as raw text. The speed table does not depend on any row. Because it is private, callers
 * reach it only through the static getMathAt, with indices 0 to 14. Every caller gets the same
 * MathFunc objects, since the table is built once when the class loads.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.trigger.Starter2.ConstSpeed;
import com.misalix.trigger.Starter2.MathFunc;
import com.misalix.trigger.Starter2.PowerSpeed;
import com.smilerlee.util.lcsv.Column;

/**
 * Marked deprecated, so each use outside this class draws a compiler warning, yet the row fields
 * and getMathAt behave as usual.
 */
@Deprecated
public class LevelTowerData {
    @Column(name = "A") String enemy_order;
    @Column(name = "B") int minimal_interval;
    @Column(name = "C") int[] stars;
    @Column(name = "D") String buf_list;
    @Column(name = "E") int[] slots;

    /**
     * Hands back the column A text exactly as loaded, without parsing it.
     */
    public String getEnemyOrder() {
        return enemy_order;
    }

    /** @return 可以贴的 Buf 类型列表; ids */
    public String getAvailableBufList() {
        // The ids come back as one unsplit string; separating them is left to the caller.
        return buf_list;
    }

    /** 每组速度函数，按下标由 getMathAt 取出 */
    private static final MathFunc[][] mathFuncs = {
            {
                    new ConstSpeed(0.6f, 45),
                    new PowerSpeed(-1, 1,
                            1, 1.1f, 1, 2f),
            },
            {
                    new ConstSpeed(1.5f, 10),
                    new ConstSpeed(2f, 15),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 25),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3f, 30),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2f),
            },
            {
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 1),
            },
            {
                    new ConstSpeed(1.5f, 15),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.0f, 20),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 25),
                    new ConstSpeed(3f, 30),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2f),
            },
            {
                    new ConstSpeed(2f, 20),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 25),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(3f, 30),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 3f),
            },
            {
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2.5f),
            },
            {
                    new ConstSpeed(2f, 20),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 20),
                    new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2.5f),
            },
            {
                    new ConstSpeed(2f, 20),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 20),
                    new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2.5f),
            },
            {
                    new ConstSpeed(2f, 20),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 20),
                    new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2.5f),
            },
            {
                    new ConstSpeed(2f, 20),
                    new ConstSpeed(0, 7),
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 20),
                    new ConstSpeed(0, 5),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2.5f),
            },
            {
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 20),
                    new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 2.5f),
            },
            {
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 20),
                    new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 3f),
            },
            {
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 35),
                    new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 3f),
            },
            {
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 35),
                    new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1,
                            1.1f, 1, 1, 3f),
            },
            {
                    new ConstSpeed(2.5f, 20),
                    new ConstSpeed(0, 8),
                    new ConstSpeed(3f, 30),
                    new ConstSpeed(0, 10),
                    new ConstSpeed(3.5f, 35),
                    new ConstSpeed(0, 10),
                    new PowerSpeed(-1, 1,
                            1.2f, 1, 1, 3f),
            },
    };

    /**
     * The table has 15 groups, and each one ends with a PowerSpeed. Group sizes run 2, 7, 1, 7, 6,
     * 1, then four groups of 9 and five of 7. Indices 6 through 9 are identical, and so are 12 and
     * 13. Index 14 matches 13 except that PowerSpeed's third argument is 1.2f instead of 1.1f. For
     * example, getMathAt(2) returns an array holding a single PowerSpeed. Any idx below 0 or above
     * 14 throws ArrayIndexOutOfBoundsException.
     */
    public static MathFunc[] getMathAt(int idx) {
        // The live static array is returned, not a copy, so writing into it changes that group for
        // every later caller.
        return mathFuncs[idx];
    }
}

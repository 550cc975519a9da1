/*
 * Holds one submarine level row, mapped from columns A to G through the Column annotations, plus a
 * fixed static table of speed function rows. getEnemyOrder and getAvailableBufList return the raw
 * strings of columns A and F unparsed. The other columns have no accessor here and are
 * package-private, so only code in this package can read them. In every row of the table the
 * non-zero ConstSpeed speeds rise from entry to entry, and the last argument of the closing
 * PowerSpeed runs from 1f in row 2 up to 3f.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.trigger.Starter2;
import com.smilerlee.util.lcsv.Column;

@Deprecated
public class LevelSubmarineData {

    @Column(name = "A")
    String enemy_order;
    /**
     * minimal_interval, time and targetScore are plain ints from columns B to D; nothing in this
     * class reads them.
     */
    @Column(name = "B")
    int minimal_interval;
    @Column(name = "C")
    int time;
    @Column(name = "D")
    int targetScore;
    /**
     * stars and slots come from columns E and G as int arrays.
     */
    @Column(name = "E")
    int[] stars;
    @Column(name = "F")
    String buf_list;
    @Column(name = "G")
    int[] slots;

    /**
     * Rows of speed functions picked by getMathAt. There are 16 rows, index 0 to 15. Every row
     * ends with a PowerSpeed entry; most rows put zero-speed ConstSpeed entries between the
     * non-zero ones. Rows 6 to 10 are identical, and so are rows 13 and 14, but each row is its
     * own array, so editing one row leaves its copies unchanged. Row 15 differs from row 14 only in
     * the 1.2f of its last entry.
     */
    private static final Starter2.MathFunc[][] mathFuncs = new Starter2.MathFunc[][]{
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(0.6f, 45),
                    new Starter2.PowerSpeed(-1, 1, 1, 1.1f, 1, 2f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(1.5f, 10),
                    new Starter2.ConstSpeed(2, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 1f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(1.5f, 15),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3f)
            },
            new Starter2.MathFunc[]{
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.2f, 1, 1, 3f)
            },
    };

    public String getEnemyOrder() {
        return enemy_order;
    }

    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * Returns the stored row itself, not a copy, so writing into the returned array changes the
     * table for every later caller; idx must lie in 0 to 15, and any other value throws
     * ArrayIndexOutOfBoundsException. Row 0 is the only row whose PowerSpeed has 1 and 1.1f in the
     * third and fourth places; rows 2 and 5 hold only a PowerSpeed; row 12 differs from row 11
     * only in its final 3f, and row 13 from row 12 only in the 35 of its 3.5f entry.
     */
    public static Starter2.MathFunc[] getMathAt(int idx) {
        return mathFuncs[idx];
    }
}

/*
 * Holds one level's settings as read from a lettered-column table, with fields tagged A to E. It
 * also carries a fixed static table of motion-function sequences, indexed by position. Only the
 * order text and buff-list text have public getters here. The other columns stay package-visible
 * fields. The function table does not depend on any loaded row and is shared by every caller.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.misalix.trigger.Starter2;
import com.smilerlee.util.lcsv.Column;

@Deprecated
public class LevelKongFuData {
    /**
     * Column A holds the enemy order as raw text, and getEnemyOrder returns it unparsed.
     */
    @Column(name = "A")
    String  enemy_order;

    /**
     * Column B is a whole number for the minimal interval, with no range check here.
     */
    @Column(name = "B")
    int minimal_interval;

    /**
     * Columns C and E are read as int arrays. Their lengths are whatever the row supplies, and
     * this class checks neither.
     */
    @Column(name = "C")
    int[] stars;

    /**
     * Column D holds the available buffs as raw text, and getAvailableBufList returns it unparsed.
     */
    @Column(name = "D")
    String buf_list;

    public String getEnemyOrder()
    {
        return enemy_order;
    }

    public String getAvailableBufList(){
        return buf_list;
    }

    @Column(name = "E")
    int[] slots;

    /**
     * The table has 15 rows, so valid indices for getMathAt are 0 to 14. Every row ends with a
     * PowerSpeed entry. Rows 0, 2 and 5 differ in length or content from the rest, and row 0 is
     * the only one with a single ConstSpeed before its PowerSpeed. Many rows put ConstSpeed
     * entries with a 0f first argument between the others. Several rows are identical: indices 6
     * to 9 repeat one sequence, and so do 11 to 13. Editing a shared-looking row changes only that
     * index, since each row is its own array literal.
     */
    private static final Starter2.MathFunc[][] mathFuncs = {
            {
                    new Starter2.ConstSpeed(0.6f, 45),
                    new Starter2.PowerSpeed(-1f, 1f, 1f, 1.1f, 1f, 2f),
            },
            {
                    new Starter2.ConstSpeed(1.5f, 10),
                    new Starter2.ConstSpeed(2f, 15),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2f),
            },
            {
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 1),
            },
            {
                    new Starter2.ConstSpeed(1.5f, 15),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2f),
            },
            {
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 25),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 3f),
            },
            {
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0f, 5),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0f, 5),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0f, 5),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2f, 20),
                    new Starter2.ConstSpeed(0f, 7),
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0f, 5),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 2.5f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 20),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 3f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 3f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1f, 3f),
            },
            {
                    new Starter2.ConstSpeed(2.5f, 20),
                    new Starter2.ConstSpeed(0f, 8),
                    new Starter2.ConstSpeed(3f, 30),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.ConstSpeed(3.5f, 35),
                    new Starter2.ConstSpeed(0f, 10),
                    new Starter2.PowerSpeed(-1f, 1f, 1.2f, 1f, 1f, 3f),
            },
    };

    /**
     * Returns the stored row array itself rather than a copy, so a caller that writes into it
     * changes it for every later caller. An index outside 0 to 14 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Starter2.MathFunc[] getMathAt(int idx){
        return mathFuncs[idx];
    }
}

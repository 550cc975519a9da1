/*
 * Holds a displayed value that eases toward a target. set_dest_value marks it unfinished, each
 * update call moves current_value 20% of the remaining gap, and current_str formats the truncated
 * current value with thousands separators.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.stickboy.Helper;

public class DigitNumber {
    private long  dest_value;
    private int fraction_n = -1;
    private boolean ok_;
    private double current_value;

    public DigitNumber(long value) {
        dest_value = value;
        current_value = value;
        ok_ = true;
    }

    public DigitNumber(long value, int fraction_n) {
        dest_value = value;
        current_value = value;
        this.fraction_n = fraction_n;
        ok_ = true;
    }

    /**
     * Counts decimal digits, e.g. 12345 gives 5; zero and negative values give 1.
     */
    public static int digits(long value) {
        int n = 1;
        while(value>9) {
            value /= 10;
            n ++;
        }
        return n;
    }

    public static StringBuilder format(StringBuilder sb, long value, int fraction_n) {

             sb.setLength(0);
            sb.append(Helper.formatNumberThousandSeparator(value));

        return sb;
    }

    public void onDone() { }

    public DigitNumber set_dest_value(long dest_value) {
        this.dest_value = dest_value; ok_ = false;
        return this;
    }

    public StringBuilder current_str(StringBuilder sb) {
        return format(sb, (long)current_value, fraction_n);
    }

    public  StringBuilder dest_str(StringBuilder sb) {
        return format(sb, dest_value, fraction_n);
    }

    /**
     * Returns true while moving and on the frame it snaps to the target, then false. Example 0 to
     * 1000: 200, 360, 488 and so on until within 1. Each call takes one step whatever delta is.
     */
    public boolean update(float delta) {
        boolean result = true;
        if (ok_) result = false;
        else if (Math.abs(current_value - dest_value) < 1) {
            current_value = dest_value;
            onDone();
            ok_ = true;
        } else {
            current_value = 0.8 * current_value + (1 - 0.8) * dest_value;
        }
        return result;
    }
}

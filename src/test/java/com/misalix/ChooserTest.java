/*
 * Checks Chooser's random picks, which may never return the same element more than max times in a
 * row but should reach that cap within 20000 draws. It also checks two int array searches that
 * Chooser provides.
 */
package com.misalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChooserTest {

    @Test
    public void noElementComesUpMoreThanItsLimitInARow() {
        for (int max = 1; max <= 3; max++) {
            Chooser<String> chooser = new Chooser<String>(new String[] {"a", "b", "c"}, max);
            String last = null;
            int run = 0, longest = 0;
            for (int i = 0; i < 20000; i++) {
                String s = chooser.choose();
                run = s.equals(last) ? run + 1 : 1;
                last = s;
                longest = Math.max(longest, run);
            }
            assertTrue("run of " + longest + " with limit " + max, longest <= max);
            // Also requires the cap to be reached, so a Chooser that never repeated an element
            // would fail this as well.
            assertEquals(max, longest);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void needsTwoElements() {
        // An array of one element is rejected at construction.
        new Chooser<String>(new String[] {"a"}, 2);
    }

    @Test
    public void searchFindsValuesInARotatedArray() {
        Chooser<String> chooser = new Chooser<String>(new String[] {"a", "b"}, 1);
        // Sorted ascending and turned at index 5, so the smallest value, 1, sits mid-array; search
        // must return each value's index, and -1 for the absent 6 and for an empty array.
        int[] rotated = {15, 16, 19, 20, 25, 1, 3, 4, 5, 7, 10, 14};
        for (int i = 0; i < rotated.length; i++)
            assertEquals(i, chooser.search(rotated, rotated[i]));
        assertEquals(-1, chooser.search(rotated, 6));
        assertEquals(-1, chooser.search(new int[0], 6));
    }

    @Test
    public void searchRangeGivesFirstAndLastMatch() {
        Chooser<String> chooser = new Chooser<String>(new String[] {"a", "b"}, 1);
        int[] sorted = {5, 7, 7, 8, 8, 8, 10};
        // 8 fills indexes 3 to 5, so the range is {3, 5}; a missing value gives -1 for both ends.
        assertArrayEquals(new int[] {3, 5}, chooser.searchRange(sorted, 8));
        assertArrayEquals(new int[] {1, 2}, chooser.searchRange(sorted, 7));
        assertArrayEquals(new int[] {-1, -1}, chooser.searchRange(sorted, 6));
    }
}

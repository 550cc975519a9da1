/*
 * Set of ints stored as an ascending, duplicate-free prefix data[0..size) of a growable array,
 * searched by binary search. Insertion and removal shift the tail to keep that order. When full,
 * capacity grows to at least double.
 */
package com.misalix.stickboy;

public class IntSet {
    int[] data;
    int size;
    int cap;
    public IntSet() {
        this(2);
    }

    public IntSet(int cap) {
        data = new int[cap];
        this.cap = cap;
    }

    /**
     * Values outside [data[0], data[size-1]] are rejected before the binary search.
     */
    public boolean has(int i) {
        if (size == 0 || i < data[0] || i > data[size-1])
            return false;
        int l = 0;
        int r = size-1;
        while (l <= r) {
            int m = (l + r) / 2;
            int d = data[m];
            if (d == i)
                return true;
            else if (d < i)
                l = m + 1;
            else
                r = m - 1;
        }
        return false;
    }

    protected void grow(int n) {
        if (cap < n) {
            // Grows to the larger of twice the capacity and n, so a set with capacity 0 still
            // grows to 1.
            int N = Math.max(cap + cap, n);
            int[] tmp = new int[N];
            System.arraycopy(data, 0, tmp, 0, size);
            cap = N;
            data = tmp;
        }
    }

    /**
     * Returns true if i was already present, and false after inserting it. For example, with {2,
     * 5, 9}, set(6) ends the search at l = 2, shifts 9 right and gives {2, 5, 6, 9}.
     */
    public boolean set(int i) {
        grow(size + 1);
        if (size == 0) {
            data[size++] = i;
            return false;
        }
        int l = 0;
        int r = size - 1;
        while (l <= r) {
            int m = (l + r) / 2;
            int d = data[m];
            if (d == i)
                return true;
            else if (d < i)
                l = m + 1;
            else
                r = m - 1;
        }
        // l is the insertion point that keeps the order. When it equals size, i is larger than
        // every element and is simply appended.
        if (l == size)
            data[size++] = i;
        else {
            System.arraycopy(data, l, data, l + 1, size - l);
            data[l] = i;
            ++size;
        }
        return false;
    }

    /**
     * Returns true only if i was found and removed. The elements after it shift left by one.
     */
    public boolean clear(int i) {
        if (size == 0 )
            return false;
        int l = 0;
        int r = size - 1;
        while (l <= r) {
            int m = (l + r) / 2;
            int d = data[m];
            if (d == i) {
                --size;
                if (m < size)
                    System.arraycopy(data, m+1, data, m, size-m);
                return true;
            }
            else if (d < i)
                l = m + 1;
            else
                r = m - 1;
        }
        return false;
    }

    public int size() {
        return size;
    }

    /**
     * Only size is reset; the array and its capacity are kept for reuse.
     */
    public void clearAll() {
        size = 0;
    }
}

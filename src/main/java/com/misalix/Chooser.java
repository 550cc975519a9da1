/*
 * Picks random elements from a private copy of an array, limiting how many times in a row the same
 * index can come up, and also carries separate integer search helpers. choose() tracks the last
 * index and a run count for each index. Once a repeat would exceed max_count, it swaps the
 * repeated element into the final slot and draws again from the other slots. The search methods
 * share no state with the chooser: search finds a target in a rotated ascending array, and
 * searchRange returns the first and last index of a target in an ascending array.
 */
package com.misalix;

/**
 * 当新元素不同于上一次的元素时，用正常方法生成；否则继续增加计数，当达到一个极限值时，
 * 用特殊方法生成（生成一个不同于上一次的元素）
 * 
 */
public class Chooser<T> {
	private T[] array;
	private int[] counter;
	private int last;
	private int max_count;
	
	@SuppressWarnings("unchecked")
	public Chooser(T[] array, int max) {
		if (array == null || array.length < 2 || max < 1)
			throw new IllegalArgumentException("bad args");
		int n = array.length;
		// Copying into a fresh array means the swaps done by choose() reorder only this copy,
		// never the caller's array.
		this.array = (T[]) new Object[n];
		this.counter = new int[n];
		this.last = 0;
		this.max_count = max;
		System.arraycopy(array, 0, this.array, 0, n);
	}
	
	// 即使给random传入不同的参数，仍然能使用同一个种子
	int random(int n) {
		return (int) (n * Math.random());
	}
	
	public T choose() {
		int N = this.array.length;
		int i = random(N);
		if (i == this.last) {
			// The post-increment compares the run length before this pick. With max_count 2,
			// repeated picks of one index give counter 1, then 2, and the third finds 2 >= 2 and
			// draws again, so an index is returned at most max_count times in a row.
			if (counter[i]++ >= this.max_count) {
				if (i != N - 1) {
					T tmp = array[i];
					array[i] = array[N - 1];
					array[N - 1] = tmp;
				}
				// Moving the repeated element to index N-1 and drawing from 0..N-2 guarantees a
				// different slot. The constructor's length >= 2 check keeps N-1 at least 1.
				i = random(N - 1);
				counter[i] = 1;
				this.last = i;
			}
		} else {
			counter[i] = 1;
			this.last = i;
		}
		return array[i];
	}
	
	private static int b_search(int[] arr, int target, int a, int b) {
    	int i = -1;
    	while (a <= b) {
    	    i = (a + b) / 2;
            int d = arr[i] - target;
            if (d == 0)
                return i;
            else if (d < 0)
                a = i + 1;
            else
                b = i - 1;
    	}
        return -1;
    }
	
	private static int search(int[] arr, int target, int a, int b) {
		if (a > b)
			return -1;
		int m = (a + b) / 2;
		
		// If arr[a] <= arr[m], the left half [a, m] is ascending and the target can be
		// range-checked there; otherwise [m, b] is the ascending half.
		if (arr[a] <= arr[m]) {
			return arr[a] <= target && target <= arr[m]
					? b_search(arr, target, a, m)
					: search(arr, target, m + 1, b);
		} else {
			return arr[m] <= target && target <= arr[b]
					? b_search(arr, target, m, b)
					: search(arr, target, a, m - 1);
		}
	}
	
	public int search(int[] arr, int target) {
        int a = 0, b = arr.length - 1;
        while (a <= b) {
            int m = (a + b) / 2;
            // For {4,5,6,7,0,1,2} and target 1: m=3, and the ascending half 4..7 excludes 1, so
            // a=4; then m=5, the half 0..1 holds 1, and b_search returns 5.
            if (arr[a] <= arr[m]) {
                if (arr[a] <= target && target <= arr[m])
                    return b_search(arr, target, a, m);
                else
                    a = m + 1;
            } else {
                if (arr[m] <= target && target <= arr[b])
                    return b_search(arr, target, m, b);
                else
                    b = m - 1;
            }
        }
        return -1;
	}
	
	private static int b_le(int[] arr, int target, int a, int b) {
		while (a <= b) {
			int m = (a + b) >> 1;
			if (arr[m] < target)
				a = m + 1;
			else
				b = m - 1;
		}
		// a ends as the first index in [a, b] whose value is >= target, or b+1 if there is none.
		return a;
	}
	
	private static int b_ge(int[] arr, int target, int a, int b) {
		while (a <= b) {
			int m = (a + b) >> 1;
			if (arr[m] <= target)
				a = m + 1;
			else
				b = m - 1;
		}
		// b ends as the last index in [a, b] whose value is <= target, or a-1 if there is none.
		return b;
	}
	
    public int[] searchRange(int[] nums, int target) {
        int a = 0, b = nums.length - 1;
        while (a <= b) {
            int m = (a + b) / 2;
            int d = nums[m] - target;
            if (d == 0) {
                // Any match m splits the run of equal values: its first index lies in [a, m] and
                // its last in [m, b]. For {5,7,7,8,8,10} and target 8, a moves to 3, m=4 matches,
                // b_le gives 3 and b_ge gives 4.
                return new int[] {b_le(nums, target, a, m),b_ge(nums, target, m, b)};
            } else if (d < 0) {
                a = m + 1;
            } else {
                b = m - 1;
            }
        }
        return new int[] {-1, -1};
    }
}

/*
 * Thin FIFO wrapper over libGDX's Queue: push appends at the tail, pop takes from the head, and
 * get indexes from the head.
 */
package com.misalix.entry;

import com.badlogic.gdx.utils.Queue;

/**
 * First in, first out.
 */
public class ArrayQueue<T> {
	final Queue<T> queue = new Queue<T>();

	public void push(T item) {
		queue.addLast(item);
	}

	/**
	 * Removes and returns the oldest item.
	 */
	public T pop() {
		// Throws on an empty queue, as Queue.removeFirst does.
		return queue.removeFirst();
	}

	/**
	 * The i-th item from the oldest (0).
	 */
	public T get(int i) {
		return queue.get(i);
	}

	public int size() {
		return queue.size;
	}
}

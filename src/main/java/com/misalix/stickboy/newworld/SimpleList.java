/*
 * A minimal read-only indexed sequence: element lookup and a size.
 */
package com.misalix.stickboy.newworld;

public interface SimpleList<T> {
    T get(int index);

    int size();
}

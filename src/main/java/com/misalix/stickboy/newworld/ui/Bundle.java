/*
 * Carries values between screens and dialogs in three HashMaps, one per kind. Each put writes only
 * its own map, and each getter reads only the matching map, falling back to the caller's default.
 * Objects come back only through getObject, which checks the requested class before casting.
 */
package com.misalix.stickboy.newworld.ui;

import java.util.HashMap;

/**
 * Key-value bag handed between screens, playgrounds and dialogs. Ints, strings and objects are kept
 * in separate stores, so the same key may hold one of each.
 */
public class Bundle {
    private final HashMap<String, Integer> ints = new HashMap<>();
    private final HashMap<String, String> strings = new HashMap<>();
    private final HashMap<String, Object> objects = new HashMap<>();

    public void put(String key, int v) {
        ints.put(key, v);
    }

    public void put(String key, String v) {
        strings.put(key, v);
    }

    public void putObject(String key, Object o) {
        objects.put(key, o);
    }

    public int get(String key, int def) {
        Integer v = ints.get(key);
        // Unboxing happens only on a hit, so a missing key never throws, and a stored 0 comes back
        // as 0 rather than def.
        return v == null ? def : v;
    }

    public String get(String key, String def) {
        String v = strings.get(key);
        return v == null ? def : v;
    }

    /**
     * Null when the key is absent or holds an object of another type.
     */
    public <T> T getObject(String key, Class<T> type) {
        Object o = objects.get(key);
        return type.isInstance(o) ? type.cast(o) : null;
    }
}

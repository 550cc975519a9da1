/*
 * Maps one row of a level table, by column letter, to a rube scene name, a spawn point and two
 * key/value strings. The strings are parsed into maps only on the first lookup.
 */
package com.misalix.stickboy.newworld.boxing;

import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

public class LevelBoxData {
    @Column(name = "B")
    String rube_name;
    @Column(name = "C")
    int bornX;
    @Column(name = "D")
    int bornY;

    /**
     * Integer pairs are stored as text and parsed with ':' and '=' as the separators.
     */
    @Column(name = "E")
    String int_str;
    Map<String, Integer> integerMap;

    @Column(name = "F")
    String str_str;
    Map<String, String> stringMap;


    public String name() {
        return rube_name;
    }

    public int getInt(String key, int def_val) {
        // The parsed map is cached after the first call. A null or empty string returns the
        // default without caching, so that check runs again on every call.
        if (integerMap == null) {
            if (int_str == null || int_str.length() == 0) {
                return def_val;
            }
            integerMap = DataSourceUtils.parse_to_int_map_helper(
                    null, int_str, ':', '=');
        }
        // A key not in the map falls back to def_val.
        Integer i = integerMap.get(key);
        if (i != null) {
            return i;
        }
        return def_val;
    }

    public String getString(String key, String def_val) {
        // Works like getInt: the map is parsed lazily once, and empty text gives def_val every
        // time.
        if (stringMap == null) {
            if (str_str == null || str_str.length() == 0) {
                return def_val;
            }
            stringMap = DataSourceUtils.parse_to_str_map_helper(
                    null, str_str, ':', '=');
        }
        String s = stringMap.get(key);
        if (s != null) {
            return s;
        }
        return def_val;
    }
}

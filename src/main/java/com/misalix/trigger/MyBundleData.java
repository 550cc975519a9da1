/*
 * A data source built from two key-value strings that are parsed lazily. Each map is built on the
 * first read or key listing that needs it and then reused, so later reads are plain map lookups. A
 * null string leaves its map unbuilt, and every read of it falls back to the default. The defaults
 * are ':' between pairs and '=' between key and value.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * MyBundleData 是一个简单的 HashMap 形式的 数据源，其中数据来自于两个字符串，
 * 相比于 MapBundle 和 SimpleBundleData
 *
 * MapBundle 则是一个单独的数据源类型，内部有一个 HashMap。
 * SimpleBundleData 则 extend MapBundle ，只是加上了一个初始化解析的功能。
 * MyBundleData 直接保留了原始数据的字符串，
 * 在第一次读取数据时才进行解析并缓存。
 *
 */
public class MyBundleData extends AbstractDataSource {

    Map<String, String> str_map;
    Map<String, Integer> int_map;
    String stringValues;
    String intValues;
    char pair_separator;//分割KV对所需要的分割符
    char key_val_separator;

    public MyBundleData(String string_values, String int_values, char pair_separator, char kv_separator) {

        stringValues = string_values;
        intValues = int_values;
        this.pair_separator = pair_separator;
        key_val_separator = kv_separator;
    }

    public MyBundleData(String string_values, String int_values) {

        this(string_values, int_values, ':', '=');
    }


    /**
     *
     * @param map 填充的map对象
     * @param values 字符形式数据，用 pair_separator 分割 KV 值，每个KV内，使用 key_val_separator 分割。
     * @param pair_separator
     * @param key_val_separator
     */
    private static void parse_to_str_map_helper(Map<String, String> map, String values,
                                                char pair_separator, char key_val_separator) {

        if (values == null || values.length() == 0) {
            return;
        }

        // Empty or null text leaves the map untouched. A piece lacking the key-value separator
        // throws IllegalArgumentException, and only the first separator splits, so "a=b=c" maps
        // "a" to "b=c".
        String[] str_parts = values.split(Pattern.quote(pair_separator + ""));
        for (String str : str_parts) {
            str = str.trim();
            int index = str.indexOf(key_val_separator);
            if (index < 0) {
                throw new IllegalArgumentException("KV separator not found, illegal character data = " + str);
            }
            String k = str.substring(0, index);
            String v = str.substring(index + 1);
            map.put(k, v);
        }
    }

    /**
     * True when k occurs in str starting at index. A k reaching past the end of str gives false
     * instead of an index error.
     */
    private static boolean compare(String k, CharSequence str, int index) {

        int len = k.length();
        int L = str.length();
        if (index + len <= L) {

            for (int i = 0; i < len; i++) {

                if (k.charAt(i) != str.charAt(index + i)) return false;
            }
            return true;
        }
        return false;
    }

    public static String getString(String[] parts, String k, String def_val) {

        if (parts != null) {

            int len = k.length();
            for (String s : parts) {
                s = s.trim();
                // Matches a piece only if it starts with k and the next character is '=', so k="a"
                // matches "a=1" but not "ab=1" or a bare "a". The first match wins, and '=' is
                // fixed here.
                if (compare(k, s, 0) && s.length() != len && s.charAt(len) == '=') {

                    return s.substring(len + 1);
                }
            }
            return def_val;
        }

        return def_val;
    }


    private Map<String, String> cache_str_map(String strs) {

        Map<String, String> c_map = new HashMap<String, String>();

        parse_to_str_map_helper(c_map, strs, pair_separator, key_val_separator);

        return c_map;
    }

    private Map<String, Integer> cache_int_map(String strs) {

        Map<String, String> m = cache_str_map(strs);

        Map<String, Integer> map = new HashMap<String, Integer>();

        for (String k : m.keySet()) {

            // A non-numeric value throws NumberFormatException before int_map is assigned, so the
            // next read parses again.
            map.put(k, Integer.valueOf(m.get(k)));
        }

        return map;
    }

    /**
     * 该方法进行缓存，再利用map进行求值
     *
     * @param k
     * @param def_val
     */
    @Override
    public String getString(String k, String def_val) {
        String v = null;//没有找到
        // An empty string yields an empty but non-null map, so parsing is not repeated. A null
        // string never builds one, and each read returns def_val.
        if (str_map != null) {
            v = str_map.get(k);
        } else {
            if (stringValues != null) {
                str_map = cache_str_map(stringValues);
                v = str_map.get(k);
            }
        }
        return v != null ? v : def_val;
    }

    @Override
    public Integer getInt(String k, Integer def_val) {
        Integer i = null;
        if (int_map != null) {
            i = int_map.get(k);
        } else {
            if (intValues != null) {
                int_map = cache_int_map(intValues);
                i = int_map.get(k);
            }
        }

        return i != null ? i : def_val;

    }

    public String getStringValues() {

        return stringValues;
    }


    public String getIntValues() {

        return intValues;
    }

    @Override
    public Set<String> getStringKeys() {
        // The result is the cached map's live key view, or a fresh empty set when there is no
        // string data.
        Set<String> set = null;

        if (str_map != null) {
            set = str_map.keySet();
        } else {
            if (stringValues == null) {
                set = new HashSet<String>();
            } else {
                str_map = cache_str_map(stringValues);
                set = str_map.keySet();
            }
        }

        return set;
    }

    @Override
    public Set<String> getIntKeys() {

        Set<String> set = null;

        if (int_map != null) {
            set = int_map.keySet();
        } else {
            if (intValues == null) {
                set = new HashSet<String>();
            } else {
                int_map = cache_int_map(intValues);
                set = int_map.keySet();
            }
        }
        return set;
    }
}

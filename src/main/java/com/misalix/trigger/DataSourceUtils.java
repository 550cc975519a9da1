/*
 * Static helpers the data sources build on. Lookups walk the sources in order and stop at the
 * first non-null value, then fall back to a default or, in the strict forms, throw. The parsers
 * turn separator-delimited text into string or integer maps, and merge copies several sources into
 * one MapBundle, with the earliest source winning.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

public class DataSourceUtils {

    private DataSourceUtils() {
    }

    public static String retS(Map<String, String> map, String k, String def_val) {

        // A key mapped to null and an absent key look the same: both yield def_val.
        String val = map.get(k);
        if (val == null) {
            val = def_val;
        }
        return val;
    }

    public static Integer retI(Map<String, Integer> map, String k, Integer def_val) {

        Integer val = map.get(k);
        if (val == null) {
            val = def_val;
        }
        return val;
    }


    /**
     * 从 dataSources 中寻找 k 对应的数据 ，返回第一个，如果搜遍所有的都没有找到，则使用 def_val
     *
     * @param k
     * @param def_val
     * @param dataSources
     * @return
     */
    public static String getString(String k, String def_val, DataSource... dataSources) {

        String v;

        for (DataSource ds : dataSources) {
            // Each source is asked with a null default, so null alone signals a miss. A source
            // holding the key wins even if a later one also has it.
            v = ds.getString(k, null);
            if (v != null) {
                return v;
            }
        }

        return def_val;
    }

    /**
     * 从 dataSources 中寻找 k 对应的数据 ，返回第一个，如果搜遍所有的都没有找到，则使用 def_val
     *
     * @param k
     * @param def_val
     * @param dataSources
     * @return
     */
    public static Integer getInt(String k, Integer def_val, DataSource... dataSources) {

        Integer v;

        for (DataSource ds : dataSources) {
            v = ds.getInt(k, null);
            if (v != null) {
                return v;
            }
        }

        return def_val;
    }


    public static String getString(String k, DataSource... dataSources) {

        String v = getString(k, null, dataSources);
        if (v == null) {
            throw new NoSuchElementException("not found string with key=" + k);
        }
        return v;
    }

    public static int getInt(String k, DataSource... dataSources) {

        Integer v = getInt(k, null, dataSources);
        if (v == null) {
            throw new NoSuchElementException("not found int with key=" + k);
        }
        return v;
    }

    /**
     * 获取数据并进行适当的变换，根据给定的后缀来产生新的范围的随机数
     *
     * @param defValue 默认值
     * @param suffix   后缀
     * @return
     */
    public static int getIntR(DataSource ds, String k, int defValue, String suffix) {

        // Example with suffix "Max": k=5 and kMax=9 give 5 + (int)(random*4), so 5 to 8. Without
        // kMax the value 5 is returned as is, and without k the result is defValue.
        Integer v = ds.getInt(k, null);

        if (v != null) {

            Integer v2 = ds.getInt(k + suffix, null);
            if (v2 == null) {
                defValue = v;
            } else defValue = v + (int) (Math.random() * (v2 - v));

        }
        return defValue;
    }

    public static StringBuilder string(StringBuilder sb, DataSource ds) {

        Set<String> set = ds.getStringKeys();
        for (String k : set) {
            // Strings come first as key="value", then integers as key=value, each followed by a
            // comma and a newline. Values are read back with the strict getters.
            sb.append(k).append('=').append('"').append(ds.getString(k)).append('"').append(',').append('\n');
        }
        for (String k : ds.getIntKeys()) {
            sb.append(k).append('=').append(ds.getInt(k)).append(',').append('\n');
        }
        return sb;
    }

    public static Map<String, String> parse_to_str_map_helper(Map<String, String> map, String values,
                                                       char pair_separator, char key_val_separator) {

        // Null or empty text returns null, not the passed map, so callers must check the result;
        // the int helper relies on this.
        if (values == null || values.length() == 0) {
            map = null;
        } else {
            if (map == null) {
                map = new HashMap<String, String>();
            }
            // The separator is quoted, so characters such as '|' or '.' split literally. split
            // drops trailing empty pieces, but an empty piece in the middle, as in "a=1::b=2", has
            // no '=' and throws.
            String[] str_parts = values.split(Pattern.quote(pair_separator + ""));
            for (String str : str_parts) {
                str = str.trim();
                // Only the first key-value separator splits, so "a=b=c" gives key "a" and value
                // "b=c". Only the whole pair is trimmed, so "a = 1" gives key "a " and value " 1".
                int index = str.indexOf(key_val_separator);
                if (index < 0) {
                    throw new IllegalArgumentException("KV separator not found, illegal character data = " + str);
                }
                String k = str.substring(0, index);
                String v = str.substring(index + 1);
                map.put(k, v);
            }
        }
        return map;
    }

    public static Map<String, Integer> parse_to_int_map_helper(Map<String, Integer> map, String values,
                                                        char pair_separator, char key_val_separator) {

        if (map == null) {
            map = new HashMap<String, Integer>();
        }

        Map<String, String> s_map = parse_to_str_map_helper(new HashMap<String, String>(),
                values, pair_separator, key_val_separator);

        // 空数据时 s_map 为 null
        if (s_map != null) {
            for (String k : s_map.keySet()) {
                // Integer.valueOf throws NumberFormatException on text such as " 1" or "x", and
                // entries converted so far stay in the map.
                Integer i = Integer.valueOf(s_map.get(k));
                map.put(k, i);
            }
        }
        return map;
    }


    /**
     * 合并多个DataSource的数据到map（MapBundle）中，优先级从前往后递减，即如果map中有同键的数据，则其他DataSource的忽略
     *
     * @param map   MapBundle,会向此bundle中写入数据
     * @param other 多个数据源
     * @return
     */
    public static DataSource merge(MapBundle map, DataSource... other) {

        // A null bundle is replaced by a new one. Entries already in the bundle outrank every
        // source, and among the sources the earliest holding a key wins: merging A{x="1"} then
        // B{x="2"} keeps "1".
        if (map == null) {
            map = new MapBundle();
        }
        Map<String, String> s_map = map.getStrMap();
        Map<String, Integer> i_map = map.getIntMap();
        for (DataSource ds : other) {

            Set<String> set = ds.getStringKeys();
            //put string data
            for (String k : set) {
                //忽略存在的key
                if (!s_map.containsKey(k)) {
                    s_map.put(k, ds.getString(k));
                }
            }
            //put int
            for (String k : ds.getIntKeys()) {
                if (!i_map.containsKey(k)) {
                    i_map.put(k, ds.getInt(k));
                }
            }
        }
        return map;
    }


}

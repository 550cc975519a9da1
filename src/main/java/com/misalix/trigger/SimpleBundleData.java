/*
 * Builds a MapBundle eagerly from the same kind of key-value text that MyBundleData parses lazily.
 * The private constructor leaves parse as the only way to get one.
 */
package com.misalix.trigger;

/**
 *
 * 注意， getString实现及数据来自 MapBundle
 * 新增的 parse 辅助方法，主要是用于将 指定格式的字符串数据解析为 MapBundle
 *
 */
public class SimpleBundleData extends MapBundle {

    private SimpleBundleData() {
    }

    public static SimpleBundleData parse(String stringValues, String intValues, char pair_sep, char kv_sep) {

        SimpleBundleData sbd = new SimpleBundleData();

        DataSourceUtils.parse_to_str_map_helper(sbd.getStrMap(), stringValues, pair_sep, kv_sep);
        // Bad text throws during parse, so no half-filled bundle is returned.
        DataSourceUtils.parse_to_int_map_helper(sbd.getIntMap(), intValues, pair_sep, kv_sep);

        return sbd;
    }

    public static SimpleBundleData parse(String stringValues, String intValues) {

        return parse(stringValues, intValues, ':', '=');
    }

}

/*
 * Declares write access for keyed string and int values; each setter returns a MapSetter so writes
 * can chain.
 */
package com.misalix.trigger;

/**
 * A data source that values can be written into.
 */
public interface MapSetter {

    MapSetter setString(String k, String v);

    MapSetter setInt(String k, Integer v);
}

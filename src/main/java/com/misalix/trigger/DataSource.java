/*
 * Declares read access to keyed string and int values, with separate getters and a separate key
 * set for each kind.
 */
package com.misalix.trigger;

import java.util.Set;

/**
 * A read-only set of string and int values by key. The defaulted getters return def_val for a
 * missing key; the strict ones throw.
 */
public interface DataSource {

    String getString(String k, String def_val);

    Integer getInt(String k, Integer def_val);

    String getString(String k);

    /**
     * The strict int getter returns a primitive, while the defaulted one returns Integer and so
     * can hand back a null default.
     */
    int getInt(String k);

    Set<String> getStringKeys();

    Set<String> getIntKeys();
}

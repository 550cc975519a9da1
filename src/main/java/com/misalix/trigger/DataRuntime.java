/*
 * Writes string and int values straight into the maps inherited from MapBundle and returns itself
 * so calls can chain; writing a key again replaces its earlier value.
 */
package com.misalix.trigger;

/**
 * The writable layer of a DataPocket: a MapBundle filled through MapSetter.
 */
public class DataRuntime extends MapBundle implements MapSetter {

    @Override
    public DataRuntime setString(String k, String v) {
        getStrMap().put(k, v);
        return this;
    }

    @Override
    public DataRuntime setInt(String k, Integer v) {
        getIntMap().put(k, v);
        return this;
    }
}

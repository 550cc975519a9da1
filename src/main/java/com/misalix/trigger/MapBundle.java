/*
 * A data source backed by two hash maps, one for strings and one for integers. Subclasses and
 * same-package helpers fill it through the protected map getters.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapBundle extends AbstractDataSource {

    private final Map<String, String> s_map = new HashMap<String, String>();
    private final Map<String, Integer> i_map = new HashMap<String, Integer>();

    protected Map<String, String> getStrMap() {

        return s_map;
    }

    protected Map<String, Integer> getIntMap() {

        return i_map;
    }

    @Override
    public String getString(String k, String def_val) {

        return DataSourceUtils.retS(s_map, k, def_val);
    }

    @Override
    public Integer getInt(String k, Integer def_val) {

        return DataSourceUtils.retI(i_map, k, def_val);
    }

    @Override
    public Set<String> getStringKeys() {

        // Returns the map's live key view, so later puts show up in it.
        return s_map.keySet();
    }

    @Override
    public Set<String> getIntKeys() {

        return i_map.keySet();
    }
}

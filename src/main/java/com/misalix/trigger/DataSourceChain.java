/*
 * Presents several sources as one, in constructor order. A lookup returns the first non-null value
 * found, and key listings are the union of every source's keys. An empty chain finds nothing, so
 * it falls back to the default.
 */
package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

/**
 * 将多个 DataSource 串连起来
 */
public class DataSourceChain extends AbstractDataSource {
    private DataSource[] dataSources;

    public DataSourceChain(DataSource... ds) {
        // The array is kept as passed, not copied.
        dataSources = ds;
    }

    @Override
    public String getString(String k, String def_val) {

        return DataSourceUtils.getString(k,def_val, dataSources);
    }

    @Override
    public Integer getInt(String k, Integer def_val) {

        return DataSourceUtils.getInt(k,def_val, dataSources);
    }

    @Override
    public Set<String> getStringKeys() {

        Set<String> set = new HashSet<String>();

        for (DataSource ds : dataSources) {

            set.addAll(ds.getStringKeys());
        }
        return set;
    }

    @Override
    public Set<String> getIntKeys() {

        Set<String> set = new HashSet<String>();

        for (DataSource ds : dataSources) {

            set.addAll(ds.getIntKeys());
        }

        return set;
    }
}

/*
 * Layers writable values over a read-only source. Setters store into a private runtime layer, and
 * reads ask the runtime first and then the config, so a written key masks the configured one
 * without changing the config. Key listings merge both layers into a fresh set.
 */
package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * DataPocket 可视为一个可写入数据源（MapSetter）,runtime中存放的是从 MapSetter 写入的数据
 * config 是原始数据源，读取时 runtime 优先于 config
 *
 */
public class DataPocket extends AbstractDataSource implements MapSetter {
    DataSource config;//配置
    DataRuntime runtime;//运行时

    public DataPocket(DataSource config) {
        this.config = config;
        runtime = new DataRuntime();
    }

    @Override
    public String getString(String k, String defval) {
        return DataSourceUtils.getString(k, defval, runtime, config);
    }

    @Override
    public Integer getInt(String k, Integer defval) {
        return DataSourceUtils.getInt(k, defval, runtime, config);
    }

    /**
     * Returns this pocket so setter calls can be chained; the config is never written.
     */
    @Override
    public DataPocket setString(String k, String v) {
        this.runtime.setString(k, v);
        return this;
    }

    @Override
    public DataPocket setInt(String k, Integer v) {
        this.runtime.setInt(k, v);
        return this;
    }

    @Override
    public Set<String> getStringKeys() {
        Set<String> set = new HashSet<String>();
        set.addAll(config.getStringKeys());
        set.addAll(runtime.getStringKeys());
        return set;
    }

    @Override
    public Set<String> getIntKeys() {
        Set<String> set = new HashSet<String>();
        set.addAll(config.getIntKeys());
        set.addAll(runtime.getIntKeys());
        return set;
    }
}

/*
 * Wraps another source and randomizes integer reads. When a key k also has a partner key k plus
 * the suffix ("2" by default), the value is drawn between the two; strings and key sets pass
 * through unchanged. Each read draws a new number.
 */
package com.misalix.trigger;

import java.util.Set;

/**
 * 随机整数一次性，getInt 会根据 min-max 返回一个随机数
 * 而 getString 保持不变
 */
public class DataRandomI implements DataSource {
    DataSource dataSource;
    String suffix ;//最大值键的后缀

    /**
     *
     * @param dataSource 绑定的数据源
     */
    public DataRandomI(DataSource dataSource,String suffix) {
        this.dataSource = dataSource;
        this.suffix = suffix ;
    }

    /**
     *
     * @param dataSource 绑定的数据源
     */
    public DataRandomI(DataSource dataSource) {
        this(dataSource,"2");
    }

    @Override
    public String getString(String k, String defval) {
        return dataSource.getString(k, defval);
    }

    @Override
    public Integer getInt(String k, Integer defValue) {
        // Example: k=10 and k2=20 give 10 + (int)(random*10), so 10 to 19. With no k2 the plain
        // value is returned, and with no k the caller's default.
        Integer v = dataSource.getInt(k, null);
        if (v != null) {
            Integer v2 = dataSource.getInt(k + suffix, null);
            if (v2 == null) {
                defValue = v;
            } else defValue = v + (int) (Math.random() * (v2 - v));
        }
        return defValue;
    }

    @Override
    public String getString(String k) {
        return dataSource.getString(k);
    }

    @Override
    public int getInt(String k) {
        // Unlike the two-argument form, a missing k is left to the wrapped source's strict getInt
        // to handle.
        int v = dataSource.getInt(k);
        Integer v2 = dataSource.getInt(k+suffix,null);
        if(v2 != null) v +=  (int)(Math.random()*(v2-v)) ;
        return v ;
    }

    @Override
    public Set<String> getStringKeys() {
        return dataSource.getStringKeys();
    }

    @Override
    public Set<String> getIntKeys() {
        return dataSource.getIntKeys();
    }

    public interface RandomKeys{
        String name(String k,int i);
    }
}

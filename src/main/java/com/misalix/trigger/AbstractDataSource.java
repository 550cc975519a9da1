/*
 * Turns the default-taking lookups into strict ones. Each strict getter asks its two-argument form
 * with a null default and throws NoSuchElementException when nothing comes back.
 */
package com.misalix.trigger;

import java.util.NoSuchElementException;

public abstract class AbstractDataSource implements DataSource {

    @Override
    public String getString(String k) {
        String v = getString(k, null);
        if (v == null) {
            throw new NoSuchElementException("no string found with key=" + k);
        }
        return v;
    }

    @Override
    public int getInt(String k) {
        Integer v = getInt(k, null);
        if (v == null) {
            throw new NoSuchElementException("no int found with key=" + k);
        }
        return v;
    }
}

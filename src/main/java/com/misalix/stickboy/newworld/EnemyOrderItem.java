/*
 * Holds one row of an enemy spawn table, with columns B to F mapped by @Column: spawn position,
 * spawn time in milliseconds, character key and bundle index. It builds the matching DataSource
 * and can spread the spawn point at random.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.smilerlee.util.lcsv.Column;

public class EnemyOrderItem {
    @Column(name = "B")
    int bornX;
    @Column(name = "C")
    int bornY;
    @Column(name = "D")
    int time;
    @Column(name = "E")
    String charKey;
    @Column(name = "F")
    int bundleIndex;

    public DataSource toDataSource() {
        CSV_center csv = PlatformDC.get().csv();
        CharacterData characterData = csv.getCharData(charKey);
        // A negative bundle index gives BundleData.EMPTY instead of a CSV lookup.
        BundleData dataBundle = bundleIndex < 0 ? BundleData.EMPTY : csv.getBundleData(bundleIndex);
        return new DataSource(characterData, dataBundle);
    }

    public int getBornX() {
        return bornX;
    }

    public int getBornY() {
        return bornY;
    }

    public float getBornX(DataSource ds) {
        float x = getBornX();
        int range = ds.getInt("bornX2", Integer.MIN_VALUE);
        if (range != Integer.MIN_VALUE) {
            // bornX2 is the half-width of a uniform spread, giving a value in [x - r, x + r); for
            // example, x 400 and r 50 give 350 to 450. Integer.MIN_VALUE means the key is missing.
            x = (float) (x + Math.random() * (range << 1) - range);
        }
        return x;
    }

    public float getBornY(DataSource ds) {
        float y = getBornY();
        int range = ds.getInt("bornY2", Integer.MIN_VALUE);
        if (range != Integer.MIN_VALUE) {
            // Same spread as getBornX, using bornY2.
            y = (float) (y + Math.random() * (range << 1) - range);
        }
        return y;
    }

    public long getBornTime() {
        return time;
    }

    public String getCharacterName() {
        return charKey;
    }

    public int getBundleIndex() {
        return bundleIndex;
    }
}

/*
 * Reads the game's CSV tables from the cs/ folder and holds them for lookup. Spine data,
 * characters and bullet configs are kept in maps under a string key, and the level and bundle
 * tables are kept as lists. loadCSVs must run before any getter; until then the list getters fail
 * and the map getters return null.
 */
package com.misalix.stickboy.data;

import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads the game's CSV data tables and gives access to them.
 */
public class CSV_center
{
    List<GlvObj>       glvObjs;
    List<BundleData>   bundleData;
    /**
     * TreeMaps keep their keys sorted, so getSpineDataList yields spine data in key order; when a
     * key repeats in a CSV, only the last row is kept.
     */
    Map<String, CharacterData> char_data     = new TreeMap<String, CharacterData>(); // 角色数据
    Map<String, SpineData>     spine_Data    = new TreeMap<String, SpineData>();
    Map<String, BulletConfig>   bulletConfigMap = new TreeMap<String, BulletConfig>();

    public BundleData getBundleData(int index)
    {
        return bundleData.get(index);
    }

    public CharacterData getCharData(String id)
    {
        return char_data.get(id);
    }
    public SpineData getSpineData(String key)
    {
        return spine_Data.get(key);
    }

    public Collection<SpineData> getSpineDataList()
    {
        return spine_Data.values();
    }

    /**
     * Levels are numbered from 1, so glv 1 reads index 0 and glv must lie in 1..getGlvLen().
     */
    public GlvObj getGlvObj(int glv)
    {
        return glvObjs.get(glv-1);
    }

    public int getGlvLen()
    {
        return glvObjs.size();
    }

    public BulletConfig getBulletConfig(String key)
    {
        return bulletConfigMap.get(key);
    }

    public void loadCSVs()
    {
        loadNewWorld();
    }

    void loadNewWorld()
    {
        String pref = "cs/";
        List<SpineData> list = Helper.loadCSV(SpineData.class, pref+"spinedata.csv");
        for (SpineData d : list)
        {
            // Each row is initialised before it is stored under the key it reports.
            d.init();
            spine_Data.put(d.key(), d);
        }
        List<CharacterData> list1 = Helper.loadCSV(CharacterData.class,
                pref+"character.csv");
        for(CharacterData d : list1)
        {
            char_data.put(d.id(), d);
        }

        List<BulletConfig> list2 = Helper.loadCSV(BulletConfig.class, pref + "bullet_component.csv");
        for(BulletConfig d : list2)
        {
            bulletConfigMap.put(d.getTag(), d);
        }

        glvObjs = Helper.loadCSV(GlvObj.class, pref + "Glv.csv");
        bundleData = Helper.loadCSV(BundleData.class, pref + "BundleData.csv");
    }

}

/*
 * Holds one row of the level table, filled from CSV columns named by letter. A row gives a level's
 * type, its local number, three star entries, the usable items and two key-value strings. Each
 * key-value string is parsed only on the first getInt or getString call, and the resulting map is
 * kept for later calls.
 */
package com.misalix.stickboy.data;

import com.misalix.stickboy.newworld.Levels;
import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

/**
 * 等级关卡信息类
 */
public class GlvObj
{
    public static enum LevelTypeName
    {
        /**
         * Each constant carries the matching Levels type code, which getType returns.
         */
        AIR(Levels.AIR), TOWER(Levels.TOWER), SUBMARINE(Levels.SUBMARINE), ROBOT(Levels.ROBOT), KONGFU(Levels.KONGFU), BOX(Levels.BOX);

        private int type;

        LevelTypeName(int type)
        {
            this.type = type;
        }

        public int getType()
        {
            return type;
        }
    }

    @Column(name = "B")  LevelTypeName typeName;   //关卡种类
    @Column(name = "C")  int    llv;            //关卡数
    @Column(name = "E")  String star1;          //星级1
    @Column(name = "F")  String star2;           //星级2
    @Column(name = "G")  String star3;           //星级3
    @Column(name = "D")  String used_items;     //可用道具
    @Column(name = "H")  String lv_ints;
    @Column(name = "I")  String lv_strings;
    Map<String,Integer> integerMap;
    Map<String,String> stringMap;

    public LevelTypeName getType()
    {
        return typeName;
    }

    public int getLlv()
    {
        return llv;
    }

    public String getItems()
    {
        return used_items;
    }

    /**
     * Always 3, matching the three star columns that getStarAt reads.
     */
    public int getStarNumber()
    {
        return 3;
    }

    /**
     * Valid indexes are 0 to 2; any other value throws IllegalArgumentException.
     */
    public String getStarAt(int idx)
    {
        switch (idx)
        {
        case 0:
            return star1;
        case 1:
            return star2;
        case 2:
            return star3;
        }
        throw new IllegalArgumentException("invalid star index="+idx);
    }

    public int getInt(String key, int def_val)
    {
        if(integerMap == null)
        {
            // An empty or missing string is not cached, so each call checks it again and returns
            // the default.
            if(lv_ints == null || lv_ints.length() == 0)
            {
                return def_val;
            }
            // Parsed once with ':' and '=' as separators, then reused; a key absent from the map
            // yields def_val, e.g. getInt("x", 5) gives 5 when x is not listed.
            integerMap = DataSourceUtils.parse_to_int_map_helper(null, lv_ints, // pref=null,
                    ':', '=');
        }
        Integer i = integerMap.get(key);
        if(i != null)
        {
            def_val = i;
        }
        return def_val;
    }

    public String getString(String key, String def_val)
    {
        if(stringMap == null)
        {
            if(lv_strings == null || lv_strings.length() == 0)
            {
                return def_val;
            }
            // Same lazy parse as getInt, kept in its own map for the string column.
            stringMap = DataSourceUtils.parse_to_str_map_helper(null, lv_strings, // pref=null,
                    ':', '=');
        }
        String s = stringMap.get(key);
        if(s != null)
        {
            def_val = s;
        }
        return def_val;
    }
}

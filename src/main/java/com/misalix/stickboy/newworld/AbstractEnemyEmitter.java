/*
 * Spawns a level's enemies in the order given by its CSV table. setup loads the rows and builds an
 * EnemyEmitter2 over them. After that, each tryAddEnemy call advances the emitter by dt; when the
 * emitter yields a row, the row is turned into a DataSource and handed to the subclass's
 * createEnemy along with a running count. setup must be called before any other method.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.Helper;

import java.util.List;

/**
 * 怪物发射管理器，内部使用 EnemyEmitter2 类管理怪物出现顺序等功能。
 * 子类实现模板方法 {@linkplain #createEnemy(com.misalix.stickboy.newworld.EnemyOrderItem, DataSource, int)
 * createEnemy} 以便创建关卡需要的怪物。
 * 调用 {@linkplain #tryAddEnemy(float) tryAddEnemy(dt)} 尝试出怪，需要出怪时返回非 null。
 */
public abstract class AbstractEnemyEmitter
{
    EnemyEmitter2       ee;
    /**
     * 这个glv仅用于出怪逻辑器区分关卡
     */
    protected int       glv;                  //关卡编号
    // 怪物列表
    List<EnemyOrderItem> list;
    int                 count = 0;

    public void setup(int glv, boolean loop)
    {
        int llv = glvToLocal(glv);
        // Builds the same path as makeLvCSV: "lv", the level type name and the level's local
        // offset, under cs/.
        String name = "lv"+glvToName(glv)+llv+".csv";
        List<EnemyOrderItem> list =
                Helper.loadCSV(EnemyOrderItem.class, "cs/"+name);
        setup(glv, loop, list);
    }

    public void setup(int glv, boolean loop, List<EnemyOrderItem> list)
    {
        this.glv = glv;
        this.list = list;
        // The emitter sees the rows only through the Array view, never through the list itself.
        this.ee = new EnemyEmitter2(new Array(), loop);
    }

    public int glv()
    {
        return glv;
    }

    public int glvToLocal(int glv)
    {
        return Levels.offset(glv);
    }

    String glvToName(int glv)
    {
        return Levels.levelTypeToName(Levels.type(glv));
    }

    public boolean isLoop()
    {
        return ee.loop;
    }

    public boolean hasEnemy()
    {
        return ee.hasEnemy();
    }

    public int getAddedEnemyNumber()
    {
        return count;
    }

    public int getTotalEnemyNumber()
    {
        // Counts the same rows as the Array view, e.g. a 6-row list gives 5.
        return list.size() - 1;
    }

    public ComponentActor tryAddEnemy(float dt)
    {
        EnemyOrderItem e = ee.update(dt);
        return e == null ? null : addEnemy(e);
    }

    protected ComponentActor addEnemy(EnemyOrderItem e)
    {
        DataSource ds = e.toDataSource();
        // count is passed before it increments, so the first enemy gets 0 and the second gets 1.
        return createEnemy(e, ds, count++);
    }

    /**
     * 子类必须实现该方法，按 csv 中指定的怪物类型创建实例。
     */
    protected abstract ComponentActor createEnemy(EnemyOrderItem item,
            DataSource ds, int enemy_count);

    // skips the first row of the list
    class Array implements SimpleList<EnemyOrderItem>
    {
        @Override
        public int size()
        {
            // Reads the current list field on each call, so a later setup changes what the emitter
            // sees; index 0 here maps to list row 1.
            return list != null ? list.size() - 1 : 0;
        }
        @Override
        public EnemyOrderItem get(int index)
        {
            return list.get(index + 1);
        }

    }
    
    public static String makeLvCSV(int glv)
    {
        return "cs/lv"+Levels.levelTypeToName(Levels.type(glv))+
                        Levels.offset(glv) + ".csv";
    }
}

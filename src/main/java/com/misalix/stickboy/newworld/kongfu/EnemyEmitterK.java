/*
 * Builds the enemies of the kung fu stage by turning a data row's one-letter type into a set of
 * behaviours on a new actor. The two setup overloads pass the level number to the base emitter,
 * once with and once without an explicit order list. They also derive the endless flag from that
 * number through Levels. The base class then calls createEnemy for each spawn.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterK extends AbstractEnemyEmitter {

    public void setup(int glv)
    {
        super.setup(glv, Levels.isEndlessLv(glv));
    }

    public void setup(int glv, List<EnemyOrderItem> list){
        super.setup(glv, Levels.isEndlessLv(glv), list);
    }

    static final String[] skins = {
            "bang",
            "fuzi",
            "guan",
            "kandao",
            "sdao"
    };

    /**
     * MathUtils.random(int, int) includes both ends, so the index runs from 0 to 4 and each of the
     * five skins is equally likely.
     */
    static String randomSkin()
    {
        return skins[MathUtils.random(0, skins.length-1)];
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem bornItem, DataSource ds, int index) {
        // The actor is positioned before the type is checked, so a bad type throws with the actor
        // already built but never returned.
        EnemyBehavior e = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = e.getActor();
        actor.setPosition(bornItem.getBornX(), bornItem.getBornY());
        String type = ds.getString("type", "");
        // The type must be exactly one character: "" or "ss" both throw, with the offending text
        // in the message.
        if(type.length()!=1) throw new IllegalArgumentException("bad enemy type = " + type);
        char ch = type.charAt(0);
        // Matching is case-sensitive, so 's' and 'S' build different enemies. 's', 'a' and 'g'
        // give a plain fight behaviour, while 'T' and 'B' push a weapon behaviour on top of it.
        // 'S', 'G' and 'A' fight with a randomly skinned weapon.
        switch (ch)
        {
            case 's':
                e.setBC(e.makeFight());
                break;

            case 'r':   //  进入画面的角色
                e.setBC(e.makeRushInScreen());
                break;

            case 'S': // 武器打仗的小兵，能移动
                e.setBC(e.makeBattle(randomSkin()));
                break;

            case 'G':   //  跑来跑去做武器动作的战士
                e.setBC(e.makeBattle(randomSkin()));
                break;

            case 'A':
                e.setBC(e.makeBattle(randomSkin()));
                break;

            case 'j':   //  跳过来的农夫
                // A coin flip picks one of the two variants makeJ offers.
                e.setBC(e.makeJ(MathUtils.randomBoolean()));
                break;

            case 'T':   //  原地移动，战斗，持武器
                e.setBC(e.makeFight());
                e.pushBC(e.makeWeapon1(randomSkin()));
                break;

            case 'a':
                e.setBC(e.makeFight());
                break;

            case 'B':
                e.setBC(e.makeFight());
                e.pushBC(e.makeWeapon1(randomSkin()));
                break;

            case 'g':
                e.setBC(e.makeFight());
                break;

            default:
                throw new IllegalArgumentException("invalid enemy type");
        }
        return actor;
    }
}

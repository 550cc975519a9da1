/*
 * Spawns enemies from order items for one level. Each created actor is placed at its item's birth
 * point and is given a behavior root chosen by the character id in its data source.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterA extends AbstractEnemyEmitter {

    /**
     * Works out the endless flag from the level number, so callers pass only glv.
     */
    void setup(int glv) {
        setup(glv, Levels.isEndlessLv(glv));
    }

    public void setup(int glv, List<EnemyOrderItem> list) {
        super.setup(glv, Levels.isEndlessLv(glv), list);
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem bornItem, DataSource data, int enemy_count) {
        
        // The behavior is set up for the emitter's current level first; the actor it owns is what
        // gets positioned and returned.
        final EnemyBehavior e = new EnemyBehavior(data).setup(glv());
        final ComponentActor a = e.getActor();
        
        a.setPosition(bornItem.getBornX(), bornItem.getBornY());
        CharacterData characterData = data.getCharacterData();
        String id = characterData.id();
        // An id matching none of the four branches gets no root from this method.
        if (id.equals("eAirAssault")) {
            e.setRoot(e.makeFall());
        } else if (id.equals("eAirTank")) {
            e.setRoot(e.makeTank2());
        } else if (id.equals("eAirBomber")) {
            e.setRoot(e.makeBomber());
        } else if(id.equals("eAirParachute")) {
            // Any nonzero shoot value makes a shooting parachute; with the fallback 0 passed here,
            // 0 means it does not shoot.
            boolean shoot = data.getInt("shoot", 0) != 0;
            e.setRoot(e.make_parachute(shoot));
        }
        return a;
    }
}

/*
 * Creates the submarine level's enemies: each order item gets a new EnemyBehavior whose actor is
 * placed at the item's birth point, mirrored when it starts on the right, and given one of two
 * behavior trees by character id.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;

import java.util.List;

public class EnemyEmitterS extends AbstractEnemyEmitter {

    EnemyEmitterS() {
    }

    void setup(int glv) {
        super.setup(glv, true);
    }

    void setup(int glv, List<EnemyOrderItem> list) {
        super.setup(glv, true, list);
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem bornItem, DataSource ds, int index) {
        EnemyBehavior eb = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = eb.getActor();
        actor.setPosition(bornItem.getBornX(), bornItem.getBornY(ds));
        // Actors born right of x = 400 are mirrored, so x 401 flips and x 400 does not; the render
        // component must be a SkeletonComponent or the cast fails.
        if (actor.getX() > 400) {
            SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            skeletonComponent.getSkeleton().setFlipX(true);
        }

        // Only this character id gets buildItem; every other id, including unknown ones, gets buildShooter.
        if (ds.getCharacterData().id().equals("eSubDaojuqianting")) {
            eb.setRoot(eb.buildItem());
        } else {
            eb.setRoot(eb.buildShooter());
        }
        return actor;
    }

}

/*
 * Builds tower-mode enemies for the AbstractEnemyEmitter base. The setup overloads pass the level
 * number on to the base setup. For each order item, createEnemy wraps a new EnemyBehavior around
 * the data source, places the actor at the item's birth point and mirrors it when it is on the
 * right. It then picks the behavior tree from the character id.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterT extends AbstractEnemyEmitter {

    public EnemyEmitterT() {}

    public void setup(int glv) {
        setup(glv, false);
    }

    /**
     * The second argument is worked out from the level number through Levels.isEndlessLv instead
     * of being passed in by the caller.
     */
    public void setup(int glv, List<EnemyOrderItem> list) {
        setup(glv, Levels.isEndlessLv(glv), list);
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem enemyOrder, DataSource ds, int index) {
        EnemyBehavior eb = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = eb.getActor();

        actor.setPosition(enemyOrder.getBornX(), enemyOrder.getBornY(ds));

        // Only an x strictly above 400 flips the skeleton: an actor born at 450 is mirrored, one
        // born at 400 is not. The render component must be a SkeletonComponent, or the cast
        // throws.
        if (actor.getX() > 400) {
            SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            skeletonComponent.getSkeleton().setFlipX(true);
        }

        // The id must be non-null, because equals is called on it; matching is exact and
        // case-sensitive.
        String id = ds.getCharacterData().id();
        if (id.equals("eTowerAssault")) {
            eb.setRoot(eb.buildAssault(eb));
        }
        else if (id.equals("eTowerParachute")) {
            eb.setRoot(eb.buildParachute(eb));
        }
        else if (id.equals("eTowerBomber")) {
            eb.setRoot(eb.buildBomber(eb));
        }
        else if (id.equals("eTowerTank")) {
            eb.setRoot(eb.buildTank(eb));
        } else if (id.equals("eTowerAircraft")) {
            eb.setRoot(eb.buildAircraft(eb));
        } else if (id.equals("eTowerGiant")) {
            eb.setRoot(eb.buildGiant(eb));
        } else {
            // By this point the actor has already been built and positioned, but an unknown id
            // still ends creation here and nothing is returned.
            throw new IllegalArgumentException("bad char id=" + id);
        }

        return actor;
    }
}

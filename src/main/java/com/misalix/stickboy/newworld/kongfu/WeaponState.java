/*
 * Chooses the player's next attack animation key. When a weapon is attached, it scans up to 400
 * units in the facing direction for the nearest thrown enemy weapon and the nearest non-floating
 * enemy, then picks "attackW" or "throw". Without a weapon it defers to the player's
 * randomAttackKey. attackCount rises through addAttackCount and is reset by init or clear, and it
 * allows "attackW" against an enemy only while it stays below attackThreshold.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

public class WeaponState {
    int attackCount = 0;
    /**
     * With a threshold of 1, a single counted attack makes every later decision with an enemy in
     * range a throw until the count is reset.
     */
    final int attackThreshold = 1;

    public WeaponState(){
    }

    public WeaponState init(){
        attackCount = 0;
        return this;
    }

    public void clear(){
        attackCount = 0;
    }

    /**
     * Passes the key from decide_attack_action_ through the player's spine data before returning
     * it.
     */
    String decide_attack_action(PlaygroundKongfu pg,
                                SkeletonComponent sc){
        String ak = decide_attack_action_(pg,  sc);
        return pg.playerBehavior.getSpineData().s(ak);
    }

    String decide_attack_action_(PlaygroundKongfu pg,
                                SkeletonComponent sc){
        PlayerBehavior pb = pg.playerBehavior;
        String attackKey;
        Slot ws = pb.try_get_weapon_slot();
        // A weapon counts only when the slot exists and holds an attachment.
        boolean weapon = !(ws == null || ws.getAttachment() == null);
        if (weapon) {
            Skeleton skeleton = sc.getSkeleton();
            ComponentActor actor = sc.getActor();
            boolean faceLeft = skeleton.getFlipX();
            Array<ComponentActor> throwObjects =
                    pg.enemy_throw_weapons;
            Array<EnemyBehavior> enemies =
                    pg.enemies;

            ComponentActor nearest_weapon = null;
            EnemyBehavior nearest_enemy = null;

            float x0 = actor.getX();
            // search range on each side of the player
            float bx0 = x0 - 400;
            float bx1 = x0 + 400;
            // Facing left, candidates lie in [x0 - 400, x0) and the nearest one has the largest x;
            // facing right mirrors this with (x0, x0 + 400] and the smallest x.
            if(faceLeft){
                for (int i = throwObjects.size; i > 0; ) {
                    ComponentActor bo = throwObjects.get(--i);
                    float x = bo.getX();
                    if(x >= x0) continue;
                    if(x < bx0) continue;
                    if (nearest_weapon == null) {
                        nearest_weapon = bo;
                    } else {
                        float xa = nearest_weapon.getX();
                        if (x > xa) {
                            nearest_weapon = bo;
                        }
                    }
                }

                // Counting down lets removeIndex drop enemies whose actor is gone without skipping
                // an element; floaters are skipped but stay in the list.
                for (int i = enemies.size; i > 0; ) {
                    EnemyBehavior eb = enemies.get(--i);
                    ComponentActor eactor = eb.getActor();
                    if(eactor == null) {
                        enemies.removeIndex(i);
                        continue;
                    }
                    float x = eactor.getX();
                    if(eb.isFloater()) continue;
                    if(x >= x0) continue;
                    if(x < bx0) continue;
                    if (nearest_enemy == null) {
                        nearest_enemy = eb;
                    } else {
                        float xa = nearest_enemy.getActor().getX();
                        if (x > xa) {
                            nearest_enemy = eb;
                        }
                    }
                }
            }else{

                for (int i = throwObjects.size; i > 0; ) {
                    ComponentActor bo = throwObjects.get(--i);
                    float x = bo.getX();
                    if(x <= x0) continue;
                    if(x > bx1) continue;
                    if (nearest_weapon == null) {
                        nearest_weapon = bo;
                    } else {
                        float xa = nearest_weapon.getX();
                        if (x < xa) {
                            nearest_weapon = bo;
                        }
                    }
                }

                for (int i = enemies.size; i > 0; ) {
                    EnemyBehavior eb = enemies.get(--i);
                    ComponentActor eactor = eb.getActor();
                    if(eactor == null) {
                        enemies.removeIndex(i);
                        continue;
                    }
                    float x = eactor.getX();
                    if(eb.isFloater()) continue;
                    if(x <= x0) continue;
                    if(x > bx1) continue;
                    if (nearest_enemy == null) {
                        nearest_enemy = eb;
                    } else {
                        float xa = nearest_enemy.getActor().getX();
                        if (x < xa) {
                            nearest_enemy = eb;
                        }
                    }
                }
            }
            // With no enemy in range, attackW is chosen unless a thrown weapon was found, in which
            // case the key is throw.
            if(nearest_enemy == null){
                if(nearest_weapon == null){
                    attackKey = "attackW";
                }else{
                    attackKey = "throw";
                }
            }else{
                ComponentActor enemyA = nearest_enemy.getActor();
                float enemyX = enemyA.getX();
                // Melee is considered only while attackCount is below the threshold and no thrown
                // weapon is at least as close as the enemy. In that case an enemy within 160 gets
                // attackW and a farther one gets throw. Example at x0 500 facing right with an
                // enemy at 600: no weapon, or a weapon at 700, gives attackW. A weapon at 550 or
                // 600 gives throw, and so does an enemy at 700.
                if(attackCount < attackThreshold &&
                        (nearest_weapon == null ||
                                !(Math.abs(nearest_weapon.getX() - x0) <= Math.abs(enemyX - x0)))){
                    if( Math.abs(enemyX - x0) <= 160){
                        attackKey = "attackW";
                    }else {
                        attackKey = "throw";
                    }
                }else{
                    attackKey = "throw";
                }
            }
        } else {
            attackKey = pb.randomAttackKey();
        }
        return attackKey;
    }

    /**
     * Raising the count to the threshold switches later decisions with an enemy in range to throw.
     */
    void addAttackCount(){
        ++attackCount;
    }
}

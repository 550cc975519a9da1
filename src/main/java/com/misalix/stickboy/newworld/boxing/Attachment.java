/*
 * Defines the data attached to trap and weapon bodies so collision code can tell them apart by
 * type and read their power. A weapon is held through a joint whose first body is the hand and
 * whose user data is the holding human. Breaking the joint lets the weapon collide again, pushes
 * it away from the holder's body0, removes the joint and remembers the holder as the last owner.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

public class Attachment {

    /**
     * A trap body's attachment, carrying only a fixed power and the trap type.
     */
    static class TrapAttachment implements BodyAttachment {

        int power;

        public TrapAttachment(int power){

            this.power = power;
        }

        public int getPower(){
            return power;
        }

        @Override
        public short type() {
            return BodyID.TYPE_TRAP;
        }
    }

    /**
     * 武器附件：通过joint绑定在手上
     *
     *  = [Break]解除绑定：恢复碰撞分组，给武器施加一个远离body0的冲量，再移除joint
     */
    static class WeaponAttachment implements BodyAttachment {
        /**
         * Null while the weapon is loose; otherwise body A is the holding hand.
         */
        Joint joint;
        final Body self;
        int power;
        String name;

        WeaponAttachment(Body self){
            this.self = self;
        }

        public Body getOwner(){
            return joint != null ? joint.getBodyA() : null;
        }

        public Body getSelfBody(){
            return self;
        }

        /**
         * Relies on the joint's user data being the holding StickHuman, so the cast fails if it
         * holds anything else.
         */
        public StickHuman getHuman(){
            return joint == null ? null : (StickHuman)joint.getUserData();
        }

        WeaponAttachment setPower(int power){
            this.power = power;

            return this;
        }

        public int getPower() {
            return power;
        }

        public StickHuman getLastOwner(){
            return lastOwner;
        }

        public void removeLastOwner(){
            lastOwner = null;
        }

        /**
         * Set only by breakJoint and cleared only by removeLastOwner, so it survives after the
         * joint is gone.
         */
        StickHuman lastOwner = null;

        @Override
        public short type() {
            return BodyID.TYPE_WEAPON;
        }

        public WeaponAttachment breakJoint(){

            // With no joint, the call does nothing and returns the same object.
            if(joint != null) {
                Body hand = joint.getBodyA();
                World world = hand.getWorld();

                Array<Fixture> fixtureList = self.getFixtureList();
                for(Fixture f : fixtureList){
                    Filter filter = f.getFilterData();
                    // Group index 0 drops the shared group, so in Box2D collisions fall back to
                    // category and mask bits and the weapon can hit its former holder.
                    filter.groupIndex = 0;
                    f.setFilterData(filter);
                }

                // The hand's user data must be a StickAttachment that leads to a human with a
                // body0 part.
                StickHuman.StickAttachment ss = (StickHuman.StickAttachment) hand.getUserData();

                StickHuman human = ss.getStickman();
                Body body0 = human.getBody("body0");

                Vector2 body0Pos = body0.getPosition();
                Vector2 pos = self.getPosition();
                // The push points from body0 to the weapon, with a size equal to the weapon's
                // rotational inertia.
                pos.sub(body0Pos).nor().scl(self.getInertia());
                float xx = pos.x;
                float yy = pos.y;
                Vector2 p = self.getWorldCenter();
                self.applyLinearImpulse(xx, yy, p.x, p.y, true);
                // Box2D forbids destroying joints during a world step, so this must run outside
                // the step.
                world.destroyJoint(joint);
                joint = null;
                lastOwner = human;
            }
            return this;
        }
    }
}

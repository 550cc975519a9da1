/*
 * Hit-point part stored on an actor under the tag "hp". addHP is the entry point for changes.
 * Healing is capped at max, and damage is blocked by a Shield buf or cut by a Defence buf. After
 * damage, a hurt or die event is fired on the actor. The init methods reset a reused instance and
 * return it for chaining.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class Health extends PartComponent {
    public static final String TAG = "hp";
    int max = 1;
    int hp;

    public Health() {
        setTag(TAG);
    }

    /**
     * Starts at full health, with hp equal to max.
     */
    public Health init(int hp) {
        this.max = hp;
        this.hp = hp;
        return this;
    }

    public Health init(int hp, int max) {
        this.hp = hp;
        this.max = max;
        return this;
    }

    public Health(int hp) {
        this(hp, hp);
    }

    public Health(int hp, int max) {
        this.hp = hp;
        this.max = max;
        setTag(TAG);
    }

    public boolean isAlive() {
        return hp > 0;
    }

    public int getHp() {
        return hp;
    }

    public int getMax() {
        return max;
    }

    public float getPercent() {
        // Fraction of max, so 30 of 120 gives 0.25. A part made with no arguments has max 1, so
        // this gives 0.
        return (float) hp / max;
    }

    // return true if the actor died from this change
    public boolean addHP(int power) {
        // A dead actor ignores every change, so the die event fires once. A power of 0 does
        // nothing.
        boolean result = false;
        if (isAlive()) {
            if (power > 0) result = add(power);
            else if (power < 0) result = dec(power);
        }
        return result;
    }

    /**
     * Sets hp directly, with no cap, no event and no shield check. The revive code uses it to
     * refill a dead actor to max.
     */
    public void setHP_unsafe(int hp) {
        this.hp = hp;
    }

    private boolean add(int val) {
        // Heals up to max. It always reports false, because healing cannot kill.
        this.hp = Math.min(max, hp + val);
        getActor().event((short) 3, StickEvent.E_on_add_hp, null);
        return false;
    }

    // return true if the Bufer contains a Shield Buf
    public boolean testShield() {
        boolean result = false;
        ComponentActor actor = getActor();
        if (actor != null) {
            BufList bl = actor.getComponentByType(BufList.class);
            if (bl != null) {
                if (bl.getBufByType(Buf.Shield.class) != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * power is negative here. A Shield buf cancels the damage entirely.
     */
    private boolean dec(int power) {
        boolean result = false;
        ComponentActor actor = getActor();
        BufList bl = actor.getComponentByType(BufList.class);
        if (bl != null) {
            if (bl.getBufByType(Buf.Shield.class) != null) {
                return result;
            }
            Buf.Defence defence = bl.getBufByType(Buf.Defence.class);
            if (defence != null) {
                // Defence cuts damage by its percentage, using integer maths that truncates toward
                // zero. Power -10 with defence 30 gives 30 * -10 / 100 = -3, so power becomes -7.
                // A defence of 100 or more leaves power at 0 or above, and no damage is done.
                power -= defence.getValueAt(0) * power / 100;
            }
            if (power >= 0) {
                return result;
            }
        }
        // hp can drop below zero, and isAlive only tests hp > 0.
        this.hp += power;
        if (isAlive()) {
            actor.event((short) 3, StickEvent.E_on_hurt, null);
        } else {
            actor.event((short) 3, StickEvent.E_on_die, null);
            result = true;
        }
        return result;
    }

    @Override
    public void reset() {
        super.reset();
        // Returns to the no-argument state, max 1 and hp 0, so a pooled instance starts fresh.
        hp = 0;
        max = 1;
    }
}

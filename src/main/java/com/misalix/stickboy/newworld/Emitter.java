/*
 * Holds the settings for a bullet emitter (offset from its owner, firing interval, power, speed
 * and bullet type), with setters that return this so calls can be chained.
 */
package com.misalix.stickboy.newworld;

public class Emitter {
    /**
     * Same values as Const.BULLET_TYPE_PLAYER and BULLET_TYPE_ENEMY (1 and 2).
     */
    public static final int BULLET_PLAYER = 1;
    public static final int BULLET_ENEMY = 2;
    public int offsetX;
    public int offsetY;
    public int power;
    public int speed;
    int interval;
    private int bulletType;

    public Emitter setOffset(int offX, int offY) {
        this.offsetX = offX;
        this.offsetY = offY;
        return this;
    }

    public Emitter setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public Emitter setBulletType(int type) {
        this.bulletType = type;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getInterval() {
        return interval;
    }
}

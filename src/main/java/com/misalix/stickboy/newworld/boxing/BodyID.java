/*
 * Keeps two separate id sets, body types and body parts, whose values overlap, so each value is
 * only read against its own set.
 */
package com.misalix.stickboy.newworld.boxing;

/**
 * 刚体类型与部位的id
 */
public class BodyID {

    public static final short TYPE_GROUND = 1;
    public static final short TYPE_PLAYER = 2;
    public static final short TYPE_ENEMY = 3;
    public static final short TYPE_TRAP = 4;
    public static final short TYPE_WEAPON = 5;

    public static final short BODY_HEAD = 1;
    public static final short BODY_HAND = 2;
    public static final short BODY_FOOT = 3;
    public static final short BODY_OTHER = 4;

    /**
     * Only player and enemy types count as endpoints.
     */
    public static boolean isEndpoint(short type){
        return type == TYPE_PLAYER || type == TYPE_ENEMY;
    }
}

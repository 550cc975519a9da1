/*
 * Spine animation names as string constants; the private constructor keeps the class from being
 * instantiated.
 */
package com.misalix.stickboy.newworld;

public class SpineAnimation {
    public static final String MOVE = "move";
    public static final String IDLE = "idle";
    public static final String ATTACK = "attack";
    public static final String HIT = "hited";
    public static final String DIE = "die";
    public static final String SHOOT = "shoot";
    public static final String FALL = "fall";

    private SpineAnimation(){
    }
}

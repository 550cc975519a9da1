/*
 * Integer channel ids used with the Hub, and Message, the payload passed on them. Every id is
 * distinct, so each channel stands for one kind of event. In Revive, UPDATE_HP_f carries its value
 * in the float field f.
 */
package com.misalix.stickboy.newworld;

import net.misalix.hub.Hub;

// 容器, 用于存储消息通道值
public class MessageChannels {
    /**
     * Holds only static constants and is never instantiated.
     */
    private MessageChannels() {}

    public static final int UPDATE_COIN_i2 = 1;
    public static final int UPDATE_HP_f = 2;
    public static final int UPDATE_HP_BOSS_f = 3;
    public static final int UPDATE_SCORE_i = 4;
    public static final int BUF_ORDER_i = 5;
    public static final int E_HURT = 6;
    public static final int E_DIE = 7;
    public static final int UI_PAUSE = 8;
    public static final int UI_RESUME = 9;

    public static final int PRESS_FIRE = 10;
    public static final int RELEASE_FIRE = 11;
    public static final int PRESS_LEFT = 12;
    public static final int PRESS_RIGHT = 13;
    public static final int RELEASE_DIRECTION = 14;
    public static final int RELEASE_LEFT = 15;
    public static final int RELEASE_RIGHT = 16;

    public static final int UPDATE_TIME_f = 20;

    public static final int ENEMY_DEAD_obj_enemy_ = 42;
    public static final int PLAYER_DEAD_ = 43;

    public static final int PERCENT_f_1 = 100;

    public static final int UPDATE_BAR_STAR_i = 120;
    public static final int UPDATE_HEAD_VALUE_s = 121;

    public static final int LEVEL_REVIVE = 51;

    public static final int WIN = 50;

    public static final int ATTACK_PLAYER_i = 40;
    public static final int ATTACK_ENEMY_i = 41;
    public static final int ROBOT_LIFT_PLAYER = 61;
    public static final int UPDATE_BUF_NUMBER = 160;
    public static final int BUF_SWITCH_i = 131;
    public static final int BUF_ICE_END = 132;
    public static final int BUF_STIMULANT_END = 133;

    public static final int SUB_BULLET_N_i = 110;
    public static final int SUB_BULLET_RED = 111;

    public static final int ROBOT_FIRE_PLAYER = 60;
    public static final int ROBOT_LIFT_SHOCK_PLAYER = 62;
    public static final int ROBOT_BODY_COLLISION = 63;

    public static final int TIMEOUT = 30;

    public static final int GET_PAUSE_PARAMETER = 150;

    /**
     * Mutable payload with two ints, two floats, two longs, a string, an object and a reply
     * listener. Revive takes a shared instance from the screen and sets only f, so a receiver
     * should read just the fields its channel uses.
     */
    public static class Message {
        public int i2;
        public int i;
        public float f2;
        public float f;
        public String s;
        public Object object;
        public Hub.Listener<Message> receiver;

        // payload
        public long l;
        public long l2;

        /**
         * Clears every field except l and l2, and returns this for chaining, as in
         * message.reset().i = 5.
         */
        public Message reset() {
            i2 = 0; i = 0;
            f2 = 0; f = 0;
            s = null;
            object = null;
            receiver = null;
            return this;
        }

        @Override
        public String toString() {
            // The debug text shows only the int and float fields.
            return "int["+ i + ", " + i2 + "], " + "float["+ f + ", " + f2 + "]";
        }
    }
}

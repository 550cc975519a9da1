/*
 * Holds static gameplay constants and lookup tables: floor heights per mode, the six buff ids,
 * buff cooling and persistent times, stimulant factors and bomb power by level type, and shared UI
 * positions and colours. BUF_ID_0 is 0, so a buff id is used directly as its index into the buff
 * tables.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.TimeZone;

public class Const {
    public static final int TOWER_FLOOR = 100;
    public static final int AIR_FLOOR = 110;
    public static final int ROBOT_FLOOR = 120;
    public static final int KONGFU_FLOOR = 120;
    public static final int KONGFU_PLAYER_ATTACK_RADIUS = 70;
    public static final int KONGFU_RUSHER_ATTACK_INTERVAL = 1500;
    public static final int KONGFU_TIEGOU_ATTACK_INTERVAL = 2000;
    /**
     * 坦克车
     */
    public static final int TANK_DEGREE_START = 0;
    /**
     * The tank angle runs from 0 to 40.
     */
    public static final int TANK_DEGREE_END = TANK_DEGREE_START + 40;
    public static final int SUBMARINE_WATER_Y = 360;

    /**
     * Offset added to a buff id to get its table index; since it is 0, ids and indexes are the
     * same.
     */
    public static final int BUF_ID_0 = 0;
    // 6 个buf Id:
    public static final int BUF_ID_BOMB = 0;
    public static final int BUF_ID_ICE = 1;
    public static final int BUF_ID_HEAL = 2;
    public static final int BUF_ID_SHIELD = 3;
    public static final int BUF_ID_STIMULANT = 4;
    public static final int BUF_ID_PORTAL = 5;
    public static final int BUF_ID_end = BUF_ID_PORTAL;
    /**
     * Six buffs, ids 0 to 5.
     */
    public static final int BUF_NUM = BUF_ID_end + 1;//0,1,2,3,4,5
    public static final int ENDLESS_LOCK_STARS = 50;
    public static final String ENDLESS_SCORE = "eScore";
    public static final int BULLET_TYPE_PLAYER = 1;
    public static final int BULLET_TYPE_ENEMY = 2;

    public static final short BTN_X_X = 646;
    public static final short BTN_X_Y = 405;
    public static final short BUF_Y = 40;
    public static final short BUF_DX = 80;
    public static final short LINE_0_X0 = 50;
    public static final short LINE_0_X1 = 750;
    public static final short LINE_0_Y = 440;
    /**
     * A single shared mutable vector; any change to it is seen by every user.
     */
    final static public Vector2 v0 = new Vector2();
    final static public Color mask_color = new Color(0.1f, 0.1f, 0.1f, 0.65f);
    final static public Color coin_color = new Color(1f, 0xfd / 255f, 207 / 255f, 1f);
    final static public Color color0 = new Color(169 / 255f, 106 / 255f, 44 / 255f, 1f);


    /**
     * All buff tables are ordered by buff id; for example index 3 is Shield in each of them.
     */
    private static final String[] BUF_NAME = {"Bomb", "Ice", "Heal", "Shield", "Stimulant", "Portal",};
    /**
     * Endless levels use much shorter cooldowns, for example Heal is 30 here against 90 in the
     * normal table.
     */
    private static final float[] coolingTime_endless = {2, 12, 30, 10, 8, 3};
    private static final float[] coolingTime = {15, 30, 90, 35, 35, 15};
    /**
     * Bomb, Heal and Portal have a persistent time of 0.
     */
    private static final float[] persistentTime = {0, 8, 0, 8, 5, 0,};
    /**
     * Indexed by Levels.type, not by buff id, so it needs an entry for every level type.
     */
    private static final float[] STIMULANT_SPEED = {1.5f, 1f, 1.5f, 1.2f,
            1.2f, 1.2f, };
    private static final float[] STIMULANT_POWER = {2, 2, 2, 2, 2, 2, };

    /**
     * Returns null for an id outside 0 to 5.
     */
    public static String buf_id_to_name(int buf_id) {
        return (buf_id >= BUF_ID_BOMB && buf_id <= BUF_ID_PORTAL) ? BUF_NAME[buf_id
                + BUF_ID_0]
                : null;
    }

    /**
     * Returns -1 for an id outside 0 to 5.
     */
    public static int buf_id_to_index(int buf_id) {
        return (buf_id >= BUF_ID_BOMB && buf_id <= BUF_ID_PORTAL) ? buf_id
                + BUF_ID_0 : -1;
    }

    void readRawOffset() {
        TimeZone td = TimeZone.getDefault();
        int rawOffset = td.getRawOffset();
    }

    /**
     * lv is not used. An out-of-range id gives index -1, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float getPersistentTime(int buf_id, int lv) {
        return persistentTime[buf_id_to_index(buf_id)];
    }

    /**
     * Every level heals 30.
     */
    public static int getHealPercent(int glv) {
        return 30;
    }

    public static float getStimulantSpeed(int lv) {
        int type = Levels.type(lv);
        return STIMULANT_SPEED[type];
    }

    public static float getStimulantPowerK(int lv) {
        int type = Levels.type(lv);
        return STIMULANT_POWER[type];
    }

    public static int getStimulantPowerB(int lv) {
        return 0;
    }

    /**
     * Returns the shared array itself, so a caller that writes into it changes the cooldowns
     * everywhere.
     */
    public static float[] getCoolingTime(int glv) {
        return Levels.isEndlessLv(glv) ? coolingTime_endless : coolingTime;
    }

    /**
     * Bomb power by level type; for example TOWER gets 12. Types not listed here get 0.
     */
    public static int getBombPower(int glv) {
        int power = 0;
        switch (Levels.type(glv)) {
            case Levels.TOWER:
                power = 12;
                break;
            case Levels.AIR:
            case Levels.KONGFU:
            case Levels.SUBMARINE:
                power = 3;
                break;
            case Levels.ROBOT:
                power = 4;
                break;
            case Levels.BOX:
                power = 1;
                break;
        }
        return power;
    }

}

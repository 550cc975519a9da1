/*
 * Holds a stick figure's rigid bodies, keyed by integer part tags, plus its start position, a
 * cached total mass and its side. Tags are 1 for the head, 2-4 for the torso, 5-9 and 10-14 for
 * the left and right legs, and 15-19 and 20-24 for the left and right arms. Each limb has five
 * segments. getMass only returns the sum from the last updateMass, so updateMass must run after
 * bodies are put into map.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.HashMap;
import java.util.Map;

/**
 * 刚体身体的逻辑
 * 保存身体信息
 */
public class StickBoy {

    public static final int HEAD = 1;
    public static final int BODY0 = 2; // 腰
    public static final int BODY1 = 3;
    public static final int BODY2 = 4;
    public static final int LEG_L0 = 5;
    public static final int LEG_L1 = 6;
    public static final int LEG_L2 = 7;
    public static final int LEG_L3 = 8;
    public static final int LEG_L4 = 9;
    public static final int LEG_R0 = 10;
    public static final int LEG_R1 = 11;
    public static final int LEG_R2 = 12;
    public static final int LEG_R3 = 13;
    public static final int LEG_R4 = 14;
    public static final int ARM_L0 = 15;
    public static final int ARM_L1 = 16;
    public static final int ARM_L2 = 17;
    public static final int ARM_L3 = 18;
    public static final int ARM_L4 = 19;
    public static final int ARM_R0 = 20;
    public static final int ARM_R1 = 21;
    public static final int ARM_R2 = 22;
    public static final int ARM_R3 = 23;
    public static final int ARM_R4 = 24;
    public static final int LEG_N = 5;
    public static final int ARM_N = 5;
    public static final int BODY_N = 3;

    // 类型:1=对手 2=勇者
    private short stick_type = 1;


    World world;


    /**
     * Keys are the tag constants above, for example LEG_L0 for the first left-leg segment.
     */
    final Map<Integer, Body> map = new HashMap<Integer, Body>(); // 根据index 获取
    float x, y; // 起始位置
    float mass; // 所有刚体的总质量


    public StickBoy(World world) {
        this.world = world;
        mass = 0;
    }

    public boolean isPlayer() {
        return !isEnemy();
    }

    public boolean isEnemy() {
        return stick_type == 1;
    }

    public void initPlayer() {
        stick_type = 2;
    }

    public void updateMass() {
        // The sum is recomputed from scratch over every body in map, and is 0 when the map is
        // empty.
        mass = 0;
        for (Body body : map.values()) {
            mass += body.getMass();
        }
    }

    public float getMass() {
        return mass;
    }


    /**
     * Each range check is [start, start + count). Tag 7 falls in LEG_L's 5..9 and gives "LEG_L2".
     * Tag 3 gives "BODY1". Tags 0 or 25 fall outside every range and give "UNKNOWN".
     */
    public static String toName(int tag) {
        return
                tag == HEAD ? "HEAD" :
                        tag >= BODY0 && tag < BODY0 + BODY_N ? "BODY" + (tag - BODY0) :
                                tag >= LEG_L0 && tag < LEG_L0 + LEG_N ? "LEG_L" + (tag - LEG_L0) :
                                        tag >= LEG_R0 && tag < LEG_R0 + LEG_N ? "LEG_R" + (tag - LEG_R0) :
                                                tag >= ARM_L0 && tag < ARM_L0 + ARM_N ? "ARM_L" + (tag - ARM_L0) :
                                                        (tag >= ARM_R0 && tag < ARM_R0 + ARM_N ? "ARM_R" + (tag - ARM_R0) : "UNKNOWN");
    }
}

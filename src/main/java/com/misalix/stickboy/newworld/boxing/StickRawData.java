/*
 * Builds StickData layouts for the player and two enemy figures. Each factory returns a new object
 * with its own arrays, so callers may change them. All three share the segment sizes and anchors.
 * They differ in joint angle limits and, for getPlayerEnemy2, in the arm segments.
 */
package com.misalix.stickboy.newworld.boxing;

public class StickRawData {
    /**
     * Returns n copies of x; for example, repeat(1.2f, 3) gives {1.2, 1.2, 1.2}. n = 0 gives an
     * empty array, and a negative n throws NegativeArraySizeException.
     */
    public static float[] repeat(float x, int n) {
        float[] repeated = new float[n];
        for (int i = 0; i < repeated.length; i++) {
            repeated[i] = x;
        }
        return repeated;
    }

    /**
     * Player layout: three body segments, arm segments 1.2 wide, and four leg segments, all 1.2
     * high. Its body limit is 3, and its leg limits are ±10 for the first joint and ±8 for the
     * rest.
     */
    public static StickData getPlayerData() {
        StickData stickData = new StickData();
        float[]
                body_height = repeat(1.2f, 3),
                arm_width = repeat(1.2f, 3),
                leg_height = repeat(1.2f, 4);
        float[]
                leg_anchorY = {
                0f, 0f, 0f, 0f,
        },
                leg_angle_limit_lower = {
                        -10, -8, -8, -8,
                },
                leg_angle_limit_upper = {
                        10, 8, 8, 8,
                };

        stickData.body_width = 0.8f;
        stickData.body_height = body_height;
        stickData.body_anchorY = new float[]{0, 0f, 0f,};
        stickData.body_angle_limit = new float[]{3, 3,};

        stickData.head_radius = 1.4f;

        stickData.arm_height = 0.8f;
        stickData.arm_width = arm_width;
        stickData.arm_anchorX = new float[]{0, 0f, 0f, 0f};
        stickData.arm_angle_limit_lower = new float[]{-20, -10, -10, -10};
        stickData.arm_angle_limit_upper = new float[]{20, 10, 10, 10};

        stickData.leg_init_angle = 30f;
        stickData.leg_width = 0.8f;
        stickData.leg_height = leg_height;
        stickData.leg_anchorY = leg_anchorY;
        stickData.leg_angle_limit_lower = leg_angle_limit_lower;
        stickData.leg_angle_limit_upper = leg_angle_limit_upper;

        // The head sits at the top of the first body segment (1.2). The first leg is anchored one
        // leg height below it (−1.2), and both follow the arrays above if their sizes change.
        stickData.body_anchor_head_y = body_height[0];
        stickData.body_anchor_arm0_x = 0.4f;
        stickData.body_anchor_arm0_y = 0.4f;
        stickData.body_anchor_leg0_x = 0.4f;
        stickData.body_anchor_leg0_y = -stickData.leg_height[0];
        return stickData;
    }
    /**
     * Same as the player layout except for looser limits: a body limit of 5, and leg limits of ±15
     * for the first joint and ±20 for the rest.
     */
    public static StickData getPlayerEnemy() {
        StickData stickData = new StickData();
        float[]
                body_height = repeat(1.2f, 3),
                arm_width = repeat(1.2f, 3),
                leg_height = repeat(1.2f, 4);
        float[]
                leg_anchorY = {
                0f, 0f, 0f, 0f,
        },
                leg_angle_limit_lower = {
                        -15, -20, -20, -20,
                },
                leg_angle_limit_upper = {
                        15, 20, 20, 20,
                };

        stickData.body_width = 0.8f;
        stickData.body_height = body_height;
        stickData.body_anchorY = new float[]{0, 0f, 0f,};
        stickData.body_angle_limit = new float[]{5, 5,};

        stickData.head_radius = 1.4f;

        stickData.arm_height = 0.8f;
        stickData.arm_width = arm_width;
        stickData.arm_anchorX = new float[]{0, 0f, 0f, 0f};
        stickData.arm_angle_limit_lower = new float[]{-20, -10, -10, -10};
        stickData.arm_angle_limit_upper = new float[]{20, 10, 10, 10};

        stickData.leg_init_angle = 30f;
        stickData.leg_width = 0.8f;
        stickData.leg_height = leg_height;
        stickData.leg_anchorY = leg_anchorY;
        stickData.leg_angle_limit_lower = leg_angle_limit_lower;
        stickData.leg_angle_limit_upper = leg_angle_limit_upper;

        stickData.body_anchor_head_y = body_height[0];
        stickData.body_anchor_arm0_x = 0.4f;
        stickData.body_anchor_arm0_y = 0.4f;
        stickData.body_anchor_leg0_x = 0.4f;
        stickData.body_anchor_leg0_y = -stickData.leg_height[0];
        return stickData;
    }
    /**
     * Same as getPlayerEnemy except for the arms, which get wider segments and three anchor and
     * limit entries.
     */
    public static StickData getPlayerEnemy2() {
        StickData stickData = new StickData();
        float[]
                body_height = repeat(1.2f, 3),
                leg_height = repeat(1.2f, 4);
        float[]
                leg_anchorY = {
                0f, 0f, 0f, 0f,
        },
                leg_angle_limit_lower = {
                        -15, -20, -20, -20,
                },
                leg_angle_limit_upper = {
                        15, 20, 20, 20,
                };

        stickData.body_width = 0.8f;
        stickData.body_height = body_height;
        stickData.body_anchorY = new float[]{0, 0f, 0f,};
        stickData.body_angle_limit = new float[]{5, 5,};

        stickData.head_radius = 1.4f;

        stickData.arm_height = 0.8f;
        // Two arm segments, each 1.6 wide.
        stickData.arm_width = new float[]{1.6f, 1.6f};
        stickData.arm_anchorX = new float[]{0, 0f, 0f};
        stickData.arm_angle_limit_lower = new float[]{-20, -10, -10};
        stickData.arm_angle_limit_upper = new float[]{20, 10, 10};

        stickData.leg_init_angle = 30f;
        stickData.leg_width = 0.8f;
        stickData.leg_height = leg_height;
        stickData.leg_anchorY = leg_anchorY;
        stickData.leg_angle_limit_lower = leg_angle_limit_lower;
        stickData.leg_angle_limit_upper = leg_angle_limit_upper;

        stickData.body_anchor_head_y = body_height[0];
        stickData.body_anchor_arm0_x = 0.4f;
        stickData.body_anchor_arm0_y = 0.4f;
        stickData.body_anchor_leg0_x = 0.4f;
        stickData.body_anchor_leg0_y = -stickData.leg_height[0];
        return stickData;
    }
}

/*
 * Holds public numbers that other code fills in and reads to build a jointed stick figure. It has
 * no logic, and each array stays null until it is assigned.
 */
package com.misalix.stickboy.newworld.boxing;

/**
 * The layout of a ragdoll stick man, in world units and degrees. Heights and widths are half
 * extents; each array holds one value per segment of that limb.
 */
public class StickData {
    public float body_width, head_radius, arm_height, leg_init_angle, leg_width,
            body_anchor_head_y, body_anchor_arm0_x, body_anchor_arm0_y,
            body_anchor_leg0_x, body_anchor_leg0_y;
    public float[] body_height, body_anchorY, body_angle_limit,
            arm_width, arm_anchorX, arm_angle_limit_lower, arm_angle_limit_upper,
            leg_height, leg_anchorY, leg_angle_limit_lower, leg_angle_limit_upper;
}

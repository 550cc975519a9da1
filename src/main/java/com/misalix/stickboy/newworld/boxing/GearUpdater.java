/*
 * Moves a body back and forth inside a rectangle. The constructor reads the per-object speeds
 * speedX and speedY (default 0) and the world-level bounds (default x 0..200, y 0..140), then sets
 * the starting velocity. Each update flips whichever velocity component has carried the body out
 * of those bounds.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;

/**
 * 将 Body 的齿轮行为进行更新
 */
public class GearUpdater {
    WorldData worldData;
    ObjectData objectData;
    Body body;
    float speed_x, speed_y;
    float min_x, max_x, min_y, max_y;


    GearUpdater(WorldData worldData, ObjectData objectData, Body body) {
        this.worldData = worldData;
        this.objectData = objectData;
        this.body = body;
        Properties properties = objectData.getProperties();
        speed_x = Properties.getFloat(properties, "speedX", 0f);
        speed_y = Properties.getFloat(properties, "speedY", 0f);
        properties = worldData.getProperties();
        // Bounds are read as ints and widened to the float fields, so fractional bound values are
        // not kept.
        min_x = Properties.getInt(properties, "minX", 0);
        max_x = Properties.getInt(properties, "maxX", 200);
        min_y = Properties.getInt(properties, "minY", 0);
        max_y = Properties.getInt(properties, "maxY", 140);
        body.setLinearVelocity(speed_x, speed_y);
    }

    /**
     * Each axis is handled alone: below its minimum the speed is made positive, above its maximum
     * it is made negative. For example, x = 205 with maxX 200 and speedX 3 gives speedX = -3.
     */
    public void update(float delta) {
        Vector2 pos = body.getPosition();
        int n = 0;
        if (pos.x < min_x) {
            speed_x = Math.abs(speed_x);
        } else if (pos.x > max_x) {
            speed_x = -Math.abs(speed_x);
        } else {
            n++;
        }
        if (pos.y < min_y) {
            speed_y = Math.abs(speed_y);
        } else if (pos.y > max_y) {
            speed_y = -Math.abs(speed_y);
        } else {
            n++;
        }
        System.out.printf("(%f, %f), x = %f, speed=%f\n", min_x, max_x, pos.x, speed_x);
        // n counts the axes still inside the bounds. When both are inside, the body's current
        // physics velocity is left alone. Otherwise the stored speeds are set again every frame
        // until the body is back in range.
        if (n != 2) {
            body.setLinearVelocity(speed_x, speed_y);
        }
    }


}

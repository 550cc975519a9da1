/*
 * Loads a figure described by a WorldData into a Box2D world at a given position, and keeps the
 * resulting bodies, joints and source data together.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.WorldData;

public class StickContainer {

    Array<Body> bodies;
    Array<BodyData> bodyDataList;
    Array<Joint> joints;
    WorldData worldData;

    /**
     * Box2dLoader does the creation; the container only stores what its getters return, alongside
     * the WorldData's body list.
     */
    public static StickContainer create(World world, WorldData worldData, Vector2 pos) {

        Box2dLoader loader = new Box2dLoader();
        loader.load(world, worldData, pos);

        StickContainer stickContainer = new StickContainer();
        stickContainer.bodies = loader.getBodies();
        stickContainer.joints = loader.getJoints();
        stickContainer.worldData = worldData;
        stickContainer.bodyDataList = worldData.getBodyList();

        return stickContainer;
    }
}

/*
 * Builds a ragdoll stick figure in a Box2D world from dynamic bodies linked by limited revolute
 * joints, and records each body in map under an integer key. setup puts the centre of the top
 * torso box at (x, y), then adds a three-box torso running downward, a circular head above it, two
 * three-segment arms sticking out sideways and two four-segment legs angled down from the lowest
 * torso box. The torso has to be built first, because the head, arms and legs look up BODY0 or
 * BODY0 + 2 in map to attach to. All parts share one BodyDef, FixtureDef and RevoluteJointDef, so
 * each step overwrites only the fields it needs and inherits the rest.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.HashMap;
import java.util.Map;

public class Stickman {
    /**
     * Keys into map; setup fills HEAD, BODY0 to BODY2, ARM_L0 to ARM_L2, ARM_R0 to ARM_R2, LEG_L0
     * to LEG_L3 and LEG_R0 to LEG_R3.
     */
    final public static int BODY0 = 2;
    final public static int BODY1 = 3;
    final public static int BODY2 = 4;
    final public static int LEG_L0 = 5;
    final public static int LEG_L1 = 6;
    final public static int LEG_L2 = 7;
    final public static int LEG_L3 = 8;
    final public static int LEG_L4 = 9;
    final public static int LEG_R0 = 10;
    final public static int LEG_R1 = 11;
    final public static int LEG_R2 = 12;
    final public static int LEG_R3 = 13;
    final public static int LEG_R4 = 14;
    final public static int ARM_L0 = 15;
    final public static int ARM_L1 = 16;
    final public static int ARM_L2 = 17;
    final public static int ARM_L3 = 18;
    final public static int ARM_L4 = 19;
    final public static int ARM_R0 = 20;
    final public static int ARM_R1 = 21;
    final public static int ARM_R2 = 22;
    final public static int ARM_R3 = 23;
    final public static int ARM_R4 = 24;
    final public static int HEAD = 1;


    /**
     * Scratch vector for setting the head shape's position without allocating a new one.
     */
    private final Vector2 v2 = new Vector2();

    World world;
    /**
     * Anchor given to setup: the centre of the top torso box, which the torso, head and arms are
     * placed around.
     */
    float x, y;
    /**
     * Empty until setup runs, so lookups before then return null.
     */
    Map<Integer, Body> map = new HashMap<Integer, Body>();

    public Stickman(World world) {
        this.world = world;
    }

    void setup(float x, float y) {
        this.x = x;
        this.y = y;
        BodyDef def = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        RevoluteJointDef rjd = new RevoluteJointDef();

        def.type = BodyDef.BodyType.DynamicBody;
        // Bodies joined by a joint do not collide with each other, so the overlapping ends at each
        // joint don't push apart; this stays set for every joint created afterwards.
        rjd.collideConnected = false;
        setup_body(def, fixtureDef, rjd);
        setup_head(def, fixtureDef, rjd);
        setup_arms(def, fixtureDef, rjd);
        setup_legs(def, fixtureDef, rjd);
    }

    /**
     * Stacks three boxes, each with half-width 0.2 and half-height 0.3, downward from (x, y), and
     * links each box to the one above with a joint limited to ±5 degrees.
     */
    void setup_body(BodyDef def, FixtureDef fixtureDef, RevoluteJointDef rjd) {
        float w = 0.2f;
        float[] height = {0.3f, 0.3f, 0.3f};
        float[] angle_limit = {5f, 5f};
        float[] anchor = {0f, 0f, 0f};
        //body0
        def.angle = 0f;
        def.position.set(x, y);
        Body body = world.createBody(def);
        fixtureDef.density = 1f;
        PolygonShape ps = new PolygonShape();
        ps.setAsBox(w, height[0]);
        fixtureDef.shape = ps;
        body.createFixture(fixtureDef);
        map.put(BODY0, body);
        //body 1-2
        float current_height = y;
        Body pre = body;
        rjd.referenceAngle = 0f;
        rjd.enableMotor = false;
        rjd.enableLimit = true;
        for (int i = 1; i < height.length; i++) {
            // The next centre is the upper box's half-height plus the lower box's half-height
            // below the previous one (the anchors are zero), so with 0.3 the boxes land at y - 0.6
            // and y - 1.2.
            current_height = current_height - height[i - 1] + anchor[i - 1] + anchor[i] - height[i];

            def.position.set(x, current_height);
            Body body2 = world.createBody(def);
            ps.setAsBox(w, height[i]);
            // Box2D fixtures keep their own copy of the shape, so ps can be resized with setAsBox
            // and reused for every box; fixtureDef.shape already points at it.
            body2.createFixture(fixtureDef);
            map.put(BODY0 + i, body2);
            rjd.bodyA = pre;
            rjd.bodyB = body2;
            // Anchor A is the bottom edge of the upper box and anchor B is the top edge of the
            // lower box. The two points coincide at creation, so the joint holds the boxes end to
            // end.
            rjd.localAnchorA.set(0f, -(height[i - 1] - anchor[i - 1]));
            rjd.localAnchorB.set(0f, height[i] - anchor[i]);
            float radian = deg2rad(angle_limit[i - 1]);
            rjd.lowerAngle = (-radian);
            rjd.upperAngle = (radian);
            world.createJoint(rjd);
            pre = body2;
        }

        ps.dispose();
    }

    /**
     * Head circle of radius 0.35 centred at y + 0.65, so its bottom touches the top edge of BODY0,
     * which has half-height 0.3.
     */
    void setup_head(BodyDef def, FixtureDef fixtureDef, RevoluteJointDef rjd) {
        float r = 0.35f;
        float bodyOffY = 0.3f;
        float yy = y + bodyOffY + r;
        def.angle = 0f;
        def.position.set(x, yy);
        Body head = world.createBody(def);
        fixtureDef.density = 1f;

        CircleShape shape = new CircleShape();
        shape.setPosition(v2.set(0f, 0f));
        shape.setRadius(r);
        fixtureDef.shape = shape;
        head.createFixture(fixtureDef);
        map.put(HEAD, head);
        //head body
        rjd.bodyA = head;
        rjd.bodyB = map.get(BODY0);
        rjd.localAnchorA.set(0, -r);
        rjd.localAnchorB.set(0, bodyOffY);
        rjd.referenceAngle = 0;
        rjd.enableLimit = true;
        // Equal lower and upper limits of zero lock the head's rotation to the torso, so the joint
        // acts as a weld.
        rjd.lowerAngle = (0);
        rjd.upperAngle = (0);
        rjd.enableMotor = false;
        world.createJoint(rjd);
        shape.dispose();
    }


    /**
     * dir 1 builds the ARM_L keys on the +x side; -1 builds the ARM_R keys on the -x side.
     */
    void setup_arms(BodyDef def, FixtureDef fixtureDef, RevoluteJointDef rjd) {
        int dir = 1;
        setup_arm(def, fixtureDef, rjd, dir);
        setup_arm(def, fixtureDef, rjd, -dir);
    }

    /**
     * Builds three horizontal boxes with half-length 0.3 and half-height 0.2 out from the top
     * torso box; with dir 1 their centres sit at x + 0.4, x + 1.0 and x + 1.6, all at y + 0.1.
     */
    void setup_arm(BodyDef def, FixtureDef fixtureDef, RevoluteJointDef rjd, int dir) {
        float off_x = 0.1f;
        float off_y = 0.1f;
        float h = 0.2f;
        float[] w = {0.3f, 0.3f, 0.3f};
        float[] ax = {0f, 0f, 0f, 0f};

        float[] angle_limit_lower = {-20f, -10f, -10f, -10f};
        float[] angle_limit_upper = {20f, 10f, 10f, 10f};
        Body body = map.get(BODY0);

        int tag = dir > 0 ? ARM_L0 : ARM_R0;

        float xx = off_x - ax[0] + w[0];
        float yy = y + off_y;
        xx = x + dir * xx;
        def.position.set(xx, yy);
        def.angle = 0f;
        Body preBody = world.createBody(def);
        PolygonShape ps = new PolygonShape();
        fixtureDef.shape = ps;
        fixtureDef.density = 1f;
        ps.setAsBox(w[0], h);
        preBody.createFixture(fixtureDef);
        map.put(tag, preBody);

        rjd.bodyA = body;
        rjd.bodyB = preBody;
        // The shoulder anchor is 0.1 out and 0.1 up on BODY0, and the arm's inner end (0.3 back
        // toward the torso) meets it; this joint swings ±20 degrees and the later joints ±10.
        rjd.localAnchorA.set(dir * off_x, off_y);
        rjd.localAnchorB.set(-(w[0] - ax[0]) * dir, 0f);
        rjd.referenceAngle = 0;
        rjd.enableLimit = true;
        rjd.lowerAngle = (deg2rad(angle_limit_lower[0]));
        rjd.upperAngle = (deg2rad(angle_limit_upper[0]));
        rjd.enableMotor = false;
        world.createJoint(rjd);

        for (int i = 1; i < w.length; i++) {

            // Adjacent centres are two half-lengths apart: 0.3 + 0.3 = 0.6.
            float ww = w[i - 1] + w[i] - (ax[i - 1] + ax[i]);
            xx += dir * ww;

            def.position.set(xx, yy);
            // Only the outermost segment is a bullet, which gives it continuous collision against
            // other moving bodies; the flag is cleared after the loop because def is shared.
            def.bullet = (i == (w.length - 1));
            Body body2 = world.createBody(def);

            ps.setAsBox(w[i], h);
            body2.createFixture(fixtureDef);
            map.put(tag + i, body2);

            rjd.bodyA = preBody;
            rjd.bodyB = body2;
            rjd.localAnchorA.set((w[i - 1] - ax[i - 1]) * dir, 0f);
            rjd.localAnchorB.set(-(w[i] - ax[i]) * dir, 0f);
            rjd.lowerAngle = (deg2rad(angle_limit_lower[i]));
            rjd.upperAngle = (deg2rad(angle_limit_upper[i]));

            world.createJoint(rjd);
            preBody = body2;
        }
        def.bullet = false;

        ps.dispose();
    }

    /**
     * The -1 call builds the LEG_R keys on the -x side first, then 1 builds the LEG_L keys on the
     * +x side.
     */
    void setup_legs(BodyDef def, FixtureDef fixtureDef, RevoluteJointDef rjd) {
        setup_leg(def, fixtureDef, rjd, -1);
        setup_leg(def, fixtureDef, rjd, 1);
    }

    /**
     * Hangs four boxes with half-width 0.2 and half-height 0.3 from the lowest torso box, all
     * tilted dir × 45 degrees so the leg slants outward.
     */
    void setup_leg(BodyDef def, FixtureDef fixtureDef, RevoluteJointDef rjd, int dir) {
        float off_x = 0.1f;
        float off_y = -0.3f;
        float w = 0.2f;
        float[] h = {0.3f, 0.3f, 0.3f, 0.3f};
        float[] ax = {0f, 0f, 0f, 0f};

        float[] angle_limit_lower = {-15f, -20f, -20f, -20f};
        float[] angle_limit_upper = {15f, 20f, 20f, 20f};
        Body body = map.get(BODY0 + 2);

        int tag = dir > 0 ? LEG_L0 : LEG_R0;
        float radian = deg2rad(45f);
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);

        // Hip offset plus the segment's rotated half-height. With dir 1, xx ≈ 0.1 + 0.3·sin 45° ≈
        // 0.312 and yy ≈ -0.3 - 0.212 = -0.512, both relative to the lowest torso box's centre.
        float xx = off_x + (h[0] - ax[0]) * sin;
        float yy = off_y - (h[0] - ax[0]) * cos;

        xx = body.getPosition().x + dir * xx;
        yy = yy + body.getPosition().y;
        def.position.set(xx, yy);
        def.angle = dir * radian;
        Body preBody = world.createBody(def);
        PolygonShape ps = new PolygonShape();
        fixtureDef.shape = ps;
        fixtureDef.density = 1f;
        ps.setAsBox(w, h[0]);
        preBody.createFixture(fixtureDef);
        map.put(tag, preBody);
        rjd.bodyA = body;
        rjd.bodyB = preBody;
        rjd.localAnchorA.set(dir * off_x, off_y);
        // Anchor B is the top end of the tilted segment. Rotated by 45 degrees, it lands on the
        // hip point (dir·0.1, -0.3) of the torso box, so the joint starts unstretched.
        rjd.localAnchorB.set(0, h[0] - ax[0]);
        // The reference angle is the tilt at creation, so the ±15 degree limit here is measured
        // around the rest pose rather than zero. For later segments both bodies share the tilt, so
        // it comes out 0.
        rjd.referenceAngle = rjd.bodyB.getAngle() - rjd.bodyA.getAngle();
        rjd.enableLimit = true;
        rjd.lowerAngle = (deg2rad(angle_limit_lower[0]));
        rjd.upperAngle = (deg2rad(angle_limit_upper[0]));
        rjd.enableMotor = false;
        world.createJoint(rjd);

        for (int i = 1; i < h.length; i++) {
            // Consecutive centres lie 0.6 apart along the tilted axis, about 0.424 outward and
            // 0.424 down per step.
            float tmp = h[i - 1] + h[i] - ax[i - 1] - ax[i];

            float xx2 = tmp * sin;
            float yy2 = tmp * cos;

            xx += dir * xx2;
            yy -= yy2;

            def.position.set(xx, yy);
            // Only the fourth segment is a bullet. def.bullet is cleared afterwards, but def.angle
            // is left at the tilt, which is why the other setup methods set def.angle before
            // creating bodies.
            def.bullet = (i == h.length - 1);
            Body body2 = world.createBody(def);
            ps.setAsBox(w, h[i]);
            body2.createFixture(fixtureDef);
            map.put(tag + i, body2);
            rjd.bodyA = preBody;
            rjd.bodyB = body2;
            rjd.localAnchorA.set(0, -(h[i - 1] - ax[i - 1]));
            rjd.localAnchorB.set(0, h[i] - ax[i]);
            rjd.referenceAngle = rjd.bodyB.getAngle() - rjd.bodyA.getAngle();
            rjd.lowerAngle = (deg2rad(angle_limit_lower[i]));
            rjd.upperAngle = (deg2rad(angle_limit_upper[i]));
            world.createJoint(rjd);
            preBody = body2;
        }
        def.bullet = false;
        ps.dispose();
    }


    /**
     * Converts degrees to radians, for example 45 → about 0.785.
     */
    public static float deg2rad(float deg) {
        return (float) (deg * Math.PI / 180.0);
    }
}

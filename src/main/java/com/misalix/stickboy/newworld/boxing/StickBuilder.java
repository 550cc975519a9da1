/*
 * Assembles a jointed figure in a Box2D world from the sizes, anchors and angle limits in a
 * StickData: a vertical chain of torso boxes, a round head held rigid above the first torso box,
 * two horizontal arm chains and two tilted leg chains hung from the last torso box. build creates
 * the StickBoy and setup runs the parts in a fixed order, since the head and arms look up BODY0
 * and the legs look up the last torso box in sb.map. Every part reuses one BuilderData set of defs
 * and shapes, so a setting one step leaves behind carries into the next.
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

public class StickBuilder {

    /**
     * Source of per-figure negative group indices: each setup takes the current value and then
     * lowers it, so the first figure gets -1 and the second gets -2. Fixtures sharing a negative
     * group index never collide in Box2D, so parts of one figure pass through each other while
     * different figures still meet.
     */
    private static short FILTER_GROUP = -1;

    /**
     * Shared scratch vector, set just before each circle setPosition call.
     */
    public static final Vector2 v2 = new Vector2();

    /**
     * The root torso box is centred on (x, y), and every other part is placed relative to it.
     */
    public static StickBoy build(World world, float x, float y, StickData stickData) {

        StickBoy sb = new StickBoy(world);
        sb.x = x;
        sb.y = y;

        setup(sb, stickData);
        return sb;
    }

    /**
     * Converts degrees to radians, e.g. 90 gives about 1.5708; StickData holds all its angles in
     * degrees.
     */
    public static float deg2rad(float deg) {
        return (float)(deg * Math.PI / 180.f);
    }

    static void setup (StickBoy sb, StickData stickData) {

        BuilderData builderData = new BuilderData(stickData);

        builderData.filter_group = FILTER_GROUP --;
        // Set once here, so every fixture created afterwards inherits this group unless a step
        // changes it, as setup_leg does.
        builderData.fixtureDef.filter.groupIndex = builderData.filter_group;

        setup_body(sb, builderData);
        setup_head(sb, builderData);
        setup_arms(sb, builderData);
        setup_legs(sb, builderData);

        // Called only after all bodies and fixtures exist.
        sb.updateMass();
        // Frees the two native shapes; no fixture is created after this point.
        builderData.dispose();
    }

    static void setup_body (StickBoy sb, BuilderData builderData) {

        StickData stickData = builderData.stickData;
        BodyDef bodyDef = builderData.bodyDef;
        FixtureDef fixtureDef = builderData.fixtureDef;
        PolygonShape polygonShape = builderData.polygonShape;

        RevoluteJointDef jointDef = builderData.jointDef;

        float w = stickData.body_width;
        // h and anchorY hold per-segment half-heights and joint insets, with index 0 being the
        // root; setAsBox takes half sizes, so segment i is 2*h[i] tall. angle_limit needs at least
        // h.length-1 entries.
        float h[] = stickData.body_height;
        float angle_limit[] = stickData.body_angle_limit;
        float anchorY[] = stickData.body_anchorY;

        float x = sb.x;
        float y = sb.y;
        World world = sb.world;

        // Setup root body
        bodyDef.angle = 0;
        bodyDef.position.set(x, y);
        Body body = world.createBody(bodyDef);
        fixtureDef.density = 1;
        polygonShape.setAsBox(w, h[0]);
        fixtureDef.shape = polygonShape;
        body.createFixture(fixtureDef);
        sb.map.put(StickBoy.BODY0, body);

        Body bodyPrev = body;

        // Setup rest bodies
        jointDef.referenceAngle = 0;
        jointDef.enableMotor = false;
        jointDef.enableLimit = true;
        for (int i = 1; i < h.length; i ++) {

            // Steps down so the two joint points coincide. For example, h = {1, 0.5} and anchorY =
            // {0.1, 0.1} move the centre down 1.3; the anchor 0.9 below the upper centre and the
            // anchor 0.4 above the lower centre then sit at the same height.
            y = y - h[i-1] + anchorY[i-1] + anchorY[i] - h[i];

            bodyDef.position.set(x, y);

            Body bodyNext = world.createBody(bodyDef);
            polygonShape.setAsBox(w, h[i]);
            // fixtureDef.shape still points at polygonShape from the root, which has just been
            // resized.
            bodyNext.createFixture(fixtureDef);
            // Torso segments are keyed BODY0, BODY0+1, and so on, which lets setup_leg find the
            // last one.
            sb.map.put(StickBoy.BODY0 + i, bodyNext);

            jointDef.bodyA = bodyPrev;
            jointDef.bodyB = bodyNext;
            jointDef.localAnchorA.set(0, -(h[i-1]-anchorY[i-1]));
            jointDef.localAnchorB.set(0, h[i]-anchorY[i]);
            // The limit is symmetric, so the same degree value bounds bending in both directions.
            float limit_radian = deg2rad(angle_limit[i-1]);
            jointDef.lowerAngle = -limit_radian;
            jointDef.upperAngle = limit_radian;

            world.createJoint(jointDef);

            bodyPrev = bodyNext;
        }
    }

    static void setup_head (StickBoy sb, BuilderData builderData) {

        World world = sb.world;
        StickData stickData = builderData.stickData;
        BodyDef bodyDef = builderData.bodyDef;
        FixtureDef fixtureDef = builderData.fixtureDef;
        CircleShape circleShape = builderData.circleShape;
        RevoluteJointDef jointDef = builderData.jointDef;


        float radius = stickData.head_radius;
        float body_anchor_head_y = stickData.body_anchor_head_y;

        float x = sb.x;
        // The head centre sits one radius above the torso's head anchor, so the bottom of the
        // circle touches it.
        float y = sb.y + body_anchor_head_y + radius;

        Body body;

        bodyDef.angle = 0;
        bodyDef.position.set(x, y);
        // Only the head is made a bullet here; the flag is cleared straight after createBody
        // because bodyDef is shared with later parts.
        bodyDef.bullet = true;
        body = world.createBody(bodyDef);
        bodyDef.bullet = false;
        fixtureDef.density = 1;
        // Centres the circle on the body; the arms and legs later move it to their tips.
        circleShape.setPosition(v2.set(0,0));
        circleShape.setRadius(radius);
        fixtureDef.shape = circleShape;
        body.createFixture(fixtureDef);
        sb.map.put(StickBoy.HEAD, body);

        // Link to Body Object
        jointDef.bodyA = body;
        // Needs setup_body to have run first.
        jointDef.bodyB = sb.map.get(StickBoy.BODY0);

        jointDef.localAnchorA.set(0, -radius);
        jointDef.localAnchorB.set(0, body_anchor_head_y);
        jointDef.referenceAngle = 0;

        jointDef.enableLimit = true;
        // With lower and upper both 0, the relative angle is locked, which holds the head upright
        // on the torso.
        jointDef.lowerAngle = 0;
        jointDef.upperAngle = 0;

        jointDef.enableMotor = false;

        world.createJoint(jointDef);
    }

    static void setup_arms(StickBoy sb, BuilderData builderData) {
        // sign -1 builds toward negative x and +1 toward positive x.
        setup_arm(sb, builderData, -1);
        setup_arm(sb, builderData, 1);
    }
    static void setup_arm (StickBoy sb, BuilderData builderData, int sign) {

        World world = sb.world;
        StickData stickData = builderData.stickData;
        BodyDef bodyDef = builderData.bodyDef;
        FixtureDef fixtureDef = builderData.fixtureDef;
        PolygonShape polygonShape = builderData.polygonShape;
        CircleShape circleShape = builderData.circleShape;
        RevoluteJointDef jointDef = builderData.jointDef;

        float body_anchor_arm0_x = stickData.body_anchor_arm0_x;
        float body_anchor_arm0_y = stickData.body_anchor_arm0_y;
        float arm_height = stickData.arm_height;
        float arm_width[] = stickData.arm_width;
        float arm_anchorX[] = stickData.arm_anchorX;
        float arm_angle_limit_lower[] = stickData.arm_angle_limit_lower;
        float arm_angle_limit_upper[] = stickData.arm_angle_limit_upper;

        float x = sb.x;
        float y = sb.y;

        Body armBody;
        Body body = sb.map.get(StickBoy.BODY0);
        // Positive sign is stored under ARM_L0 and negative sign under ARM_R0; segment i is stored
        // under id + i.
        int id = sign > 0 ? StickBoy.ARM_L0 : StickBoy.ARM_R0;

        bodyDef.angle = 0;
        // Offset of the first segment's centre from the torso centre. With body_anchor_arm0_x 0.5,
        // arm_anchorX[0] 0.1 and arm_width[0] 0.6 it is 1.0, so the box's inner anchor, 0.5 in
        // from its centre, lands on the torso anchor at 0.5.
        float w = (body_anchor_arm0_x - arm_anchorX[0] + arm_width[0]) ;
        x += sign*w;
        y += body_anchor_arm0_y;
        bodyDef.position.set(x, y);
        armBody = world.createBody(bodyDef);
        // The shape is reset to the polygon because setup_head left fixtureDef on the circle.
        fixtureDef.shape = polygonShape;
        fixtureDef.density = 1;
        polygonShape.setAsBox(arm_width[0], arm_height);
        armBody.createFixture(fixtureDef);
        sb.map.put(id, armBody);

        Body bodyA = body;
        Body bodyB = armBody;
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(sign*body_anchor_arm0_x, body_anchor_arm0_y);
        jointDef.localAnchorB.set(-sign*(arm_width[0] - arm_anchorX[0]), 0);
        // All arm bodies start at angle 0, so the reference angle is 0.
        jointDef.referenceAngle = 0;
        jointDef.enableLimit = true;
        // The limits are not multiplied by sign, so both arms get the same signed range.
        jointDef.lowerAngle = deg2rad(arm_angle_limit_lower[0]);
        jointDef.upperAngle = deg2rad(arm_angle_limit_upper[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        for (int i = 1; i < arm_width.length; i ++) {
            // The spacing between centres is both half-widths minus both joint insets.
            w = arm_width[i-1] + arm_width[i] - (arm_anchorX[i-1] + arm_anchorX[i]);
            bodyB = armBody;
            x += sign*w;
            bodyDef.position.set(x, y);
            // Only the last segment, which carries the tip circle, is a bullet; with a single
            // segment, none is.
            bodyDef.bullet = (i == arm_width.length-1);
            armBody = world.createBody(bodyDef);
            polygonShape.setAsBox(arm_width[i], arm_height);
            armBody.createFixture(fixtureDef);
            sb.map.put(id + i, armBody);
            bodyA = bodyB;
            bodyB = armBody;
            jointDef.bodyA = bodyA;
            jointDef.bodyB = bodyB;
            jointDef.localAnchorA.set(sign*(arm_width[i-1] - arm_anchorX[i-1]), 0);
            jointDef.localAnchorB.set(-sign*(arm_width[i] - arm_anchorX[i]), 0);
            jointDef.lowerAngle = deg2rad(arm_angle_limit_lower[i]);
            jointDef.upperAngle = deg2rad(arm_angle_limit_upper[i]);

            world.createJoint(jointDef);
        }

        // Setup a radius
        fixtureDef.shape = circleShape;
        // Adds a second fixture to the last segment: a circle of radius arm_height centred on its
        // outer edge.
        circleShape.setPosition(v2.set(sign*(arm_width[arm_width.length-1]), 0));
        circleShape.setRadius(arm_height);
        armBody.createFixture(fixtureDef);
        // Reset so that later parts are not created as bullets.
        bodyDef.bullet = false;
    }

    static void setup_legs (StickBoy sb, BuilderData builderData) {

        setup_leg(sb, builderData, -1);
        setup_leg(sb, builderData, 1);
    }
    static void setup_leg (StickBoy sb, BuilderData builderData, int sign) {

        World world = sb.world;
        StickData stickData = builderData.stickData;
        BodyDef bodyDef = builderData.bodyDef;
        FixtureDef fixtureDef = builderData.fixtureDef;
        PolygonShape polygonShape = builderData.polygonShape;
        CircleShape circleShape = builderData.circleShape;
        RevoluteJointDef jointDef = builderData.jointDef;

        float body_anchor_leg0_x = stickData.body_anchor_leg0_x;
        float body_anchor_leg0_y = stickData.body_anchor_leg0_y;
        float leg_init_angle = stickData.leg_init_angle;
        float leg_width = stickData.leg_width;
        float leg_height[] = stickData.leg_height;
        float leg_anchorY[] = stickData.leg_anchorY;
        float leg_angle_limit_lower[] = stickData.leg_angle_limit_lower;
        float leg_angle_limit_upper[] = stickData.leg_angle_limit_upper;

        Body legBody;
        Body bodyA, bodyB;
        // Legs hang from the last torso segment, which setup_body must already have created.
        int body_id = stickData.body_height.length + StickBoy.BODY0 - 1;
        Body body = sb.map.get(body_id);
        int id = sign > 0 ? StickBoy.LEG_L0 : StickBoy.LEG_R0;

        // Distance from the first leg segment's centre up to its joint.
        float init_hyp1 = leg_height[0] - leg_anchorY[0];
        float init_angle = deg2rad(leg_init_angle);
        float cos = (float) Math.cos(init_angle), sin = (float) Math.sin(init_angle);
        float dx = init_hyp1*sin;
        float dy = init_hyp1*cos;
        // The centre is placed so the top anchor, rotated by sign*init_angle, lands on the torso
        // anchor. Rotating local (0, d) by that angle gives (-sign*d*sin, d*cos), which cancels
        // sign*dx and -dy, so for either sign the foot swings outward.
        float offx = body.getPosition().x + sign * (body_anchor_leg0_x + dx);
        float offy = body.getPosition().y + (body_anchor_leg0_y - dy);

        bodyDef.angle = sign * init_angle;
        bodyDef.position.set(offx, offy);
        legBody = world.createBody(bodyDef);
        fixtureDef.shape = polygonShape;
        fixtureDef.density = 1;
        polygonShape.setAsBox(leg_width, leg_height[0]);
        legBody.createFixture(fixtureDef);
        sb.map.put(id, legBody);

        bodyA = body;
        bodyB = legBody;

        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;

        jointDef.localAnchorA.set(sign*body_anchor_leg0_x, body_anchor_leg0_y);
        jointDef.localAnchorB.set(0, leg_height[0] - leg_anchorY[0]);
        // Records the relative angle of the built pose, so the limits are measured from it.
        jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();

        jointDef.enableLimit = true;
        jointDef.lowerAngle = deg2rad(leg_angle_limit_lower[0]);
        jointDef.upperAngle = deg2rad(leg_angle_limit_upper[0]);
        jointDef.enableMotor = false;
        world.createJoint(jointDef);

        short oldFilterGroup = fixtureDef.filter.groupIndex;
        // Later leg segments and the end circle leave the figure's group, so their collisions are
        // decided by category and mask bits. The group is restored at the end so the other leg's
        // first segment keeps it.
        fixtureDef.filter.groupIndex = 0;

        for (int i = 1; i < leg_height.length; i ++) {

            // Uses the same centre spacing as the torso, laid along the leg's tilt.
            dx = (leg_height[i-1] + leg_height[i] - leg_anchorY[i-1] - leg_anchorY[i]) * sin;
            dy = (leg_height[i-1] + leg_height[i] - leg_anchorY[i-1] - leg_anchorY[i]) * cos;
            bodyB = legBody;
            offx += sign*dx;
            offy -= dy;
            // bodyDef.angle is still sign*init_angle, so the whole leg keeps one tilt and the
            // referenceAngle below comes out 0.
            bodyDef.position.set(offx, offy);
            bodyDef.bullet = ( i == leg_height.length - 1);
            legBody = world.createBody(bodyDef);
            polygonShape.setAsBox(leg_width, leg_height[i]);
            legBody.createFixture(fixtureDef);
            sb.map.put(id + i, legBody);
            bodyA = bodyB;
            bodyB = legBody;
            jointDef.bodyA = bodyA;
            jointDef.bodyB = bodyB;
            jointDef.localAnchorA.set(0, (-(leg_height[i-1] - leg_anchorY[i-1])));
            jointDef.localAnchorB.set(0, leg_height[i] - leg_anchorY[i]);
            jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();
            jointDef.lowerAngle = deg2rad(leg_angle_limit_lower[i]);
            jointDef.upperAngle = deg2rad(leg_angle_limit_upper[i]);

            world.createJoint(jointDef);

        }

        // Setup a radius
        fixtureDef.shape = circleShape;
        // A circle of radius leg_width at the bottom edge of the last segment.
        circleShape.setPosition(v2.set(0, -(leg_height[leg_height.length-1])));
        circleShape.setRadius(leg_width);
        legBody.createFixture(fixtureDef);
        bodyDef.bullet = false;
        fixtureDef.filter.groupIndex = oldFilterGroup;
    }

    /**
     * Defs and shapes shared by every part of one figure; each step overwrites only what it needs,
     * and any field it does not set keeps the previous step's value.
     */
    private static class BuilderData {

        StickData stickData;
        BodyDef bodyDef;
        FixtureDef fixtureDef;
        RevoluteJointDef jointDef;
        PolygonShape polygonShape;
        CircleShape circleShape;

        short filter_group;

        BuilderData (StickData stickData) {
            this.stickData = stickData;

            bodyDef = new BodyDef();
            fixtureDef = new FixtureDef();
            jointDef = new RevoluteJointDef();
            polygonShape = new PolygonShape();
            circleShape = new CircleShape();

            // Setup body and fixture
            bodyDef.type = BodyDef.BodyType.DynamicBody;
            bodyDef.linearDamping = 0.3f;
            bodyDef.angularDamping = 0.3f;
            // Defaults: every part is dynamic with light damping, density 1, and fairly bouncy
            // fixtures.
            fixtureDef.density = 1;
            fixtureDef.restitution = 0.7f;
            fixtureDef.friction = 0.3f;

            // Setup joint
            jointDef.collideConnected = false;
            // Joints are plain pins; collideConnected false stops directly linked bodies from
            // colliding with each other.
            jointDef.motorSpeed = 0;
            jointDef.enableMotor = false;
        }

        /**
         * Only the shapes are freed here.
         */
        void dispose() {
            polygonShape.dispose();
            circleShape.dispose();
        }
    }
}

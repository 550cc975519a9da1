/*
 * Drives a stick figure made of Box2D bodies for the player. On its first frame it registers a key
 * listener that spins the hit body. Each act frame runs applyControl before the base update. While
 * a control press is active (between begin and end), applyControl pushes hitBody with a smoothed
 * force along the direction of last_control_point; otherwise it runs makeBalance2. reborn destroys
 * the figure's bodies and reloads them from worldData at a new position, then picks hitBody, head
 * and centerBody again by name.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.rube.Box2dLoader;

public class StickPlayer extends StickHuman {
    /**
     * Passed to the shared setupFixtures as this figure's group index; in Box2D, fixtures that
     * share a negative group index never collide with each other.
     */
    public static final short PLAYER_GROUP_INDEX = -2;

    double theta;
    float imH = 20, imL = 20;
    float wFoot = 6;
    float elapseFoot = 0;
    final Vector2 last_control_point = new Vector2();
    boolean pressControl;
    final Vector2 force = new Vector2();
    final Vector2 tmp = new Vector2();
    final Vector2 v_norm = new Vector2();

    /**
     * Smoothing weight for force: each update keeps 40% of the old force and takes 60% of the new
     * target, so an old x of 100 and a target of 0 give 40.
     */
    float alpha = 0.6f;

    private float powerFactor = 1f;

    @Override
    public float getPowerFactor() {
        return powerFactor;
    }
    void resetPowerFactor() {
        powerFactor = 1;
    }

    void setPowerFactor(float v) {
        powerFactor = v;
    }

    Body head;

    /**
     * The one-shot action returns true, so it runs on the actor's first act and is then removed.
     * This defers onEnter until the actor is being acted, which is normally when it is on a stage
     * and getStage() works.
     */
    public StickPlayer() {
        stickType = BodyID.TYPE_PLAYER;

        V = 40f;
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    @Override
    void setupFixtures() {
        setupFixtures(PLAYER_GROUP_INDEX);
    }

    void begin(float x, float y) {
        last_control_point.set(x, y);
        force.set(0, 0);
        pressControl = true;
    }

    static float deg2rad(float deg) {
        return (float)(deg * Math.PI / 180);
    }
    boolean updateForce;
    /**
     * Turns drag motion into spin. ddx and ddy are the movement since the last point, and
     * Utils.cross combines them with the current point. Values of 2 or less in magnitude are
     * ignored as jitter. Larger values are scaled by half the mass, so a value of 4 with mass 3
     * gives an impulse of 6 on centerBody.
     */
    void drag(float dx, float dy) {
        float ddx = dx - last_control_point.x;
        float ddy = dy - last_control_point.y;
        last_control_point.set(dx, dy);
        float w = Utils.cross(dx, dy, ddx, ddy);
        if(Math.abs(w) > 2) {
            w *= getMass() / 2;
            centerBody.applyAngularImpulse(w, true);
        }
    }
    void end(float x, float y) {
        pressControl = false;
    }

    /**
     * Splits hitBody's velocity into vv along the drag direction and a sideways remainder, which
     * is negated to cancel drift. The forward force is maxForce × (1 − vv/designV), clamped. At
     * half the design speed that is half of maxForce; at or above it, zero; moving backwards
     * clamps to the full maxForce. Sets updateForce so applyForce reuses this result for the
     * frame.
     */
    void updateForce(float dx, float dy) {
        v_norm.set(dx, dy).nor();
        Vector2 v = hitBody.getLinearVelocity();
        float vv = v.dot(v_norm);
        float sx = -(v.x - v_norm.x * vv);
        float sy = -(v.y - v_norm.y * vv);

        float ff = MathUtils.clamp(vv / getDesignV(), 0, 1);
        ff = (1 - ff) * maxForce();
        tmp.set(v_norm).scl(ff).add(sx, sy);
        force.x = (1-alpha) * force.x + alpha * tmp.x;
        force.y = (1-alpha) * force.y + alpha * tmp.y;
        updateForce = true;
    }
    /**
     * Same target as updateForce, but it reuses the v_norm left by the last updateForce call, so
     * updateForce must have run at least once.
     */
    void updateForce2() {
        Vector2 v = hitBody.getLinearVelocity();
        float vv = v.dot(v_norm);
        float sx = -(v.x - v_norm.x * vv);
        float sy = -(v.y - v_norm.y * vv);

        float ff = MathUtils.clamp(vv / getDesignV(), 0, 1);
        ff = (1 - ff) * maxForce();
        tmp.set(v_norm).scl(ff).add(sx, sy);
        force.x = (1-alpha) * force.x + alpha * tmp.x;
        force.y = (1-alpha) * force.y + alpha * tmp.y;
    }

    public void onEnter() {
        debugListener();
    }

    void debugHandL0() {
        float im;
        System.out.println("debug Hand L");
        // Picks a random sign for the impulse.
        if(MathUtils.randomBoolean()) {
            im = imH;
        } else {
            im = -imH;
        }
        im = im * getMass();
        Array<Body> handsL = getHandsL();
        // Starts at index 1, so the first body in the arm list gets no impulse.
        for (int i = 1; i < handsL.size; i++) {
            Body body = handsL.get(i);
            body.applyAngularImpulse(im, true);
        }
    }
    void debugHandR0() {
        float im;
        System.out.println("debug Hand R");
        if(MathUtils.randomBoolean()) {
            im = imH;
        } else {
            im = -imH;
        }
        im = im * getMass();
        Array<Body> handsR = getHandsR();
        for (int i = 1; i < handsR.size; i++) {
            Body body = handsR.get(i);
            body.applyAngularImpulse(im, true);
        }
    }

    void debugRotate(float im) {
        hitBody.applyAngularImpulse(im, true);
    }

    void debugHandL() {
        // A positive impulse turns counterclockwise in Box2D; debugHandR uses the opposite sign.
        float im = getMass() * 20;
        debugRotate(im);
    }

    void debugHandR() {
        float im = -getMass() * 20;
        debugRotate(im);
    }

    void debugLegL() {

    }

    void debugLegR() {

    }

    /**
     * keyDown returns true for every key, which marks each key event as handled.
     */
    void debugListener() {
        getStage().getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                switch (keycode) {
                    case Input.Keys.A:
                        debugHandL();
                        break;
                    case Input.Keys.D:
                        debugHandR();
                        break;

                    case Input.Keys.S:
                        debugLegR();
                        break;
                    case Input.Keys.W:
                        debugLegL();
                        break;
                }
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return super.keyUp(event, keycode);
            }
        });
    }

    public static void main(String[] args) {

    }

    /**
     * Uses the force from updateForce if one arrived this frame; otherwise recomputes it from the
     * current velocity along the previous direction. The flag is cleared so the next frame
     * recomputes.
     */
    void applyForce(float delta) {
        if(pressControl) {
            if(updateForce) {
                updateForce = false;
            } else {
                updateForce2();
            }
            hitBody.applyForceToCenter(force.x, force.y, true);
        }
    }

    /**
     * Oscillating torque of 50 × mass × sin(6t), with a period of about 1.05 s. Arm segments from
     * index 2 and leg segments from index 1 get mirrored signs on the left and right. Legs get 60%
     * of the arm torque.
     */
    void makeFloat(float delta) {
        elapseFoot += delta;
        float a =(float)(50 * Math.sin(wFoot * elapseFoot));
        float torq = getMass() * a;
        Array<Body> handsL = getHandsL();
        Array<Body> handsR = getHandsR();
        Array<Body> legsL = getLegsL();
        Array<Body> legsR = getLegsR();
        for (int i = 2; i < handsL.size; i++) {
            Body part = handsL.get(i);
            part.applyTorque(torq, true);
        }
        for (int i = 2; i < handsR.size; i++) {
            Body part = handsR.get(i);
            part.applyTorque(-torq, true);
        }
        torq = torq * 0.6f;
        for (int i = 1; i < legsL.size; i++) {
            Body part = legsL.get(i);
            part.applyTorque(torq, true);
        }
        for (int i = 1; i < legsR.size; i++) {
            Body part = legsR.get(i);
            part.applyTorque(-torq, true);
        }
    }

    void makeBalance2(float delta) {
        Vector2 p1 = head.getPosition();
        Vector2 p2 = hitBody.getPosition();
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        // Subtracting π/2 makes the head sitting straight above hitBody read as 0. The loops then
        // bring the angle within [−π, π].
        double angle = Math.atan2(dy, dx) - Math.PI/2;
        while(angle > Math.PI) {
            angle -= Math.PI;
        }
        while(angle < -Math.PI) {
            angle += Math.PI;
        }

        float w = Math.max(head.getAngularVelocity(), hitBody.getAngularVelocity());
        float L = (float)(10 * angle * head.getInertia() * delta);
    }

    void makeBalance3(float delta) {

    }

    /**
     * Applies an impulse of inertia × tilt / frame time, which removes the tilt's angular velocity
     * over one frame. The frame time comes from Gdx.graphics, not from delta. After wrapping, only
     * a tilt of exactly ±π is skipped.
     */
    void makeBalance(float delta) {
        double angle = hitBody.getAngle() - Math.PI/2;
        while(angle > Math.PI) {
            angle -= Math.PI;
        }
        while(angle < -Math.PI) {
            angle += Math.PI;
        }
        double aa = Math.abs(angle);
        if(aa >= Math.PI) {
            return;
        }
        float L = (float)(hitBody.getInertia() * angle / Gdx.graphics.getDeltaTime());
        hitBody.applyAngularImpulse(-L, true);
        System.out.printf("angle = %f, angle impulse = %f\n", angle, -L);
    }

    /**
     * For example, mass 2 and design speed 40 give 800.
     */
    float maxForce() {
        return getMass() * getDesignV() * 10;
    }

    /**
     * Runs every frame. The direction runs from the world origin to last_control_point. The speed
     * is read from head, but the smoothed force is applied to hitBody.
     */
    void applyControl(float delta) {
        if(!pressControl) {
            makeBalance2(delta);
        } else {
            v_norm.set(last_control_point).nor();
            Vector2 v = head.getLinearVelocity();
            float vv = v.dot(v_norm);
            float sx = -(v.x - v_norm.x * vv);
            float sy = -(v.y - v_norm.y * vv);

            float ff = MathUtils.clamp(vv / getDesignV(), 0, 1);
            ff = (1 - ff) * maxForce();
            tmp.set(v_norm).scl(ff).add(sx, sy);
            force.x = (1-alpha) * force.x + alpha * tmp.x;
            force.y = (1-alpha) * force.y + alpha * tmp.y;
            hitBody.applyForceToCenter(force, true);
        }
    }

    @Override
    public void act(float delta) {
        // Control force is added before the base act, so it belongs to the current frame.
        applyControl(delta);
        super.act(delta);
    }

    void applyControl2(float delta) {

    }

    void check() {
        Array<Contact> list = world.getContactList();
        for (Contact contact : list) {

        }
    }

    /**
     * The names body0, head and body1 must exist in the loaded scene data.
     */
    @Override
    void setDefaultHitBody() {
        hitBody = bodies.get(index.get("body0"));
        head = bodies.get(index.get("head"));
        centerBody = getBody("body1");
    }
    void postSetup() {
        setDefaultHitBody();
    }

    /**
     * resetJoints_ must run first so the name lookups in postSetup use the newly created bodies.
     */
    public void reborn(Vector2 phyPos) {
        resetJoints_(phyPos);
        postSetup();
    }

    /**
     * Destroying each body in Box2D also destroys its joints. The loader then rebuilds everything
     * from worldData at pos, with this object as hook. Hurt records and the drawer's image
     * bindings are reset to match the new bodies.
     */
    private void resetJoints_(Vector2 pos) {
        //清除旧关节
        for (Body b : bodies) {
            world.destroyBody(b);
        }
        if (bodies != null) bodies.clear();
        if (joints != null) joints.clear();
        //新建关节
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(this);
        loader.load(world, worldData, pos);
        bodies = loader.getBodies();
        joints = loader.getJoints();
        bodyDataList = worldData.getBodyList();
        setupAttachment();
        hurtRecord.clear();

        this.drawer.setup(worldData.getImageList(), bodies, mapper);
    }
}

/*
 * Runs a physics sandbox screen in which two StickBoy figures stand inside a walled box2d world.
 * The first figure can be pushed by a timed impulse, by the WASD keys or by an on-screen joystick
 * ball, and any body except the floor can be dragged with the pointer. setup calls create first,
 * which sets up the camera, renderers, world, input handlers and contact logging. It then builds
 * the figures, so the world must already exist. The handlers share the impulse vector and the
 * press_impulse flag with render, which applies the impulse to body0 and steps the world each
 * frame, then draws the debug view, the contact points and the UI stage.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.stickboy.newworld.StickScreen;

public class BoxScreen extends StickScreen {
    ShapeRenderer renderer;
    Box2DDebugRenderer debugRenderer;

    /**
     * Passed to World.step through v_iter; pos_iter holds the matching position iteration count.
     */
    final static int VELOCITY_ITERATIONS = 8;
    
    World world;
    Body groundBody;
    /**
     * AABB query callback used by touchDown. The query box only narrows the candidates, so each
     * fixture is checked exactly against testPoint. Returning false on the first real hit stops
     * the query with that body in hitBody; returning true keeps the search going.
     */
    QueryCallback callback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            if (fixture.testPoint(testPoint.x, testPoint.y)) {
                hitBody = fixture.getBody();
                return false;
            } else {
                return true;
            }
        }
    };
    Body hitBody;
    MouseJoint mouseJoint;
    /**
     * Shared by touchDown, touchDragged and the query callback; holds the latest touch converted
     * into world units, and z is not used.
     */
    Vector3 testPoint = new Vector3();

    /**
     * Receives the impulse in render; it is null until initPhysicsWorld sets it from the first
     * figure's BODY0 part, and render checks for that.
     */
    Body body0;

    int v_iter = VELOCITY_ITERATIONS;
    int pos_iter = 3;
    final Vector2 scratch = new Vector2();
    /**
     * Eight pixels per world unit, and pix2phyScale is its inverse, 0.125, so an offset of 20
     * pixels becomes 2.5 world units.
     */
    final float phy2Pix = 8f;
    final float pix2phyScale = 1/phy2Pix;

    final Matrix4 transform = new Matrix4();

    Array<StickBoy> sticks = new Array<StickBoy>();

    public BoxScreen(BaseGame game) {
        super(game);
    }

    @Override
    public BoxScreen setup(int glv) {
        create();

        initPhysicsWorld();
        return this;
    }

    /**
     * Order matters here: initPhy creates the world before addHandler and addContactListener use
     * it. The position and zoom set after camera.update take effect at the next camera.update,
     * which render calls every frame.
     */
    void create() {
        OrthographicCamera camera = getOrthoCamera();
        camera.viewportWidth = 100;
        camera.viewportHeight = 60;
        camera.update();
        
        // The view is centred at (0, 30). At zoom 1.5 the 100 x 60 viewport covers 150 x 90 world
        // units, so x runs from -75 to 75 and y from -15 to 75.
        camera.position.set(0, camera.viewportHeight/2f, 0);
        camera.zoom = 1.5f;
        
        System.out.printf("camera viewport= %f x %f\n", camera.viewportWidth, camera.viewportHeight);

        renderer = new ShapeRenderer();

        debugRenderer = new Box2DDebugRenderer();

        initPhy();
        addHandler();
        addHandle();

        addContactListener();
    }

    /**
     * Sets gravity to 9.8 downward in world units; true lets resting bodies sleep.
     */
    void initWorld() {
        scratch.set(0, -9.8f);
        world = new World(scratch, true);
    }

    void initBorder() {
        final float xOffset = 20f;
        float[] vy = new float[] {
                xOffset, xOffset,
                (480-xOffset), (480-xOffset)};

        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        groundBodyDef.position.set(0, 0);
        groundBody = world.createBody(groundBodyDef);
        PolygonShape groundBox = new PolygonShape();
        // ground block with half extents 50 x 3.75
        groundBox.setAsBox(50.0f, 3.75f, scratch.set(50, vy[0] * pix2phyScale), (0.0f)); // set half width and half height
        groundBody.createFixture(groundBox, (1.0f));
        // top & bottom
        groundBox.setAsBox(50.0f, 3.75f, scratch.set(50, vy[1] * pix2phyScale), (0.0f)); // set half width and half height
    }

    void initPhy() {
        // The world with its floor, side walls and roof, which the mouse joint anchors on.
        initPhy0();
    }

    /**
     * Builds a closed box from static edges: a floor at y=0.4 spanning x from -50 to 50, walls at
     * x=±48.75 rising to 58.75, and a roof at y=58.75 spanning ±49.75. Only the floor's body is
     * kept in groundBody; the walls and the roof are held only by the world.
     */
    void initPhy0() {
        scratch.set(0, -9.8f);
        world = new World(scratch, true);

        // static edge from x=-hw to x=hw
        EdgeShape shape = new EdgeShape();
        float hw = 50;
        shape.set(-hw, 0f, hw, 0f);

        // Bottom
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        groundBodyDef.position.set(0, 0.4f);
        groundBody = world.createBody(groundBodyDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.filter.groupIndex = 0;
        groundBody.createFixture(fixtureDef);

        // Side
        hw = 48.75f;
        float height = 58.75f;
        // A vertical edge from local (0, 0) to (0, 58.75), placed first at x=-48.75 and then at
        // x=48.75 by reusing groundBodyDef.
        shape.set(0, 0, 0, height);
        groundBodyDef.position.set(-hw, 0);
        Body body = world.createBody(groundBodyDef);
        body.createFixture(shape, 1f);

        groundBodyDef.position.set(hw, 0);
        body = world.createBody(groundBodyDef);
        body.createFixture(shape, 1f);

        // Top
        groundBodyDef.position.set(0, height);
        // ww is 49.75, so the roof reaches one unit past each wall.
        float ww = hw+1;
        shape.set(-ww, 0, ww, 0);
        body = world.createBody(groundBodyDef);
        body.createFixture(shape, 1f);

        shape.dispose();
    }

    /**
     * Needs the world from create. Only the first figure gets initPlayer and supplies body0, and
     * it stays at index 0 of sticks, whose mass the joystick reads. The second figure is only
     * added to sticks.
     */
    void initPhysicsWorld() {
        StickData stick_data = StickRawData.getPlayerData();
        StickBoy stickBoy = StickBuilder.build(world, 25, 33*1.25f, stick_data);
        stickBoy.initPlayer();
        body0 = stickBoy.map.get(StickBoy.BODY0);
        sticks.add(stickBoy);

        stickBoy = StickBuilder.build(world, 0, 30*1.25f, StickRawData.getPlayerEnemy2());
        sticks.add(stickBoy);
    }

    void addHandler() {
        Actor hitArea = new Actor();
        hitArea.setBounds(0, 0, 800, 480);
        hitArea.setTouchable(Touchable.enabled);

        Action impulseAction = new Action() {
            @Override
            public boolean act(float delta) {
                impulse.set(0, 100f);
                press_impulse = true;
                return true;
            }
        };
        final Action end = new Action() {
            @Override
            public boolean act(float delta) {
                press_impulse = false;
                return true;
            }
        };
        // Three seconds in, the impulse becomes (0, 100) and render starts applying it every
        // frame. The sequence runs the second delay only after the first action finishes, so
        // pushing stops two seconds later, five seconds from the start.
        stage.addAction(Actions.sequence(Actions.delay(3, impulseAction), Actions.delay(2, end)));

        stage.getRoot().addListener(new InputListener() {

            Vector2 target = new Vector2();

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Each of W, A, S and D sets the impulse to 80 along one axis, replacing any
                // joystick value, and render applies it until keyUp. Any other key returns false,
                // leaving the event unhandled.
                float max = 80f;
                Vector2 v = impulse;
                switch(keycode) {
                    case Keys.A:
                        v.set(-max, 0);
                        break;
                    case Keys.D:
                        v.set(max, 0);
                        break;
                    case Keys.S:
                        v.set(0, -max);
                        break;
                    case Keys.W:
                        v.set(0, max);
                        break;
                    default:
                        return false;
                }
                System.out.println("add listener... ");
                press_impulse = true;
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // Releasing any of the four keys clears press_impulse, even while another of them
                // is still held down. The impulse value itself stays until something sets it
                // again.
                switch(keycode) {
                    case Keys.A:
                    case Keys.D:
                    case Keys.S:
                    case Keys.W:
                    press_impulse = false;
                        break;
                }
                return true;
            }

            @Override
            public boolean touchDown( InputEvent event, float x, float y, int pointer, int button ) {
                OrthographicCamera camera = getOrthoCamera();
                // Converts the touch position through the world camera into world units in
                // testPoint.
                camera.unproject(testPoint.set(x, y, 0));
                hitBody = null;
                // hitBody is reset first so that a miss leaves it null. The 0.0002-wide box around
                // the point gathers candidates, and the callback keeps the first fixture that
                // really contains the point.
                world.QueryAABB(callback, testPoint.x-0.0001f, testPoint.y-0.0001f, testPoint.x+0.0001f, testPoint.y+0.0001f);
                // The floor's body cannot be grabbed, because it serves as the joint's anchor
                // bodyA.
                if (hitBody == groundBody) {
                    hitBody = null;
                }
                System.out.printf("test point = (%f, %f), result=%s\n", testPoint.x, testPoint.y, hitBody);
                if (hitBody != null && hitBody.getType() != BodyDef.BodyType.KinematicBody) {
                    MouseJointDef def = new MouseJointDef();
                    def.bodyA = groundBody;
                    def.bodyB = hitBody;
                    def.collideConnected = true;
                    def.target.set(testPoint.x, testPoint.y);
                    // maxForce scales with the body's mass, so light and heavy bodies follow the
                    // pointer alike; a 2 kg body gets 2000.
                    def.maxForce = 1000f * hitBody.getMass();

                    mouseJoint = (MouseJoint) world.createJoint(def);
                    hitBody.setAwake(true);
                    // Taking the touch brings its drag and release here.
                    return true;
                }
                return false;
            }

            @Override
            public void touchDragged( InputEvent event, float x, float y, int pointer ) {
                OrthographicCamera camera = getOrthoCamera();
                if (mouseJoint != null) {
                    camera.unproject(testPoint.set(x, y, 0));
                    // Moves the joint target only while a joint exists, reusing target so no new
                    // vector is made per drag.
                    mouseJoint.setTarget(target.set(testPoint.x, testPoint.y));
                }
            }

            @Override
            public void touchUp( InputEvent event, float x, float y, int pointer, int button ) {
                if (mouseJoint != null) {
                    // Nulling the joint after destroying it keeps touchDragged from using a
                    // destroyed joint.
                    world.destroyJoint(mouseJoint);
                    mouseJoint = null;
                }
            }
        });
    }

    /**
     * Builds an on-screen joystick on the UI stage: the ball starts on its background at (700,
     * 80), and dragging it sets the impulse.
     */
    void addHandle() {

        Stage stage = getUi_stage();
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        ScalableAnchorActor ballBg = new ScalableAnchorActor(ta.findRegion("ballBg"));
        ScalableAnchorActor ball = new ScalableAnchorActor(ta.findRegion("ball"));
        stage.addActor(ballBg);
        stage.addActor(ball);

        ballBg.setPosition(700, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());
        ball.setTouchable(Touchable.enabled);

        ball.addListener(new InputListener() {
            // The one pointer that owns the ball, with -1 meaning free; a second finger is refused
            // until touchUp.
            int pointer = -1;
            @Override
            public boolean touchDown( InputEvent event, float x, float y, int pointer, int button ) {
                if (this.pointer != -1)
                    return false;
                this.pointer = pointer;
                return true;
            }

            @Override
            public void touchDragged( InputEvent event, float x, float y, int pointer ) {
                System.out.println("drag ...");
                // The drag vector is the offset from the background's position in stage
                // coordinates.
                float dx = event.getStageX()-ballBg.getX();
                float dy = event.getStageY()-ballBg.getY();
                updateForce(dx, dy);
                press_impulse = true;
            }

            @Override
            public void touchUp( InputEvent event, float x, float y, int pointer, int button ) {
                System.out.println("up ...");
                this.pointer = -1;

                // Recomputes the impulse for the release point, then snaps the ball back to the
                // centre and stops pushing.
                float dx = event.getStageX()-ballBg.getX();
                float dy = event.getStageY()-ballBg.getY();
                updateForce(dx, dy);

                ball.setPosition(ballBg.getX(), ballBg.getY());
                press_impulse = false;
            }


            // Clamps the offset to radius r, half the background width, then scales it by mass * 3
            // / r, so full deflection gives an impulse of length mass * 3. For example, with r=50,
            // a drag of (80, 60) has length 100 > 50 and shrinks by 50/100 to (40, 30); with mass
            // 2 the factor is 0.12, giving (4.8, 3.6). The ball is drawn at the clamped offset.
            void updateForce(float dx, float dy) {
                float r = ballBg.getWidth()/2f;
                float t = r*r;
                float dd = (dx*dx+dy*dy);
                if (dd > t) {
                    float inv = (float) (1 / Math.sqrt(dd));
                    dx *= r*inv;
                    dy *= r*inv;
                }
                float v = 3;
                float value = sticks.get(0).getMass()*v/r;
                impulse.set(dx, dy).scl(value);

                ball.setPosition(ballBg.getX() + dx, ballBg.getY() + dy);
            }
        });
    }

    /**
     * Logs begin, end and post-solve events only when both bodies are dynamic, so touches with the
     * floor, walls or roof are silent; no contact is altered.
     */
    void addContactListener() {
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact( Contact contact ) {
                Fixture fa = contact.getFixtureA(), fb = contact.getFixtureB();
                Body ba = fa.getBody(), bb = fb.getBody();
                if (ba.getType() == BodyDef.BodyType.DynamicBody && bb.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("Begin contact A: fixture = %s, body = %s\n", fa, ba);
                    System.out.printf("Begin contact B: fixture = %s, body = %s\n", fb, bb);
                }
            }

            @Override
            public void endContact( Contact contact ) {
                Fixture fa = contact.getFixtureA(), fb = contact.getFixtureB();
                Body ba = fa.getBody(), bb = fb.getBody();
                if (ba.getType() == BodyDef.BodyType.DynamicBody && bb.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("End contact A: fixture = %s, body = %s\n", fa, ba);
                    System.out.printf("End contact B: fixture = %s, body = %s\n", fb, bb);
                }
            }

            @Override
            public void preSolve( Contact contact, Manifold oldManifold ) {
            }

            @Override
            public void postSolve( Contact contact, ContactImpulse contactImpulse ) {
                Fixture fa = contact.getFixtureA(), fb = contact.getFixtureB();
                Body ba = fa.getBody(), bb = fb.getBody();
                if (ba.getType() == BodyDef.BodyType.DynamicBody && bb.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.println("post solve, controlForce=" + contactImpulse);
                }
            }
        });
    }

    /**
     * Written by the timed actions, the keys and the joystick, and read by render; the last writer
     * wins.
     */
    boolean press_impulse = false;
    final Vector2 impulse = new Vector2();

    @Override
    public void render(float delta) {
        // The stages act before the physics step, so the impulse state set by actions or input
        // this frame applies in the same frame.
        stage.act();
        getUi_stage().act();

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        OrthographicCamera camera = this.getOrthoCamera();
        camera.update();
        // The impulse is added again every frame while the flag is set, so velocity keeps building
        // as long as it is held; true wakes a sleeping body.
        if (press_impulse && body0 != null) {
            body0.applyLinearImpulse(impulse, body0.getWorldCenter(), true);
        }

            // Steps by this frame's own delta, so the step length follows the frame rate.
            float timeStep = Gdx.graphics.getDeltaTime();
            world.step(timeStep, v_iter, pos_iter);

        debugRenderer.render(world, camera.combined);

        renderer.setProjectionMatrix(camera.combined);
        renderer.begin(ShapeRenderer.ShapeType.Point);
        renderer.setColor(0, 1, 0, 1);
        // Draws each touching contact's world points as green dots; contacts that are not touching
        // have only overlapping bounding boxes and no points, so they are skipped.
        for(int i = 0; i < world.getContactCount(); i++) {
            Contact contact = world.getContactList().get(i);
            if(contact.isTouching()) {
                WorldManifold manifold = contact.getWorldManifold();
                int numContactPoints = manifold.getNumberOfContactPoints();
                for(int j = 0; j < numContactPoints; j++) {
                    Vector2 point = manifold.getPoints()[j];
                    renderer.point(point.x, point.y, 0);
                }
            }

        }
        renderer.end();
        getUi_stage().draw();
    }

    @Override
    public void dispose() {
        // Disposing the world also frees its bodies, fixtures and joints.
        super.dispose();
        renderer.dispose();
        debugRenderer.dispose();
        world.dispose();
    }
}

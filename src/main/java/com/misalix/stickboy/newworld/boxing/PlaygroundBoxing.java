/*
 * Runs one boxing level inside a Box2D world. Json scenes loaded through the rube loader give the
 * arena, traps and moving gears, and each fighter is a StickHuman built from a level CSV row, with
 * row 0 as the player. setup fills the level data, counters and hurt-text table, then setAll
 * builds the textures, world, ground, player and enemies in that order; onEnter subscribes to the
 * hub. Each act steps the world with a time-scaled delta in RUNNING, REVIVING or WINNING, then
 * runs the over checks and camera follow. All damage starts in the ContactListener callbacks,
 * which route hits to do_trap, do_weapon or handle_hit_stick, each ending in do_hurt. The private
 * _state_ decides whether contacts, gears, logic and camera run, and it changes through setState,
 * setPause, resume and hub messages.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.ImageSourceImpl;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlaygroundBoxing extends Group implements ContactListener, Hub.Listener<MessageChannels.Message> {

    String[] text_map = {"arm", "PUNCH",
                         "leg", "KICK",
                         "head", "BUTT"};
    String[] text_weapon = {"sword", "SLASH", "guan", "STICK"};
    /**
     * Filled by initHurtText during setup. do_trap, do_weapon and both showHurtText overloads read
     * it, and a missing entry at either level shows no text.
     */
    Map<String, Map<String, String>> hurtTextMap = new HashMap<>();
    /**
     * Drawers for the ground scene and for every sword loaded. draw paints them in insertion order
     * before the child actors, so the ground drawer, added first, is at the bottom.
     */
    final Array<ImageDrawer> drawers = new Array<>();
    /**
     * Enemies still alive. calGeneratePos, calCameraZoom, isWin and the endless top-up all read
     * it, and do_hurt removes an enemy when it dies.
     */
    final Array<StickHuman> enemies = new Array<>();
    /**
     * Grows by one for every sword that addSword_ loads. tryAddEndlessEnemy stops arming new
     * enemies once it holds six.
     */
    final Array<Attachment.WeaponAttachment> weapons = new Array<>();
    /**
     * Rows loaded by init_lv_data. The non-endless enemy count and every spawn read from it.
     */
    List<LevelBoxData> roleList;
    World world;
    StickPlayer player;
    TextureMapper mapper;
    int glv;
    /**
     * CSV row of this level. Its llv picks the role file, and its env picks the ground scene.
     */
    GlvObj lvObj;
    /**
     * Supplies the pixel and physics scales, the box camera and the coin animation. The two
     * conversion methods use it, so it must be set before setup converts the player's spawn
     * position.
     */
    ScreenBoxing screen;
    StarEvaluateData starEvaluateData;
    final Vector2 controlForce = new Vector2();
    /**
     * Scratch vector shared by initWorld, addSword_, addStickman and debugListener. Each caller
     * overwrites it, so a value held in it must be used before the next of these calls.
     */
    final Vector2 tmp = new Vector2();
    /**
     * act multiplies the factor from update(delta) into the physics delta. do_hurt calls doScale
     * whenever the player really loses hp.
     */
    TimeScaler timeScaler = new TimeScaler();
    /**
     * One updater per gear found by setupGears. They move only in RUNNING; stopGears and
     * restoreGears zero or restore their bodies' velocities.
     */
    Array<GearUpdater> gearUpdaterArray = new Array<>();
    EnemyStatistics es;
    /**
     * Counts enemy hits. do_hurt flushes it when the player loses hp, and onRevive flushes it
     * after a revive.
     */
    ComboCounter comboCounter;

    /**
     * The stick.atlas mapper is shared by every drawer and by showHurtText, whose text names are
     * region names in this atlas.
     */
    void init_textures() {
        TextureAtlas ta = Utils.load_get("stick.atlas");
        mapper = new ImageSourceImpl.AtlasMap(ta);
    }

    void init_lv_data() {
        CSV_center csv = PlatformDC.get().csv();
        // lvObj must be loaded before addGround, which reads its env property.
        lvObj = csv.getGlvObj(glv);
        // The level file comes from the level's llv value, for example 3 gives "cs/lvB3.csv". Row
        // 0 is the player and the other rows are enemies.
        roleList = Helper.loadCSV(LevelBoxData.class, "cs/lvB"+lvObj.getLlv()+".csv");
    }

    /**
     * Returns this so the call can be chained. es is created before setAll because initEnemies
     * reports each spawned enemy to it, and the hurt text table exists before any contact can
     * occur.
     */
    PlaygroundBoxing setup(int glv) {
        this.glv = glv;
        init_lv_data();
        // The combo time is fixed at 5 for every boxing level instead of being read from lvObj.
        comboCounter = new ComboCounter(5);
        if (Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics(); //endless
        }
        else {
            // Row 0 of roleList is the player (see addStickman), so the enemy count is the size
            // minus one. For example, 4 rows give 3 enemies to beat.
            int n = roleList.size()-1;
            es = new EnemyStatistics(n); // n enemies to win
        }
        initHurtText();
        setAll();
        return this;
    }

    /**
     * Requires an existing StickScreen, because the result of tryGet is used without a check.
     */
    void onEnter() {
        StickScreen ss = StickScreen.tryGet();
        // These channels are the ones delivered to receiveMessage.
        ss.getHub().subscribe(this, MessageChannels.BUF_ORDER_i, MessageChannels.BUF_STIMULANT_END,
                MessageChannels.BUF_SWITCH_i, MessageChannels.GET_PAUSE_PARAMETER, MessageChannels.UI_PAUSE,
                MessageChannels.UI_RESUME, MessageChannels.LEVEL_REVIVE, MessageChannels.UPDATE_HP_f);
    }

    void initWorld() {
        // Gravity of -100 in physics units, with sleeping bodies allowed.
        world = new World(tmp.set(0, -100f), true);
        // Forces applied during a step are cleared after it. The contact handlers use linear
        // impulses, which change velocity at once.
        world.setAutoClearForces(true);
    }

    /**
     * Loads the env scene named in the level row (box1.json when absent), gives it a drawer, and
     * marks its trap bodies and gears.
     */
    void addGround() {
        String file = "rube/"+lvObj.getString("env", "box1.json");
        WorldData worldData = JsonLoader.load(file);
        Box2dLoader loader = new Box2dLoader();
        loader.setHook(new Box2dLoader.HookAdapter() {
            @Override
            public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {
                /** fixtures of the ground never collide with each other */
                fixtureDef.filter.groupIndex = Short.MIN_VALUE;
            }
        });
        // The offset is zero, so the scene keeps its own physics coordinates.
        loader.load(world, worldData, new Vector2());

        /** add drawer */
        ImageDrawer drawer = new ImageDrawer();
        Array<ImageData> imageList = worldData.getImageList();
        /** make sure it is at first position */
        for (int i = 0; i < imageList.size; i++) {
            ImageData imageData = imageList.get(i);
            String name = imageData.getFilename();
            if (name != null && name.equals("bgBox")) {
                imageList.removeIndex(i);
                imageList.insert(0, imageData);
                break;
            }
        }
        // physics-to-pixel scale
        drawer.setPhy2Pix(4f).setup(worldData.getImageList(), loader.getBodies(), mapper);
        // Added to drawers before any sword, so the ground is painted beneath the weapons.
        drawers.add(drawer);

        // Runs after load because it reads the loader's bodies.
        setup_ground_trap(worldData, loader);

        // The box size is fixed at 200 by 130, not read from the world data.
        box_width = 200;
        box_height = 130;
    }

    public float getBoxWidth() {
        return box_width;
    }

    public float getBoxHeight() {
        return box_height;
    }

    /**
     * Set only by addGround and read through getBoxWidth and getBoxHeight.
     */
    private float box_width;
    private float box_height;

    /**
     * Tags trap bodies with a TrapAttachment, which handle_hit recognises through
     * BodyID.TYPE_TRAP, then sets up the gears listed in the world's moveGears property.
     */
    void setup_ground_trap(WorldData worldData, Box2dLoader loader) {
        Array<BodyData> bodyDataList = worldData.getBodyList();
        Array<Body> bodies = loader.getBodies();
        // Assumes the loader's bodies and the world data's body list are parallel, so index i in
        // one matches index i in the other.
        for (int i = 0; i < bodies.size; i++) {
            BodyData bodyData = bodyDataList.get(i);
            Body body = bodies.get(i);
            Properties p = bodyData.getProperties();
            // A body without a type property, or with any other type, is left untagged.
            String type = Properties.getString(p, "type", null);
            if (type != null && type.equals("trap")) {
                // A body typed "trap" is expected to carry an integer "power" property.
                int power = p.get("power", Integer.class);
                Attachment.TrapAttachment trap = new Attachment.TrapAttachment(power);
                body.setUserData(trap);
            }
        }
        // Without a moveGears property the level has no moving gears, and gearUpdaterArray stays
        // empty.
        String moveGears = Properties.getString(worldData.getProperties(), "moveGears", null);
        if (moveGears != null) {
            // moveGears is a colon-separated list of object names, for example "g1:g2" gives two
            // gears.
            setupGears(worldData, loader, moveGears.split(":"));
        }
    }

    /**
     * Each name is looked up as a scene object. The object's body property names the body to move,
     * with pin as the default.
     */
    void setupGears(WorldData worldData, Box2dLoader loader, String[] gears) {
        Array<BodyData> bodyDataArray = worldData.getBodyList();
        Array<Body> bodies = loader.getBodies();
        for (int i = 0, n = gears.length; i < n; i++) {
            String name = gears[i];
            ObjectData objectData = worldData.findObjectByName(name);
            // An unknown gear name is skipped instead of failing the load.
            if (objectData == null) {
                continue;
            }
            /** the body name can be configured in the gear object */
            String bodyName = Properties.getString(objectData.getProperties(), "body", "pin");
            // The object's name is compared with each body's path, so only bodies inside that
            // object match.
            String path = objectData.getName();
            for (int j = 0, nn = bodyDataArray.size; j < nn; j++) {
                BodyData bodyData = bodyDataArray.get(j);
                // A gear's body is matched by both name and path; only the first match is used,
                // and its index is taken from the parallel bodies array.
                if (bodyData.getName().equals(bodyName) && bodyData.getPath().equals(path)) {
                    Body body = bodies.get(j);
                    setupMoveGear(worldData, objectData, bodyData, body);
                    break;
                }
            }
        }
    }

    /**
     * A GearUpdater built here is driven by updateMovingGears and halted or restarted by stopGears
     * and restoreGears.
     */
    void setupMoveGear(WorldData worldData, ObjectData objectData, BodyData bodyData, Body body) {
        if (body != null) {
            GearUpdater g = new GearUpdater(worldData, objectData, body);
            gearUpdaterArray.add(g);
        }
    }

    /**
     * Scales the given vector in place and returns it; callers get their argument changed.
     */
    Vector2 convertPix2Phy(Vector2 p) {
        return p.scl(screen.getPix2phy());
    }

    /**
     * Scales its argument in place, like convertPix2Phy. Callers pass vectors from
     * Body.getPosition, which libGDX refills on every call, so scaling one does not move the body.
     */
    Vector2 convertPhy2Pix(Vector2 p) {
        return p.scl(screen.getPhy2pix());
    }

    void setupSword(Body body) {
        for (Fixture f : body.getFixtureList()) {
            // Weapon fixtures get zero friction, so a blade meeting a body produces no friction
            // force.
            f.setFriction(0f);
        }
    }

    /**
     * Loads the sword scene at the hand's circle fixture and tags its first body as a weapon with
     * the file's power (1 when absent). It then zeroes the blade's friction, registers a drawer,
     * and hands the fixture and blade to the human's do_bind_sword.
     */
    void addSword_(String swordName, Body hand, StickHuman human) {
        String file = "rube/" + swordName + ".json";
        WorldData worldData = JsonLoader.load(file);
        Box2dLoader loader = new Box2dLoader();
        Fixture circle = null;
        /** find fixture with circle shape from the arm end point as the attachment to the arm */
        for (Fixture fixture : hand.getFixtureList()) {
            if (fixture.getShape() instanceof CircleShape) {
                circle = fixture;
                break;
            }
        }
        if (circle == null) {
            throw new IllegalArgumentException("the endpoint of hand must have a circle shape fixture");
        }
        CircleShape shape = (CircleShape) circle.getShape();
        // The circle's local centre is turned into a world point so the sword is loaded at the end
        // of the hand.
        tmp.set(shape.getPosition());
        tmp.set(hand.getWorldPoint(tmp));
        loader.load(world, worldData, tmp);
        // Only the first body from the sword file becomes the weapon and gets the attachment.
        Body sword = loader.getBodies().first();
        // Bullet mode turns on continuous collision for the fast-moving blade so it does not pass
        // through thin bodies within one step.
        sword.setBullet(true);
        // The attachment becomes the body's userData, which beginContact and preSolve use to tell
        // a weapon from other bodies.
        Attachment.WeaponAttachment at = new Attachment.WeaponAttachment(sword);
        at.name = swordName;
        Properties properties = worldData.getProperties();
        int power = Properties.getInt(properties, "power", 1);
        at.setPower(power);
        sword.setUserData(at);
        setupSword(sword);

        ImageDrawer drawer = new ImageDrawer();
        drawer.setPhy2Pix(4f).setup(worldData.getImageList(), loader.getBodies(), mapper);
        drawers.add(drawer);

        weapons.add(at);
        human.do_bind_sword(circle, sword);
    }

    /**
     * Walks pref0, pref1, ... and stops at the first missing name, returning the body of the last
     * one found. For example, with arm_l0 to arm_l2 present it returns arm_l2. If pref0 is missing
     * it returns null even when higher indices exist.
     */
    Body findHandByName(StickHuman human, String pref_name) {
        Body hand = null;
        for (int i = 0;;) {
            String tmp = pref_name+i;
            Integer index = human.index.get(tmp);
            i++;
            if (index == null) break;

            hand = human.bodies.get(index);
        }
        return hand;
    }

    /**
     * demo is an alias for the sword file. left selects the arm_l chain, otherwise arm_r, and the
     * last segment found becomes the hand.
     */
    void addSword_(String swordName, StickHuman human, boolean left) {
        if (swordName.equals("demo")) {
            swordName = "sword";
        }
        String pref;
        if (left) {
            pref = "arm_l";
        } else {
            pref = "arm_r";
        }
        Body hand = findHandByName(human, pref);
        if (hand == null) {
            throw new IllegalArgumentException("stick man must have arms named `arm_[lr][0-9]`");
        }
        addSword_(swordName, hand, human);
    }

    /**
     * A row can arm each side separately. A name given for a side loads that sword file, and a row
     * with neither gets no sword.
     */
    void tryAddSword(LevelBoxData data, StickHuman human) {
        /** 1.  sword Left   */
        String name = data.getString("swordL", null);
        if (name != null) {
            addSword_(name, human, true);
        }
        /** 2. sword right  */
        name = data.getString("swordR", null);
        if (name != null) {
            addSword_(name, human, false);
        }
    }

    /**
     * Builds the player from row 0, with hp and power defaulting to 1, at the row's born position
     * converted to physics units. It then arms the player and spawns the enemies.
     */
    void addStickman() {
        // Row 0 always describes the player.
        LevelBoxData data = roleList.get(0);
        String file = "rube/" + data.rube_name;
        StickPlayer player = new StickPlayer();
        player.initHealth(data.getInt("hp", 1));
        player.initPower(data.getInt("power", 1));
        // tmp is converted to physics units in place before setup.
        Vector2 pos= tmp.set(data.bornX, data.bornY);
        player.setup(world, file, convertPix2Phy(pos));
        player.setupDrawer(mapper, 4f);
        this.player = player;
        addActor(player);

        tryAddSword(data, player);
        initEnemies();
    }

    /**
     * Every enemy gets its behaviour tree from AIFactory.make1, bound to this level and that
     * human.
     */
    void setupAI(StickHuman stick, LevelBoxData boxData) {
        stick.ai_root = AIFactory.make1(this, stick);
    }

    /**
     * Spawns rows 1 onward for a normal level, or at most rows 1 and 2 for an endless one. Each
     * position comes from calGeneratePos, which avoids enemies already in the list, so each enemy
     * is added before the next position is chosen.
     */
    void initEnemies() {
        int n = roleList.size();
        boolean endless = Levels.isEndlessLv(glv);
        if (endless) {
            // Endless levels start from at most rows 1 and 2, that is two enemies, matching the
            // minimum that tryAddEndlessEnemy keeps.
            n = Math.min(3, n);
        }
        for (int i = 1; i < n; i++) {
            LevelBoxData data = roleList.get(i);
            // Enemy rows name their file through name(), while row 0 uses rube_name.
            String file = "rube/" + data.name();
            StickHuman e = new StickHuman();
            e.stickData = data;
            e.initHealth(data.getInt("hp", 1));
            e.initPower(data.getInt("power", 1));
            e.setup(world, file, calGeneratePos());
            e.setupDrawer(mapper, 4f);
            setupAI(e, data);
            enemies.add(e);
            // es gets the count after each add, so it sees 1, 2, ... in turn.
            es.onAddEnemy(enemies.size);
            addActor(e);

            tryAddSword(data, e);
        }
    }

    /**
     * Needs a stage, so it works only once this group is on one. keyDown returns true, so this
     * listener claims every key press on the root.
     */
    void debugListener() {
        getStage().getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.S) { // S key
                    // Spawns a copy of the first enemy row, so at least two rows are needed.
                    LevelBoxData data = roleList.get(1);
                    String file = "rube/" + data.name();
                    StickHuman e = new StickHuman();
                    e.stickData = data;
                    e.initHealth(data.getInt("hp", 1));
                    e.initPower(data.getInt("power", 1));
                    // The position is given in pixels and converted in place through tmp.
                    e.setup(world, file, convertPix2Phy(tmp.set(500, 240)));
                    e.setupDrawer(mapper, 4f);
                    setupAI(e, data);
                    enemies.add(e);
                    addActor(e);
                }
                return super.keyUp(event, keycode);
            }
        });

    }

    /**
     * Builds an on-screen stick. ballBg at (700, 80) takes the touches, and ball follows the
     * finger inside the pad's circle. The player receives begin, drag and end with the touch
     * offset divided by the pad radius.
     */
    public void addHandle(SceneUI ui) {
        TextureAtlas ta = Utils.load_get("sceneui.atlas");
        ScalableAnchorActor ballBg = new ScalableAnchorActor(ta.findRegion("ballBg"));
        ScalableAnchorActor ball = new ScalableAnchorActor(ta.findRegion("ball"));
        ui.addActor(ballBg);
        ui.addActor(ball);
        ballBg.setPosition(400+300, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());
        ballBg.setTouchable(Touchable.enabled);
        ballBg.addListener(new InputListener() {
            // The pointer that owns the stick, or -1 while no finger holds it.
            int pointer = -1;
            // Read once when the listener is built; updateBall reads ballBg's width afresh on each
            // call.
            final float control_radius = ballBg.getWidth()/2;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean started = false;
                // Only one pointer drives the stick, and only while RUNNING. Returning true keeps
                // the drag and up events coming to this listener.
                if (this.pointer == -1 && getState() == GameState.RUNNING) {
                    this.pointer = pointer;
                    updateBall(x, y);
                    // The input is divided by the pad radius, so the rim is 1. Only the ball is
                    // clamped; these values can exceed 1.
                    player.begin(x/control_radius, y/control_radius);
                    started = true;
                }
                return started;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (this.pointer == pointer) {
                    // Leaving RUNNING mid-drag releases the stick as if the finger had lifted.
                    if (getState() != GameState.RUNNING) {
                        touchUp(event, x, y, pointer, 0);
                        this.pointer = -1;
                    }
                    else {
                        updateBall(x, y);
                        player.drag(x/control_radius, y/control_radius);
                    }
                }
            }

            void updateBall(float dx, float dy) {
                updateBall(dx, dy, 1);
            }

            // Keeps the ball inside the pad circle. For example, with r = 50, a drag to (60,80)
            // has squared length 10000 > 2500 and is scaled by 50/100 to (30,40).
            void updateBall(float dx, float dy, float scale) {
                float r = ballBg.getWidth()/2;
                float t = r*r;
                float dd = dx*dx+dy*dy;
                if (dd > t) {
                    float inv = (float) (1/Math.sqrt(dd));
                    dx *= r*inv;
                    dy *= r*inv;
                }
                ball.setPosition(ballBg.getX()+dx, ballBg.getY()+dy);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only the finger that started the drag ends it. The ball snaps back to the pad's
                // centre, and end receives the release point in pad radii.
                if (this.pointer == pointer) {
                    this.pointer = -1;
                    ball.setPosition(ballBg.getX(), ballBg.getY());
                    player.end(x/control_radius, y/control_radius);
                }
            }
        });
    }

    /**
     * Bounces the human off the trap and hurts the touched part. On a real hit, the text stored
     * under trap for that part's typename is shown.
     */
    void do_trap(StickHuman.StickAttachment attachment, Body trap, Contact contact) {
        WorldManifold m = contact.getWorldManifold();
        // With no contact points there is nothing to bounce or hurt.
        if (m.getNumberOfContactPoints() < 1) return;

        // The bounce comes before do_hurt, so a trap pushes even when the hit is refused or does
        // no damage. Example: power 4 on a part with factor 1.5 gives (int) 6.0 = 6.
        bounceBodies(contact, 1200);
        Attachment.TrapAttachment ta = (Attachment.TrapAttachment) trap.getUserData();
        int power = ta.getPower();
        // Trap damage is the trap's power times the hit part's factor, truncated to int.
        boolean hurt = do_hurt(attachment, (int) (power * attachment.getHurtFactor()));
        if (hurt) {
            Map<String, String> m_map = hurtTextMap.get(attachment.typename);
            if (m_map != null) {
                String s =  m_map.get("trap");
                if (s != null) {
                    showHurtText(s, attachment);
                }
            }
        }
    }

    /**
     * stickFixture belongs to the human, and other to the body it touched. The other body's
     * attachment type picks the handler; a body with no attachment or another type is ignored.
     */
    void handle_hit(StickHuman.StickAttachment attachment, Fixture stickFixture, Fixture other, Contact contact) {
        BodyAttachment at = (BodyAttachment) other.getBody().getUserData();
        Body otherBody = other.getBody();
        if (at != null) {
            switch (at.type()) {
                case BodyID.TYPE_TRAP: { // trap
                    do_trap(attachment, otherBody, contact);
                    break;
                }
                case BodyID.TYPE_WEAPON: { // weapon
                    do_weapon(attachment, stickFixture, other, contact);
                    break;
                }
            }
        }
    }

    /**
     * The impulse is applied once per contact point, so a two-point contact pushes twice as hard.
     * B is pushed along the manifold normal and A the opposite way. The method returns false and
     * pushes nothing when there are no contact points.
     */
    boolean bounceBodies(Contact contact, float impulse) {
        WorldManifold m = contact.getWorldManifold();
        int n = m.getNumberOfContactPoints();
        if (n < 1) {
            return false;
        }
        // Box2D's world manifold normal points from A to B, which is why B is pushed along it and
        // A against it.
        Vector2 normal = m.getNormal();
        Vector2[] points = m.getPoints();
        Body bodyA = contact.getFixtureA().getBody();
        Body bodyB = contact.getFixtureB().getBody();
        // Example: impulse 1200 with normal (0, 1) gives (0, 1200) on B and (0, -1200) on A at
        // each contact point.
        float iix = impulse*normal.x;
        float iiy = impulse*normal.y;
        for (int i = 0; i < n; i++) {
            Vector2 point = points[i];
            bodyB.applyLinearImpulse(iix, iiy, point.x, point.y, true);
            bodyA.applyLinearImpulse(-iix, -iiy, point.x, point.y, true);
        }
        return true;
    }

    /**
     * A weapon with an owner hurts stick parts of the other stick type and pushes them apart. A
     * stick man who touches an ownerless weapon is offered it through tryBoundWeapon.
     */
    void do_weapon(StickHuman.StickAttachment attachment, Fixture stickFixture, Fixture weaponFixture, Contact contact) {
        Body bodyWeapon = weaponFixture.getBody();
        Attachment.WeaponAttachment wa = (Attachment.WeaponAttachment) bodyWeapon.getUserData();
        Body weaponOwner = wa.getOwner();
        if (weaponOwner != null) {
            StickHuman owner = wa.getHuman();
            StickHuman man = attachment.getStickman();
            // a weapon does not hurt its own owner
            if (owner == man) {
                // The owner's own blade hurts nothing; the contact is disabled instead.
                contact.setEnabled(false);
            }
            else {
                /** avoid Enemy/Weapon of same type hurt with each other */
                if (owner.getStickType() != man.getStickType() && !BodyID.isEndpoint(attachment.partType())) {
                    int power = wa.getPower();
                    // Example: power 3 against a part with hurt factor 1.5 gives (int) 4.5 = 4.
                    int hurt = (int) (power * attachment.getHurtFactor());
                    boolean reallyHurt = do_hurt(attachment, hurt);
                    /**  push the weapon and the body apart  */
                    bounceBodies(contact, 1400);

                    if (reallyHurt) {
                        /**  show hit text for the hit body part and the weapon  */
                        Map<String, String> m_map = hurtTextMap.get(attachment.typename);
                        if (m_map != null) {
                            String s = m_map.get(wa.name);
                            if (s != null) {
                                showHurtText(s, attachment);
                            }
                        }
                        S.play(Assets.S_KF_WEAPON_ATK);
                    }
                }
            }
        }
        else {  // a weapon without owner is hit by a character, try to bind it on him.
            attachment.getStickman().tryBoundWeapon(stickFixture, attachment, bodyWeapon);
        }
    }
    
    /**
     * Returns true when the hit counts. It returns false if the target refuses the hurt, is
     * already dead, or loses no hp (for example zero power). A killing hit returns true. For
     * enemies the combo is counted before the hp check, so a hit that does no damage still adds to
     * the combo.
     */
    boolean do_hurt(StickHuman.StickAttachment attachment, float powerF) {
        StickHuman human = attachment.getStickman();
        boolean hit = true;
        // When tryTakeHurt refuses, nothing else runs: no hp change, no combo and no effect.
        if (!human.tryTakeHurt()) {
            hit = false;
        }
        else {
            // Any fraction of the power is dropped, so 0.9 deals nothing and then counts as no
            // hit.
            int power = (int) powerF;
            Health health = human.getHealth();
            int old = health.getHp();
            // A dead target refuses further hits before anything is counted.
            if (!health.isAlive()) return false;

            // die comes from addHP's result and chooses between the death branch and the damage
            // checks below.
            boolean die = health.addHP(-power);
            if (attachment.type() == BodyID.TYPE_PLAYER) { // player
                /** update hp bar in status bar */
                StickScreen ss = StickScreen.tryGet();
                // The screen's shared message object is reused for every hp update, so f is set
                // right before sending.
                MessageChannels.Message message = ss.getShareMessage();
                // Fraction of hp left for the status bar, for example 30 of 120 gives 0.25.
                message.f = (float)health.getHp() / health.getMax();
                ss.getHub().sendMessage(message, MessageChannels.UPDATE_HP_f);
                // Only a real hp loss resets the combo and triggers the time scaling; a blocked
                // hit changes neither.
                if (old > health.getHp() ) {
                    comboCounter.flush(starEvaluateData);
                    timeScaler.doScale();
                }
            }
            else {
                /** accumulate hit, combo count */
                comboCounter.add(starEvaluateData);
            }
            if (die) {
                human.breakDie();
                // beginRevive only acts while the state is not yet REVIVING, so it must run before
                // setState(REVIVING); swapping the two lines would skip the revive setup.
                if (attachment.type() == BodyID.TYPE_PLAYER) {
                    beginRevive();
                    setState(GameState.REVIVING);
                }
                else {
                    // Removing the enemy here is what drives isWin and the camera bounds; an enemy
                    // that dies stays out of both.
                    enemies.removeValue(human, true);
                    es.onKilledEnemy();
                    es.onEnemyOut(enemies.size);
                    // The coin reward comes from the enemy's row, 0 when absent. Only a positive
                    // amount shows the animation at the body and is sent.
                    int coin = human.getStickData().getInt("coin", 0);
                    if (coin > 0) {
                        Vector2 pos = human.hitBody.getPosition();
                        convertPhy2Pix(pos);
                        Actor actor = screen.collect_coin_animation(pos.x, pos.y, coin);
                        // The effect's scale is multiplied by the camera zoom so its on-screen
                        // size stays the same however far the camera has zoomed out.
                        float zoom = screen.boxCamera.zoom;
                        float sx = actor.getScaleX()*zoom;
                        float sy = actor.getScaleY()*zoom;
                        actor.setScale(sx, sy);
                        addActor(actor);
                        StickScreen.add_send_CoinUpdate(coin);
                    }
                }
            }
            else if (health.getHp() >= old) {
                hit = false;
            }
            else {
                // A damaging hit that does not kill shows the hurt effect on the struck part and
                // makes the human drop every weapon it holds.
                addHurtEffect(attachment);
                human.tryDropAllWeapon();
                if (human instanceof StickPlayer) {
                    // Only the player's damage is recorded as ADD_HURT, using the truncated power.
                    starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, power);
                }
            }
        }
        return hit;
    }

    /**
     * The effect is placed by the hurt part's body index within its human.
     */
    void addHurtEffect(StickHuman.StickAttachment attachment) {
        StickHuman human = attachment.getStickman();
        human.addHurtEffect(attachment.bodyIndex);
    }

    void initHurtText() {
        // Outer keys are the hurt part's typename; inner keys are the attacker's part typename, a
        // weapon name, or "trap". Values are texture region names.
        HashMap<String, String> head = new HashMap<>();
        HashMap<String, String> body = new HashMap<>();
        HashMap<String, String> arm= new HashMap<>();
        HashMap<String, String> leg= new HashMap<>();
        hurtTextMap.put("head", head);
        hurtTextMap.put("body", body);
        hurtTextMap.put("arm", arm);
        hurtTextMap.put("leg", leg);
        // pairs of attacker name and text region name, for each hurt body part
        String[] h = {"trap", "headSPIKE"
                , "sword", "headSTICK", "guan", "headSTICK"
                , "head", "headBUTT"
                , "arm", "headPUNCH",  "leg", "headKICK"};
        String[] b = {"trap", "bodySPIKE"
                ,"sword", "bodySTICK", "guan", "bodySTICK"
                ,"head", "bodyBUTT", "leg", "bodyKICK", "arm", "bodyPUNCH"};
        String[] l = {"trap", "legSPIKE"
                ,"sword", "legSTICK", "guan", "legSTICK"
                ,"head", "legBUTT", "leg", "legKICK", "arm", "legPUNCH"};
        String[] a = {"trap", "armSPIKE"
                ,"sword", "armSTICK", "guan", "armSTICK"
                ,"head", "armBUTT", "arm", "armPUNCH", "leg", "armKICK"};

        // Each array is read as key-value pairs, so its length must be even.
        for (int i = 0, n = h.length; i < n; i += 2) head.put(h[i], h[i+1]);
        for (int i = 0, n = b.length; i < n; i += 2) body.put(b[i], b[i+1]);
        for (int i = 0, n = a.length; i < n; i += 2) arm.put(a[i], a[i+1]);
        for (int i = 0, n = l.length; i < n; i += 2) leg.put(l[i], l[i+1]);
    }

    void showHurtText(String text, StickHuman.StickAttachment a) {
        if (text == null || a== null) return;
        // A name with no region in the atlas shows nothing.
        TextureRegion region = mapper.mapR(text);
        if (region == null) return;
        ScalableAnchorActor sa = new ScalableAnchorActor(region);
        StickHuman h = a.getStickman();
        // No text is added when the part has no human or the human has no hit body.
        if (h == null || h.hitBody == null) return;
        Body body = h.bodies.get(a.bodyIndex);
        Vector2 pos = body.getPosition();
        convertPhy2Pix(pos);
        sa.setPosition(pos.x, pos.y);
        /// change scale:
        float zoom = screen.boxCamera.zoom;
        float sx = sa.getScaleX()*zoom;
        float sy = sa.getScaleY()*zoom;
        sa.setScale(sx, sy);
        addActor(sa);
        // The text rises 40 over 0.2 s and is removed 0.3 s later, so it shows for 0.5 s in total.
        Action up = Actions.moveBy(0, 40, 0.2f);
        Action rm = Actions.delay(0.3f, Actions.removeActor());
        Action seq = Actions.sequence(up, rm);
        sa.addAction(seq);
    }

    /**
     * Chooses the text by the attacker's kind: a stick part's typename, a weapon's name, or trap
     * for a trap. Other attacker kinds and missing entries show nothing.
     */
    void showHurtText(StickHuman.StickAttachment hurtAt, BodyAttachment attackAttachment) {
        Map<String, String> m = hurtTextMap.get(hurtAt.typename);
        if (m == null) return;
        String s = null;
        if (attackAttachment instanceof StickHuman.StickAttachment) {
            s = m.get(((StickHuman.StickAttachment)attackAttachment).typename);
        }
        else if (attackAttachment instanceof Attachment.WeaponAttachment) {
            s = m.get(((Attachment.WeaponAttachment)attackAttachment).name);
        }
        else if (attackAttachment instanceof Attachment.TrapAttachment) {
            s = m.get("trap");
        }
        if (s != null) {
            showHurtText(s, hurtAt);
        }
    }

    /**
     * The first argument is always the player's part. An endpoint against a non-endpoint hurts
     * only the non-endpoint's owner. Two endpoints only bounce. Two non-endpoints hurt both,
     * player first, and the enemy takes damage only if the player survived.
     */
    void handle_hit_stick(StickHuman.StickAttachment player, StickHuman.StickAttachment enemy, Contact contact) {
        WorldManifold m = contact.getWorldManifold();
        if (m.getNumberOfContactPoints() < 1) return;

        short playerType2 = player.partType(), enemyType2 = enemy.partType();
        StickHuman ph, eh;
        ph = player.getStickman();
        eh = enemy.getStickman();
        // A dead or missing human ends the handling at once, with no bounce.
        if (!(ph != null && ph.health.isAlive())) return;
        if (!(eh != null && eh.health.isAlive())) return;
        // The bounce happens before any damage check, so both bodies are pushed apart even when
        // nobody is hurt.
        bounceBodies(contact, 900);

        // Endpoint here and below means what BodyID.isEndpoint returns for the part type.
        if (BodyID.isEndpoint(playerType2)) {
            // an endpoint hitting another endpoint does nothing
            if(!BodyID.isEndpoint(enemyType2)) {
                // Example: power 10 with factor 2 against a part with hurt factor 1.5 gives 30.
                float power = ph.getPower()* ph.getPowerFactor();
                power *= enemy.getHurtFactor();
                boolean hit = do_hurt(enemy, (int)power);
                if (hit) {
                    showHurtText(enemy, player);
                    S.play(Assets.S_HIT);
                }
            }
        }
        else  {
            // A non-endpoint player part struck by an enemy endpoint takes the enemy's power times
            // its power factor times the part's hurt factor; the enemy takes nothing.
            if (BodyID.isEndpoint(enemyType2)) {
                int power = (int) (eh.getPower()* eh.getPowerFactor() * player.getHurtFactor());
                boolean hit = do_hurt(player, power);
                if (hit) {
                    showHurtText(player, enemy);
                    S.play(Assets.S_HIT);
                }
            }
            else {
                // Body against body uses the enemy's power without its power factor, while the
                // player's return damage below keeps the player's factor.
                int power = (int) (eh.getPower() * player.getHurtFactor());
                boolean hit = do_hurt(player, power);
                if (hit) {
                    showHurtText(player, enemy);
                    S.play(Assets.S_HIT);
                }
                if (ph.health.isAlive()) {
                    // Checked after the player's damage so a player killed in this contact deals
                    // no damage back.
                    power = (int) (ph.getPower()* ph.getPowerFactor() * enemy.getHurtFactor());
                    hit = do_hurt(enemy, power);
                    if (hit) {
                        showHurtText(enemy, player);
                        S.play(Assets.S_HIT);
                    }
                }
            }
        }
    }

    @Override
    public void beginContact(Contact contact) {
        // Contacts are handled only while RUNNING and touching, and only when both bodies carry an
        // attachment.
        if (contact.isTouching() && getState() == GameState.RUNNING) {
            // A pair with exactly one stick part goes to handle_hit with the stick side first. A
            // pair of two stick parts goes to handle_hit_stick only when their types differ, with
            // the player's part first.
            Fixture fa = contact.getFixtureA();
            Fixture fb = contact.getFixtureB();
            Body ba = fa.getBody();
            Body bb = fb.getBody();
            BodyAttachment attachmentA = (BodyAttachment) ba.getUserData();
            BodyAttachment attachmentB = (BodyAttachment) bb.getUserData();
            // A contact with any body lacking an attachment is ignored.
            if (!(attachmentA != null && attachmentB != null)) return;

            if (!(attachmentA instanceof StickHuman.StickAttachment && attachmentB instanceof StickHuman.StickAttachment)) {
                if (attachmentA instanceof StickHuman.StickAttachment) {
                    handle_hit((StickHuman.StickAttachment) attachmentA, fa, fb, contact);
                }
                else if (attachmentB instanceof StickHuman.StickAttachment) {
                    handle_hit((StickHuman.StickAttachment) attachmentB, fb, fa, contact);
                }
            }
            else {
                /// a stick man hit by another one
                if (attachmentA.type() != attachmentB.type()) {
                    // When neither part has TYPE_PLAYER the pair is skipped; parts with equal
                    // type() never get here.
                    StickHuman.StickAttachment sa = (StickHuman.StickAttachment) attachmentA;
                    StickHuman.StickAttachment sb = (StickHuman.StickAttachment) attachmentB;
                    if (sa.type() == BodyID.TYPE_PLAYER) {
                        handle_hit_stick(sa, sb, contact);
                    }
                    else if (sb.type() == BodyID.TYPE_PLAYER) {
                        handle_hit_stick(sb, sa, contact);
                    }
                }
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        // Acts only while RUNNING and only when both bodies carry userData. A stick part's human
        // then gets its cooldown whether the other side was a stick man, a weapon or a trap.
        if (getState() == GameState.RUNNING
                && contact.getFixtureA() != null && contact.getFixtureB() != null) {
            Body bodyA = contact.getFixtureA().getBody();
            Body bodyB = contact.getFixtureB().getBody();
            if (!(bodyA != null && bodyB != null)) return;

            Object dataA = bodyA.getUserData();
            Object dataB = bodyB.getUserData();
            if (!(dataA != null && dataB != null)) return;

            if (dataA instanceof StickHuman.StickAttachment) {
                StickHuman.StickAttachment at = (StickHuman.StickAttachment) dataA;
                // Both sides get a 0.4 cooldown when they separate.
                at.getStickman().setCoolingTime(0.4f);
            }
            if (dataB instanceof StickHuman.StickAttachment) {
                StickHuman.StickAttachment at = (StickHuman.StickAttachment) dataB;
                at.getStickman().setCoolingTime(0.4f);
            }
        }
    }

    void resolveSword(Attachment.WeaponAttachment w, StickHuman.StickAttachment other, Contact contact, Manifold oldManifold) {
    }

    /**
     * Passes weapon-against-stick contacts to resolveSword with the weapon first, and only while
     * RUNNING.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        if (getState() == GameState.RUNNING) {
            Body a = contact.getFixtureA().getBody();
            Body b = contact.getFixtureB().getBody();
            BodyAttachment atA = (BodyAttachment) a.getUserData();
            BodyAttachment atB = (BodyAttachment) b.getUserData();
            if (atA instanceof Attachment.WeaponAttachment) {
                if (atB instanceof StickHuman.StickAttachment) {
                    resolveSword((Attachment.WeaponAttachment) atA, (StickHuman.StickAttachment) atB, contact, oldManifold);
                }
            }
            else if (atB instanceof Attachment.WeaponAttachment) {
                if (atA instanceof StickHuman.StickAttachment) {
                    resolveSword((Attachment.WeaponAttachment) atB, (StickHuman.StickAttachment)atA, contact, oldManifold);
                }
            }
        }
    }

    /**
     * Applies the solver's normal impulse once more at the contact, pushing B along the normal and
     * A against it. When the counts are zero or differ, it only prints a message.
     */
    void bounce(Contact contact, ContactImpulse impulse) {
        Body a = contact.getFixtureA().getBody();
        Body b = contact.getFixtureB().getBody();
        int n = impulse.getCount();
        if (n < 1) System.out.println("controlForce count is 0");
        else {
            int m = contact.getWorldManifold().getNumberOfContactPoints();
            if (m < 1) System.out.println("contact point count is 0");
            else {
                if (m != n) System.out.println("controlForce count not equal to the contact points");
                else {
                    // With two contact points the impulse and position are averaged. For example,
                    // impulses 4 and 6 give 5, applied at the midpoint.
                    float normalImpulse = impulse.getNormalImpulses()[0]; // the first point
                    Vector2 pos = contact.getWorldManifold().getPoints()[0];
                    Vector2 normal = contact.getWorldManifold().getNormal();
                    float posX = pos.x;
                    float posY = pos.y;
                    // average over both contact points
                    if (n > 1) {
                        normalImpulse = (impulse.getNormalImpulses()[1] + normalImpulse) / 2;
                        pos = contact.getWorldManifold().getPoints()[1];
                        posX = (pos.x + posX) / 2;
                        posY = (pos.y + posY) / 2;
                    }
                    float ix = normalImpulse * normal.x;
                    float iy = normalImpulse * normal.y;
                    b.applyLinearImpulse(ix, iy, posX, posY, true);
                    a.applyLinearImpulse(-ix, -iy, posX, posY, true);
                }
            }
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        Fixture fa = contact.getFixtureA();
        Fixture fb = contact.getFixtureB();
        Body ba = fa.getBody();
        Body bb = fb.getBody();
        BodyAttachment attachmentA = (BodyAttachment) ba.getUserData();
        BodyAttachment attachmentB = (BodyAttachment) bb.getUserData();
        if (!(attachmentA != null && attachmentB != null)) return;

        if (!(attachmentA instanceof StickHuman.StickAttachment && attachmentB instanceof StickHuman.StickAttachment)) return;

        if (attachmentA.type() != attachmentB.type()) return;
    }

    /**
     * onRevive registers the listener again after beginRevive has cleared it.
     */
    void setContactListener() {
        world.setContactListener(this);
    }

    /**
     * The order matters. The mapper must exist before the drawers use it, the world before
     * anything is loaded into it, and the player before the enemies, whose spawn positions read
     * the player's position.
     */
    void setAll() {
        init_textures();
        initWorld();
        addGround();
        addStickman();
        setContactListener();
    }

    /**
     * Candidate x values are 20, 40, ... 160 in physics units (eight, hence the capacity). Any
     * value within 10 of the player's or an enemy's x is dropped. For example, with the player at
     * 42 and an enemy at 100, 40 and 100 are dropped. If every candidate is taken, it falls back
     * to (80, 80). The result is passed to setup without conversion.
     */
    Vector2 calGeneratePos() {
        FloatArray list = new FloatArray(8);
        // The player must already exist, which is why addStickman runs before initEnemies.
        float px = player.hitBody.getPosition().x;
        float end = 160;
        // candidate x positions away from the player and every enemy
        for (float xx = 20; xx <= end; xx += 20) {
            boolean ok = true;
            for (int i = 0, n = enemies.size; i < n; i++) {
                StickHuman e = enemies.get(i);
                Vector2 v = e.hitBody.getPosition();
                float left = v.x - 10;
                float right= v.x + 10;
                // The bounds are inclusive, so a gap of exactly 10 also rejects the candidate.
                if (left <= xx && xx <= right) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                if (px - 10 <= xx && xx <= px + 10) {
                    ok = false;
                }
            }
            if (ok) {
                list.add(xx);
            }
        }

        Vector2 vector;
        if (list.size > 0) {
            // MathUtils.random(int) includes its upper bound, so size-1 keeps the index in range.
            float x = list.get(MathUtils.random(list.size-1));
            // The spawn height is always 80 physics units, whichever column is picked.
            vector = new Vector2(x, 80);
        }
        else {
            vector = new Vector2(80, 80);
        }
        return vector;
    }

    void regenerateEnemyWave() {

    }

    /**
     * The player is placed by the same free-column rule as enemies, away from those still alive.
     */
    void reborn() {
        Vector2 phyPos = calGeneratePos();
        player.reborn(phyPos);
    }

    /**
     * Only option 1 revives. It restores health and position, re-adds the player actor, then goes
     * back to RUNNING and re-attaches the contact listener removed in beginRevive.
     */
    void onRevive(int i) {
        switch (i) {
            case 1: {
                Revive.reviveHealth(player.health);
                reborn();
                addActor(player);
                S.play(Assets.S_REBORN);
                starEvaluateData.updateValue(StarEvaluateData.USE_REVIVE, null);
                comboCounter.flush(starEvaluateData); // combo return to zero
                setState(GameState.RUNNING);
                world.setContactListener(this);
                // Gears get back the speed_x and speed_y stored in their updaters.
                restoreGears();
                break;
            }
        }
    }

    /**
     * Acts only on the first call, while the state is not yet REVIVING: contacts stop, gears halt,
     * the buff switch is turned off, and the failed screen is scheduled once.
     */
    void beginRevive() {
        if (getState() != GameState.REVIVING ) {
            // The world keeps stepping while REVIVING, but with no listener, contacts cause no
            // hurt or combo.
            world.setContactListener(null);
            stopGears();
            StickScreen ss = StickScreen.tryGet();
            ss.switch_buf(false);
            // After 2 seconds the full camera and the failed screen are shown once, since act
            // returns true and the action completes.
            addAction(Actions.delay(2, new Action() {
                @Override
                public boolean act(float v) {
                    screen.fullCamera();
                    showFailed();
                    return true;
                }
            }));
        }
    }

    /**
     * Passes the kill count to the shared failed screen.
     */
    void showFailed() {
        CommonScreen.showFailed(glv, es.getKilled());
    }

    boolean isWin() {
        // Endless levels never win; other levels win when no enemy is left.
        return !Levels.isEndlessLv(glv) && enemies.size == 0;
    }

    /**
     * Endless levels report kills as ENDLESS_SCORE. Other levels report the player's hp against
     * its max, with the iFlag icon.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }
        if (Levels.isEndlessLv(glv)) {
            bundle.put(Const.ENDLESS_SCORE, "" + es.getKilled());
        }
        else {
            Health health = player.health;
            // The hp shown is clamped at zero.
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iFlag");
        }
        return bundle;
    }

    /**
     * The order matters. Gears stop and the camera shows the whole arena, completion is recorded
     * before the stars are counted, and a bundle with the stars, the evaluator and the info values
     * builds the GameOverUI on the UI stage.
     */
    void beginWin() {
        stopGears();
        /// 1. camera should be resumed
        screen.fullCamera();
        /// 2.  mark a star info
        starEvaluateData.updateValue(StarEvaluateData.SET_COMPLETE, null);
        int stars = starEvaluateData.calculateStars();

        StickScreen ss = StickScreen.tryGet();
        GameOverUI overUI = new GameOverUI(glv);

        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", stars);
        bundle.putObject("starEvaluator", starEvaluateData);
        info(bundle);
        ss.getUi_stage().addActor(overUI.setup(bundle, true));
    }

    /**
     * Adds at most one enemy per call and only while fewer than two are alive, so each kill is
     * replaced in a later frame by a random enemy row.
     */
    void tryAddEndlessEnemy() {
        if (enemies.size < 2) {
            // Both bounds are inclusive, so the player row 0 is never picked; roleList needs at
            // least two rows.
            int idx = MathUtils.random(1, roleList.size()-1);
            LevelBoxData data = roleList.get(idx);
            String file = "rube/" + data.name();
            StickHuman e = new StickHuman();
            e.stickData = data;
            e.initHealth(data.getInt("hp", 1));
            e.initPower(data.getInt("power", 1));
            Vector2 phyPos = calGeneratePos();
            e.setup(world, file, phyPos);
            e.setupDrawer(mapper, 4f);
            setupAI(e, data);
            enemies.add(e);
            addActor(e);

            // Swords are added only while fewer than six weapon attachments are registered.
            if (weapons.size < 6) {
                tryAddSword(data, e);
            }
        }
    }

    /**
     * Runs each RUNNING frame; in endless mode it tops the enemies up before checking for a win.
     */
    void check_over() {
        // While the player lives, endless levels are topped up and then the win test runs; a dead
        // player starts the revive instead.
        Health health = player.health;
        if (health.isAlive()) {
            /// update enemies ////
            if (es.isEndless()) {
                tryAddEndlessEnemy();
            }
            if (isWin()) {
                beginWin();
                // WINNING is set after beginWin, and game_logic acts only in RUNNING, so the win
                // runs once.
                setState(GameState.WINNING);
            }
        }
        else {
            // Same order as in do_hurt: beginRevive checks for REVIVING itself, so the state may
            // change only after it has run.
            beginRevive();
            setState(GameState.REVIVING);
        }
    }

    /**
     * Only RUNNING advances the combo timer and runs check_over; other states do nothing here.
     */
    void game_logic(float dt) {
        GameState state = getState();
        switch (state) {
            case RUNNING: {
                comboCounter.update(dt, starEvaluateData);

                check_over();
                break;
            }
        }
    }

    /**
     * False until initWorld creates the world. Stepping continues in REVIVING and WINNING so
     * bodies settle after a death or a win; PAUSED, INIT_READY and WON freeze them.
     */
    boolean shouldUpdateWorld() {
        boolean result = false;
        if (world != null) {
            GameState state = getState();
            if (state == GameState.RUNNING || state == GameState.REVIVING || state == GameState.WINNING) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void act(float delta) {
        // Actions and child actors act every frame in every state, including the delayed failed
        // screen.
        super.act(delta);
        if (shouldUpdateWorld()) {
            // The world and gears use time scaled by timeScaler; game_logic and the camera below
            // use the raw delta.
            float ts = delta * timeScaler.update(delta);
            // Example: delta 0.016 with a factor of 0.5 moves the gears and the world by 0.008.
            updateMovingGears(ts);
            // 12 velocity and 6 position iterations per step.
            world.step(ts, 12, 6 );
        }
        // game_logic gets the raw delta, so combo timing ignores the time scaling.
        game_logic(delta);
        updateCamera(delta);
    }

    void updateMovingGears(float delta) {
        // Gears move only while RUNNING even though the world also steps in REVIVING and WINNING;
        // stopGears zeroes their velocity for those phases.
        if (getState() == GameState.RUNNING) {
            for (int i = 0, n = gearUpdaterArray.size; i < n; i++) {
                gearUpdaterArray.get(i).update(delta);
            }
        }
    }

    /**
     * Leaves the updaters in place, so restoreGears can put their stored speeds back.
     */
    void stopGears() {
        for (int i = 0, n = gearUpdaterArray.size; i < n; i++) {
            GearUpdater g = gearUpdaterArray.get(i);
            if (g.body != null) {
                g.body.setLinearVelocity(0, 0);
            }
        }
    }

    void restoreGears() {
        for (int i = 0, n = gearUpdaterArray.size; i < n; i++) {
            GearUpdater g = gearUpdaterArray.get(i);
            if (g.body != null) {
                g.body.setLinearVelocity(g.speed_x, g.speed_y);
            }
        }
    }

    /**
     * Bounding box of the player and all enemies, each padded by 0.5, then by a margin of 1, with
     * the zoom set to twice the larger ratio to the viewport. For example, the player at (10,5)
     * and an enemy at (20,8) give a 13 by 6 box; on a 40 by 24 viewport the ratios are 0.325 and
     * 0.25, so the zoom is 0.65.
     */
    float calCameraZoom(float delta) {
        Vector2 v = player.hitBody.getPosition();
        float l = v.x-0.5f;
        float r = v.x+0.5f;
        float t = v.y+0.5f;
        float b = v.y-0.5f;
        // enlarge rect
        for (int i = 0; i < enemies.size; i++) {
            StickHuman e = enemies.get(i);
            v = e.hitBody.getPosition();
            // The else branches suffice: every span is 1 wide and the box is at least that wide,
            // so one enemy cannot pass both sides on an axis.
            if (v.x-0.5f < l) l = v.x-0.5f;
            else if (v.x+0.5f > r) r = v.x+0.5f;
            if (v.y-0.5f < b) b = v.y-0.5f;
            else if (v.y+0.5f > t) t = v.y+0.5f;
        }
        // A margin of 1 on each side makes the box 2 wider and 2 taller than the bodies' spread.
        l -= 1;
        r += 1;
        b -= 1;
        t += 1;
        OrthographicCamera c = screen.boxCamera;

        float zx = (r-l)/c.viewportWidth;
        float zy = (t-b)/c.viewportHeight;
        return Math.max(zx, zy)*2;
    }

    /**
     * The camera follows in RUNNING, WINNING and WON; during REVIVING and PAUSED it stays where it
     * is.
     */
    private boolean shouldUpdateCamera() {
        GameState state = getState();
        return state == GameState.RUNNING || state == GameState.WINNING || state == GameState.WON;
    }

    /**
     * Needs the player and its hit body, so nothing happens before addStickman.
     */
    void updateCamera(float delta) {
        if (shouldUpdateCamera() && player != null && player.hitBody != null) {
            Vector2 pos = player.hitBody.getPosition();
            float zoom = calCameraZoom( delta);
            if (zoom > 0.0f) {
                // The camera centres on the player, not on the box; the box only sets the zoom.
                screen.smoothCamera(zoom, pos.x, pos.y);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Ground and weapon images are drawn before the child actors, so the actors appear on top.
        for (ImageDrawer imageDrawer : drawers) {
            imageDrawer.draw(batch, parentAlpha);
        }
        super.draw(batch, parentAlpha);
    }

    /**
     * Read by the joystick listener, the contact callbacks and the per-frame checks.
     */
    public GameState getState() {
        return _state_;
    }

    /**
     * Pausing works only from RUNNING and resuming only from PAUSED; channels 8 and 9 in
     * receiveMessage set the state without this check.
     */
    public boolean setPause() {
        boolean paused = false;
        GameState state = getState();
        if (state == GameState.RUNNING) {
            _state_ = GameState.PAUSED;
            paused = true;
        }
        return paused;
    }

    /**
     * Counterpart of setPause: only PAUSED returns to RUNNING, and the result tells whether it
     * did.
     */
    public boolean resume() {
        boolean resumed = false;
        GameState state = getState();
        if (state == GameState.PAUSED) {
            _state_ = GameState.RUNNING;
            resumed = true;
        }
        return resumed;
    }

    /**
     * The world is not stepped in INIT_READY; in the code shown, only channel 9 or a revive sets
     * RUNNING.
     */
    private GameState _state_ = GameState.INIT_READY;
    /**
     * Returns the previous state.
     */
    private GameState setState(GameState state) {
        GameState old = _state_;
        _state_ = state;
        return old;
    }

    /**
     * Adds a BufHP for the level's heal percent and sends the player's hp to the status bar at
     * once.
     */
    void on_buf_hp(BufList bl) {
        bl.addBuf(new Bufs.BufHP(Const.getHealPercent(glv)));
        Helper.trySendHpUpdate(player.health);
    }

    /**
     * The shield lasts the level's shield time and carries a BoxShield.
     */
    void on_buf_shield(BufList bl) {
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(Const.BUF_ID_SHIELD, glv), new Bufs.BoxShield()) ;
        bl.addBuf(shield);
    }

    /**
     * The time scale comes from the level's stimulant speed.
     */
    void on_buf_stimulant(BufList bl) {
        bl.addBuf(new Buf.Stimulant(Const.getPersistentTime(Const.BUF_ID_STIMULANT, glv), new Bufs.BoxStimulant()));
        player.setTimeScale(Const.getStimulantSpeed(glv));
        // Doubled power lasts until the channel 133 message calls on_stimulant_end.
        player.setPowerFactor(2);
    }

    /**
     * Puts the power factor back to its default.
     */
    void on_stimulant_end() {
        player.resetPowerFactor();
    }

    /**
     * The BufList is created on first use. Codes 2, 3 and 4 pick hp, shield and stimulant; any
     * other code returns early and records no star value.
     */
    void invoke_buf(MessageChannels.Message message) {
        ComponentActor actor = getPlayer();
        BufList bl = actor.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            actor.addComponent(bl);
        }
        switch (message.i) {
            case Const.BUF_ID_HEAL: {
                on_buf_hp(bl);
                break;
            }
            case Const.BUF_ID_SHIELD: {
                on_buf_shield(bl);
                break;
            }
            case Const.BUF_ID_STIMULANT: {
                on_buf_stimulant(bl);
                break;
            }
            default: return;
        }
        starEvaluateData.updateValue(StarEvaluateData.USE_BUF, message.i);
    }

    /**
     * BUF_ICE_END and GET_PAUSE_PARAMETER still return true, so the hub treats them as handled;
     * unknown channels return false.
     */
    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case MessageChannels.BUF_ORDER_i: {
                invoke_buf(message);
                break;
            }
            case MessageChannels.UI_PAUSE: {
                setState(GameState.PAUSED);
                break;
            }
            case MessageChannels.UI_RESUME: {
                setState(GameState.RUNNING);
                break;
            }
            case MessageChannels.LEVEL_REVIVE: {
                onRevive(message.i);
                break;
            }
            case MessageChannels.BUF_ICE_END:
            case MessageChannels.GET_PAUSE_PARAMETER:
                break;  // not handled here.
            case MessageChannels.BUF_STIMULANT_END: {
                on_stimulant_end();
                break;
            }
            default:
                return false;
        }
        return true;
    }

    public World getWorld() {
        return world;
    }

    /**
     * Null until addStickman runs.
     */
    public StickPlayer getPlayer() {
        return player;
    }

    public ScreenBoxing getScreen() {
        return screen;
    }
}

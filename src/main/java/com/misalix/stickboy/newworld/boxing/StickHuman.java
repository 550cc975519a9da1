/*
 * Builds and runs one ragdoll fighter made of several Box2D bodies joined together, loaded from a
 * JSON world file at a given position. During setup, this object acts as the loader's hook: it
 * sets gravity scale, damping, torso mass and the collision group while each body and fixture is
 * created. It then gives every body a StickAttachment as user data, indexes the bodies by name,
 * picks the hit and center bodies, and totals mass, inertia and the numbered limb chains. Each
 * frame, act counts down the control cooldown, runs the behavior tree and the sword-gravity offset
 * only when the world is stepping, and then runs queued Actions. Binding weapons, dropping them
 * and dying are queued as Actions or checked against world.isLocked, so joints are created and
 * destroyed outside a physics step.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.Drawer;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.newworld.Health;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * 代表一个角色，他身体由一个身体和两个手脚组成
 */
public class StickHuman extends ComponentActor implements Box2dLoader.Hook {
	
	/**
	 * Counter for collision groups, taken and decremented by each non-player setup and each
	 * setupFixtures() call (-3, -4, -5 …). In Box2D, fixtures that share a negative groupIndex
	 * never collide, so one figure's own parts pass through each other while different figures
	 * still hit.
	 */
	private static short Group_Index = -3;
	
	/**
	 * User data set on every body of a figure, so a contact on any part can find its owner, its
	 * position in bodies, its name and how hard it is hurt.
	 */
	public static class StickAttachment implements BodyAttachment {
		StickHuman sm;
		int bodyIndex;
		String name, typename;
		short partType;
		float hurtFactor;
		
		public StickHuman getStickman() {
			return sm;
		}

		public short partType() { return partType; }
		public float getHurtFactor() { return hurtFactor; }
		
		@Override
		public short type() {
			return sm.getStickType();
		}

		public int getPower() {
			return sm.power;
		}
	}

	World world;						// 所属的世界
	WorldData worldData;				// BD分析的数据
	LevelBoxData stickData;				// data of stick
	Array<Body> bodies;					// 所有身体部件
	Array<Joint> joints;				// 所有关节
	Array<BodyData> bodyDataList; 		// output, all bodies data for bodies
	
	BehaviorComponent ai_root;
	
	Body hitBody;						// 核心承受打击部件
	private short group_index;
	short stickType = BodyID.TYPE_ENEMY;				// 角色类别
	private int power;					// 攻击力
	/**
	 * Keys are body names, values are positions in both bodies and bodyDataList, which run
	 * parallel in loader order.
	 */
	final Map<String, Integer> index = new HashMap<String, Integer>();	// body名字索引，方便访问
	Array<Attachment.WeaponAttachment> weapons = new Array<Attachment.WeaponAttachment>();	// 武器附件
	private StickAi ai = null;
	ImageDrawer drawer;
	final Array<Array<Drawer.ImageVertex>> vertices = new Array<Array<Drawer.ImageVertex>>();
	final Array<Array<TextureRegion>> hurtRegions = new Array<Array<TextureRegion>>();
	Drawer drawerHurt;
	TextureMapper mapper;
	
	final Array<HurtBody> hurtRecord = new Array<HurtBody>();
	
	/**
	 * Target speed used by getDesiredForce.
	 */
	float V = 10.0f;
	float mass, I;

	Health health = new Health();
	
	StickHuman() {}
	
	/**
	 * Keeps def when properties is null or the key is absent.
	 */
	int getProperty(Properties properties, String name, int def) {
		if(properties != null) {
    		Integer f = properties.get(name, Integer.class);
    		if(f != null) def = f;
    	}
		return def;
	}
	
	String getProperty(Properties properties, String name, String def) {
		if(properties != null) {
    		String f = properties.get(name, String.class);
    		if(f != null) def = f;
    	}
		return def;
	}
	
	/**
	 * First matching prefix wins, in the order shown: "arm_l0" gives "arm", while "hand0" matches
	 * none and gives "X".
	 */
	static String toTypename(String name) {
		final String[] types = {"head", "body", "arm", "leg"};
		for(int i=0,n=types.length; i<n; ++i) {
			if(name.startsWith(types[i])) return types[i];
		}
		return "X";
	}
	
	/**
	 * Must run after bodies and bodyDataList are set, since entry i of one belongs to entry i of
	 * the other.
	 */
	void setupAttachment() {
		Map<String, Short> map = new HashMap<String, Short>();
    	map.put("hand", BodyID.BODY_HAND);
    	map.put("head", BodyID.BODY_HEAD);
    	map.put("foot", BodyID.BODY_FOOT);
    	map.put("other", BodyID.BODY_OTHER);
    	
		index.clear();
		for(int i=0; i<bodyDataList.size; ++i) {
    		BodyData bodyData = bodyDataList.get(i);
    		String name = bodyData.getName();
    		index.put(name, i);
    		Properties properties = bodyData.getProperties();

    		StickAttachment attachment = new StickAttachment();
    		Body body = bodies.get(i);
    		body.setUserData(attachment);
    		
    		attachment.sm = this;
    		attachment.bodyIndex = i;
    		attachment.name = bodyData.getName();
    		attachment.typename = toTypename(attachment.name);
    		// The property is a whole percent: 50 gives 0.5, and a missing value gives 100, i.e.
    		// 1.0.
    		attachment.hurtFactor = getProperty(properties, "hurtFactor", 100)/100.0f;  // in percent
    		
    		String part = getProperty(properties, "partType", null);
    		// Without a partType property, only a body named exactly "head" counts as head; an
    		// unknown partType string also falls back to BODY_OTHER.
    		if(part == null) { 
    			if(name.equals("head")) {
    				attachment.partType = BodyID.BODY_HEAD;
    			} else {
    				attachment.partType = BodyID.BODY_OTHER;
    			}
    		} else {
    			Short t = map.get(part);
    			if(t == null) attachment.partType = BodyID.BODY_OTHER;
    			else attachment.partType = t.shortValue();
    		}
		}
	}
	
	void setDefaultHitBody() {
		// Needs bodies named "body0" and "body1"; if either is missing, index.get returns null and
		// unboxing it throws NullPointerException.
		hitBody = bodies.get(index.get("body0"));
		centerBody = bodies.get(index.get("body1"));
	}
	
	/**
	 * Adds one prismatic joint along x for each loaded joint, with both translation limits at 0,
	 * so the pair cannot slide apart at anchor A. The same def is reused and reinitialized for
	 * every joint.
	 */
	void addJoints() {
		PrismaticJointDef jointDef = new PrismaticJointDef();
		Vector2 v = new Vector2();
		v.set(1, 0);
		for(Joint joint : joints) {
			Body a = joint.getBodyA();
			Body b = joint.getBodyB();
			
			jointDef.enableLimit = true;
			jointDef.lowerTranslation = 0;
			jointDef.upperTranslation = 0;
			jointDef.initialize(a, b, joint.getAnchorA(), v);
			world.createJoint(jointDef);
		}
	}
	
	/**
	 * Prints each body's name and bullet flag to standard output.
	 */
	void checkBullet() {
		for(int i=0; i<bodyDataList.size; ++i) {
			Body body = bodies.get(i);
			BodyData bodyData = bodyDataList.get(i);
			System.out.printf("body name = %s, bullet=%b\n", 
					bodyData.getName(), body.isBullet());
		}
	}

	/**
	 * @param world
	 * @param pos Vector2 positon of object
	 */
	public StickHuman setup(World world, String file, Vector2 pos) {
		this.timer = new Timer(5.0f, 5.0f);	    // set after 'this' is subclass instance
		this.timer_hurt = new Timer(0.5f, 5.0f);
		this.world = world;
		// The player takes StickPlayer's fixed group; any other figure takes the next counter
		// value. This must happen before loader.load, because preLoadFixture reads group_index.
		if(this instanceof StickPlayer) {
			group_index = StickPlayer.PLAYER_GROUP_INDEX;
		} else {
			group_index = Group_Index--;
		}
		
		WorldData worldData = JsonLoader.load(file);

		Box2dLoader loader = new Box2dLoader();
		loader.setHook(this);
		// The loader calls back into init, preLoadBody, postLoadBody and preLoadFixture below
		// while it creates the bodies at pos.
		loader.load(world, worldData, pos); 
		this.worldData = worldData;
		
		bodies = loader.getBodies();
		joints = loader.getJoints();
		
		bodyDataList = worldData.getBodyList();

		// Order matters: setupAttachment fills index, which setDefaultHitBody and initBodyHandles
		// read, and setupI needs hitBody.
		setupAttachment();
		setDefaultHitBody();

		for(Body body : bodies) {
			body.setGravityScale(0.5f);
		}
		
		initMass();
		setupI();
		
		initBodyHandles();
		
		return this;
	}
	
	private Array<Body> handsL = new Array<Body>();
	private Array<Body> handsR = new Array<Body>();
	private Array<Body> legsL = new Array<Body>();
	private Array<Body> legsR = new Array<Body>();
	
	/**
	 * Collects each limb chain by consecutive numbers from 0 and stops at the first gap. With
	 * arm_l0, arm_l1 and arm_l3, only the first two are kept; with no arm_l0, the list stays
	 * empty.
	 */
	void initBodyHandles() {
		handsL.clear();
		for(int i=0;;++i) {
			Body body = getBody("arm_l" + i);
			if(body == null) break;
			else handsL.add(body);
		}
		handsR.clear();
		for(int i=0;;++i) {
			Body body = getBody("arm_r" + i);
			if(body == null) break;
			else handsR.add(body);
		}
		legsL.clear();
		for(int i=0;;++i) {
			Body body = getBody("leg_l" + i);
			if(body == null) break;
			else legsL.add(body);
		}
		legsR.clear();
		for(int i=0;;++i) {
			Body body = getBody("leg_r" + i);
			if(body == null) break;
			else legsR.add(body);
		}
	}
	
	public Array<Body> getHandsL() { return handsL; }
	public Array<Body> getHandsR() { return handsR; }
	public Array<Body> getLegsL() { return legsL; }
	public Array<Body> getLegsR() { return legsR; }

	/**
	 * The angular impulse I*(w - ww) sets each body's spin to w in one go. For example, I=0.2,
	 * ww=1 and w=3 give an impulse of 0.4, which raises the spin to 3. Bodies whose name starts
	 * with "hand" are skipped. Every body except the hit body also gets a linear impulse:
	 * Utils.cross of its offset from the hit body with its current spin, scaled by its mass.
	 */
	void rotate2(float w) {
		Body hit = hitBody;
		Vector2 hitPos = hit.getPosition();
		for(Body body : bodies) {
			StickAttachment sa = (StickAttachment) body.getUserData();
			if(sa.name.startsWith("hand")) continue;
			
			float ww = body.getAngularVelocity();
			float I = body.getInertia();
			float im = I * (w - ww);
			body.applyAngularImpulse(im, true);
			
			if(body != hit) {
				Vector2 pos= body.getPosition().sub(hitPos);
				Vector2 v = Utils.cross(pos, ww);
				v.scl(body.getMass());
				body.applyLinearImpulse(v, body.getWorldCenter(), true);
			}
		}
	}
	
	/**
	 * Same spin-setting impulse as rotate2, applied to every body, with no linear part.
	 */
	void rotateAll(float w) {
		for(Body body : bodies) {
			float ww = body.getAngularVelocity();
			float I = body.getInertia();
			float im = I * (w - ww);
			body.applyAngularImpulse(im, true);
		}
	}
	
	/**
	 * The impulse -I*w brings the body's spin to zero.
	 */
	void stopRotate(Body body) {
		float I = body.getInertia();
		float w = body.getAngularVelocity();
		float im = -I * w;
		body.applyAngularImpulse(im, true);
	}
	
	Timer timer;
	Timer timer_hurt;
	
	// 是否可以装备武器
	boolean canTakeSword() { return timer.isTimeUp(); }
	
	/**
	 * Box2D only refilters a fixture when setFilterData is called, so each filter is read, changed
	 * and written back.
	 */
	void setupFixtures(short groupIndex) {
		for(int i=0; i<bodyDataList.size; ++i) {
			Body body = bodies.get(i);
			for(Fixture fixture : body.getFixtureList()) {
				Filter f = fixture.getFilterData();
				f.groupIndex = groupIndex;
				fixture.setFilterData(f);
			}
		}
	}
	
	void setupFixtures() {
		setupFixtures(Group_Index--);
	}
	
	float getPowerFactor() { return 1.0f; }
	
	void initMass() {
		mass = 0.0f;
		for(Body body : bodies) {
			mass += body.getMass();
		}
	}
	
	boolean isPlayer() { return this instanceof StickPlayer; }
	
	public float getMass() { return mass; }
	
	/**
	 * Adds the bodies of held weapons to the figure's own mass; getDesiredForce scales by this
	 * total.
	 */
	public float getTotalMass() {
		float mass = getMass();
		for(Attachment.WeaponAttachment wa : weapons) {
			Body w = wa.getSelfBody();
			if(w != null) {
				mass += w.getMass();
			}
		}
		return mass;
	}
	
	/**
	 * 根据名字返回身体部分
	 */
	public Body getBody(String name) {
		Integer i = index.get(name);
		return i == null? null : bodies.get(i);
	}
	
	Body centerBody;

	/**
	 * Loaded lazily in case setDefaultHitBody has not run.
	 */
	public Body getCenterBody() {
		if(centerBody == null) {
			centerBody = getBody("body1");
		}
		return centerBody;
	}
	
	public LevelBoxData getStickData() { return stickData; }
	
	/**
	 * Treats each body as a point mass at its origin. For example, mass 2 at offset (3,4) from the
	 * hit body adds 2*25 = 50.
	 */
	void setupI() {
		float I = 0.0f;
		Vector2 o = hitBody.getPosition();
		float x=o.x, y=o.y;
		for(Body body : bodies) {
			Vector2 p = body.getPosition();
    		float dx = p.x - x;
    		float dy = p.y - y;
    		I += body.getMass()*(dx*dx + dy*dy);
    	}
		this.I = I;
	}
	
	/**
	 * A random start phase from 0 to 4, so that wave does not make several figures bob in step.
	 */
	float elapsed = MathUtils.random(4.0f);
	/**
	 * Must be called after setup, because it reads worldData and bodies, and before draw. Images
	 * are grouped per body index, and each image also gets a hurt region looked up as "red" + its
	 * filename. Bodies with no image keep a null entry.
	 */
	public ImageDrawer setupDrawer(TextureMapper mapper, float phy2pix) {
		this.mapper = mapper;
		drawer = new ImageDrawer();
		drawer.setPhy2Pix(phy2pix);
		drawer.setup(worldData.getImageList(), bodies, mapper);
		vertices.clear();
		hurtRegions.clear();
		for(int i=0; i<bodies.size; ++i) {
			vertices.add(null);
			hurtRegions.add(null);
		}
		for(ImageData imageData : worldData.getImageList()) {
			int index = imageData.getBodyIndex();
			Array<Drawer.ImageVertex> list = vertices.get(index);
			if(list == null) {
				list = new Array<Drawer.ImageVertex>();
				vertices.set(index, list);
			}
			list.add(imageData);
			
			Array<TextureRegion> region_list = hurtRegions.get(index);
			if(region_list == null) {
				region_list = new Array<TextureRegion>();
				hurtRegions.set(index, region_list);
			}
			String name = "red" + imageData.getFilename();
			TextureRegion region = mapper.mapR(name);
			region_list.add(region);
		}
		
		drawerHurt = new Drawer();
		drawerHurt.setPhy2pix(phy2pix);
		
		return drawer;
	}
	
	/**
	 * Seconds left before applied impulses and forces take effect again. act lowers it only while
	 * it is at or above 0, so it stops just below zero.
	 */
	float coolingTime;
	boolean enableControl() { return coolingTime <= 0;}
	void setCoolingTime(float t) { coolingTime = t; }
	void tmpDisableControl() { setCoolingTime(1); }
	
	/**
	 * Impulses are dropped silently for a null body or while control is cooling down.
	 */
	public void tryApplyLinearImpulse(Body body, float impulseX, float impulseY, float x,
			float y,	boolean awake) {
		if(body == null) return;
		if(enableControl()) body.applyLinearImpulse(impulseX, impulseY, x, y, awake);
	}
	
	public void tryApplyLinearImpulse(Body body, Vector2 impulse, Vector2 point, boolean wake) {
		if(body == null) return;
		if(enableControl())body.applyLinearImpulse(impulse, point, wake);
	}
	
	public void tryApplyForce(Body body, float forceX, float forceY, float pointX, float pointY,
			boolean wake) {
		if(body == null) return;
		if(enableControl()) {
			body.applyForce(forceX, forceY, pointX, pointY, wake);
		}
	}
	
	public void tryApplyForce(Body body, Vector2 force, Vector2 point, boolean wake) {
		if(body == null) return;
		if(enableControl()) {
			body.applyForce(force, point, wake);
		}
	}
	
	/**
	 * Unlike the overloads above, these two skip both the null check and the cooldown.
	 */
	public void tryApplyForce(Body body, float forceX, float forceY, boolean wake) {
		body.applyForceToCenter(forceX, forceY, wake);
	}
	
	public void tryApplyForce(Body body, Vector2 force, boolean wake) {
		body.applyForceToCenter(force, wake);
	}
	
	/**
	 * Keeps one HurtBody per body index, so a repeated hit calls reHurt on the existing record
	 * instead of adding a second one.
	 */
	public void addHurtEffect(int bodyIndex) {
		HurtBody h = null;
		for(HurtBody hb : hurtRecord) {
			if(hb.bodyIndex == bodyIndex) {
				h = hb;
				break;
			}
		}
		if(h == null) {
			h = new HurtBody(this, bodyIndex);
			hurtRecord.add(h);
		}
		
		h.reHurt();
	}
	
	// 手部和武器发生碰撞时，尝试把武器绑定到手上
	public void tryBoundWeapon(final Fixture hand, StickAttachment attachment, final Body weapon) {
		// The pickup timer is restarted whenever weapons are dropped, so a figure cannot grab a
		// weapon again right away.
		if(canTakeSword()) {
			final Attachment.WeaponAttachment userData = (Attachment.WeaponAttachment) weapon.getUserData();
			// Only hand parts (partType 2) with a circle fixture can hold a weapon. A hand that
			// already holds one is skipped.
			if(attachment.partType() == BodyID.BODY_HAND && hand.getShape() instanceof CircleShape) {
				final Body body = hand.getBody();
				for(Attachment.WeaponAttachment wa : weapons) {
					Body holder = wa.getOwner();
					// Does nothing when this hand already holds a weapon.
					if(holder == body) return;
				}
				
				// Runs from a collision, while the world may be stepping and joints cannot be
				// created, so binding is queued as an Action that returns true and runs once.
				addAction(new Action(){

					@Override
					public boolean act(float delta) {
						do_bind_sword(hand, weapon);
						return true;
					}
				});
			}
		}
	}
	
	/**
	 * Rounds v to the nearest multiple of T. With T=2π, v=5.0 gives alpha≈0.80, which rounds to 1,
	 * so the result is 2π; v=1.0 gives 0.
	 */
	static float toBound(final float T, final float v) {
		float alpha = v/T;
		float t = Math.round(alpha);
		return t * T;
	}
	
	/**
	 * Two queued binds for the same sword can both run, so the first loop returns when this sword
	 * is already held.
	 */
	void do_bind_sword(Fixture hand, Body sword) {
		// 检查是否已经绑定
		for(Attachment.WeaponAttachment wa : weapons) {
			final Body holder = wa.getSelfBody();
			if(holder == sword) return;
		}
		
		Body handBody = hand.getBody();
		RevoluteJointDef jointDef = new RevoluteJointDef();
		jointDef.bodyA = handBody;
		jointDef.bodyB = sword;
		final CircleShape shape = (CircleShape) hand.getShape();
		Vector2 pos = shape.getPosition();
		
		// Anchors the joint at the center of the hand's circle and at the sword body's origin.
		jointDef.localAnchorA.set(pos);
		jointDef.localAnchorB.set(0, 0);
		// The reference angle is rounded to a whole number of turns, so the ±12° limits hold the
		// sword near the hand's own orientation, not near the angle it had on pickup.
		jointDef.referenceAngle = toBound(MathUtils.PI * 2.0f, sword.getAngle() - handBody.getAngle());
		jointDef.enableLimit = true;
		jointDef.lowerAngle = -deg2rad(12);
		jointDef.upperAngle = deg2rad(12);
		
		jointDef.enableMotor = false;
		
		// 把sword的filter设置成和hand一样的，防止与hand发生碰撞
		short groupIndex = hand.getFilterData().groupIndex;
		for(Fixture f : sword.getFixtureList()) {
			Filter filter = f.getFilterData();
			filter.groupIndex = groupIndex;
			f.setFilterData(filter);
		}

		RevoluteJoint joint = (RevoluteJoint) world.createJoint(jointDef);
		Attachment.WeaponAttachment weaponAttachment = (Attachment.WeaponAttachment) sword.getUserData();
		weaponAttachment.joint = joint;
		// The joint's user data points back to this figure, and the attachment keeps the joint so
		// breakJoint can remove it.
		joint.setUserData(this);
		weapons.add(weaponAttachment);
	}
	
	private static float deg2rad(float deg) { 
		return (float) (deg * Math.PI/180.0);
	}
	
	/**
	 * Drops right away when the world is unlocked; during a step or a callback, the drop is queued
	 * as a one-shot Action.
	 */
	void tryDropAllWeapon() {
		if(weapons.size == 0) return;
		if(world.isLocked()) {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					do_drop_all_weapon();
					return true;
				}
			});
		} else {
			do_drop_all_weapon();
		}
	}
	
	public void tryDropWeapon(final Attachment.WeaponAttachment weaponAttachment) {
		if(weaponAttachment == null) return;
		// Only the figure that holds the weapon may drop it.
		if(weaponAttachment.getHuman() != this) {
			return;
		}
		if(world.isLocked()) {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					do_drop_weapon(weaponAttachment);
					return true;
				}
			});
		} else {
			do_drop_weapon(weaponAttachment);
		}
	}
	
	/**
	 * Restarts the pickup timer that canTakeSword checks, then breaks every hold joint and empties
	 * the weapons list.
	 */
	private void do_drop_all_weapon() {
		timer.reset();
		for(Attachment.WeaponAttachment wa : weapons) {
			wa.breakJoint();
		}
		weapons.clear();
	}
	
	private void do_drop_weapon(Attachment.WeaponAttachment wa) {
		timer.reset();
		weapons.removeValue(wa.breakJoint(), true);
	}
	
	float getDesignV() { return V; }
	
	/**
	 * Returns the impulse needed to reach speed V along the current direction. For example, speed
	 * 4 and V=10 give dv=6; the unit direction times 6 times a total mass of 20 has length 120. A
	 * zero velocity stays zero after nor, so the result is zero.
	 */
	Vector2 getDesiredForce() {
		Vector2 v = hitBody.getLinearVelocity();
		float len = v.len();
		float dv = getDesignV() - len;
		v.nor().scl(dv);
		return v.scl(getTotalMass());
	}	
	
	// 杀死自己，抛飞所有零件，抛飞所有兵器
	public void breakDie() {
		// AI is switched off at once for non-players; the physical break-up is queued. Once
		// breakDie_ has cleared joints, later calls queue nothing.
		if(!(this instanceof StickPlayer)) ai_root = null;
		if(joints.size > 0) {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					breakDie_();
					return true;
				}
			});
		}
	}
	
	/**
	 * Destroys every joint and throws each body with an integer speed from 5 to 12 in a random
	 * direction. The impulse lands up to 1 unit off the center on each axis, so the parts also
	 * spin. Weapons drop, and cleanup_ follows 5 seconds later.
	 */
	public void breakDie_() {
		for(Joint joint : joints) {
			world.destroyJoint(joint);
		}
		joints.clear();
		
		Vector2 I = new Vector2();
		for(Body body : bodies) {
			final float V = MathUtils.random(5, 12);
			I.set(V, 0).rotate(MathUtils.random(0, 360));
			Vector2 c = body.getWorldCenter();
			body.applyLinearImpulse(I.x, I.y, c.x + MathUtils.random(), c.y + MathUtils.random(), true);
		}
		do_drop_all_weapon();
		
		addAction(Actions.delay(5, new Action() {
			
			@Override
			public boolean act(float delta) {
				cleanup_();
				return true;
			}
		}));
	}
	
	/**
	 * The player's bodies and actor are kept; any other figure destroys its bodies and removes
	 * itself from its parent.
	 */
	void cleanup_() {
		if(this instanceof StickPlayer) {
			// 不能从这里删除主角
		} else {
			for(Body body : bodies) {
				world.destroyBody(body);
			}
			bodies.clear();
			remove();
		}
	}
	
	/**
	 * Linear search over the parallel lists; returns null for a body this figure does not own.
	 */
	String getBodyName(Body body) {
		for(int i=0; i<bodies.size; ++i) {
			if(bodies.get(i) == body) {
				return bodyDataList.get(i).getName();
			}
		}
		return null;
	}
	
	/**
	 * Hurt overlays are drawn after the normal images, so they appear on top.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		drawer.draw(batch, parentAlpha);
		drawHurt(batch);
	}
	
	void drawHurt(Batch batch) {
		for(HurtBody hurtBody : hurtRecord) {
			hurtBody.draw(batch);
		}
	}

	@Override
	public void act(float delta) {
		if(coolingTime >= 0) coolingTime -= delta;
		// Forces and impulses given while the world is not stepped would all land on the next step.
		boolean stepping = ((PlaygroundBoxing) getParent()).shouldUpdateWorld();
		if(ai_root != null && stepping) {
			ai_root.behave(delta);
		}
    	timer.update(delta);
    	timer_hurt.update(delta);
    	
    	if (stepping) offsetSwordGravity();
    	
		// super.act runs the queued Actions, such as deferred binds, drops and break-up.
		super.act(delta);
		actHurt(delta);
	}
	
	// 抵消重力对sword的作用，使重力对其无效
	void offsetSwordGravity() {
		// Box2D clears applied forces after each step, so this counter-force must be reapplied on
		// every act that steps the world.
		final Vector2 g = world.getGravity();
		for(Attachment.WeaponAttachment w : weapons) {
			if(w.joint != null) {
				Body self = w.getSelfBody();
				final float m = self.getMass();
				self.applyForceToCenter(-m*g.x, -m*g.y, true);
			}
		}
	}
	
	// 让核心部件上下周期性摆动
	void wave(float delta) {
		if(health.isAlive()) {
			elapsed += delta;
			float force = MathUtils.sin(elapsed*2.0f) * 450.0f;
			if(hitBody != null) {
				hitBody.applyForceToCenter(0, force, true);
			}
		}
	}
	
	void actHurt(float delta) {
		for(HurtBody hurtBody : hurtRecord) {
			hurtBody.act(delta);
		}
	}
	
	/**
	 * Returns true at most once per timer_hurt interval and restarts the timer when it does.
	 */
	boolean tryTakeHurt() {
		boolean r;
		if(timer_hurt.isTimeUp()) {
			timer_hurt.reset();
			r = true;
		} else {
			r = false;
		}
		return r;
	}
	
	/**
	 * Registers the shared Health as a component, then initializes it with hp.
	 */
	Health initHealth(int hp) {
		addComponent(health);
		return health.init(hp);
	}
	
	void initPower(int power) {
		this.power = power;
	}
	
	public float getPower() {
		return power;
	}
	
	public Health getHealth() {
		return health;
	}
	
	public short getStickType() {
		return stickType;
	}

	@Override
	public void init(WorldData worldData, World world) {
		this.world = world;
		this.worldData = worldData;
	}

	@Override
	public void preLoadBody(BodyData bodyData, BodyDef bodyDef) {
		// Every body falls at half gravity and moves with no damping.
		bodyDef.gravityScale = 0.5f;
		bodyDef.linearDamping = 0;
		bodyDef.angularDamping = 0;
	}

	@Override
	public void postLoadBody(BodyData bodyData, Body body) {
		// Bodies whose name starts with "body" get four times their mass, which makes the torso
		// heavier than the limbs; the rest of the mass data is kept as the body had it.
		if(bodyData.getName().startsWith("body")) {
			MassData massData = body.getMassData();
			massData.mass *= 4;
			body.setMassData(massData);
		}
	}

	@Override
	public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {
		// Puts every fixture in the group chosen in setup, so a figure's parts do not collide with
		// each other.
		fixtureDef.filter.groupIndex = group_index;
	}

	@Override
	public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {
	}

	@Override
	public void finished(WorldData worldData, World world, Box2dLoader loader) {
	}

}

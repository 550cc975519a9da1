/*
 * Turns parsed RUBE world data into Box2D bodies, fixtures and joints in a given World. load fills
 * one reused BodyDef per body, creates the body, then its fixtures through createFixtures and
 * makeShape; only after all bodies exist does it build joints, since makeJoint finds bodies by
 * index in the result list. An optional Hook is called at init, around each body and fixture, and
 * at the end. The results of the latest load stay in the bodies and joints arrays.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * 从{@link WorldData}构造Body对象的加载器
 */
public class Box2dLoader implements Disposable{
	/**
	 * 加载过程中回调，用于高级读取（检测纹理、处理自定义属性等）
	 */
	public interface Hook{
		/**
		 * 在加载一个body前回调，此时body未创建，bodyDef可修改
		 * @param data
		 * @param def
		 */
		void preLoadBody(BodyData data, BodyDef def);
		/**
		 * 在加载一个body后回调，此时body已创建
		 * @param data
		 * @param body
		 */
		void postLoadBody(BodyData data, Body body);
		
		/**
		 * 在加载一个fixture前回调，此时fixture未创建，fixtureDef可修改
		 * @param data
		 * @param def
		 */
		void preLoadFixture(FixtureData data, FixtureDef def);
		/**
		 * 在加载一个fixture后回调，此时fixture已创建
		 * @param data
		 * @param fixture
		 */
		void postLoadFixture(FixtureData data, Fixture fixture);
		
		/** 最后，World的所有body和joint被加载完毕回调
		 * @param data
		 * @param world
		 * @param loader
		 */
		void finished(WorldData data, World world, Box2dLoader loader);
		/** 开始加载
		 * @param data
		 * @param world
		 */
		void init(WorldData data, World world);
	}
	
	/**
	 * 一个Hook实现，但都不做具体实现，只用于控制。
	 */
	public static class HookAdapter implements Hook{
		/**
		 * Set by init so subclasses can reach the world being loaded from their other callbacks; a
		 * subclass that overrides init should call super to keep them.
		 */
		WorldData worldData;
		World world;
		
		@Override
		public void preLoadBody(BodyData data, BodyDef def) {
		}

		@Override
		public void postLoadBody(BodyData data, Body body) {
		}

		@Override
		public void preLoadFixture(FixtureData data, FixtureDef def) {
		}

		@Override
		public void postLoadFixture(FixtureData data, Fixture fixture) {
		}

		@Override
		public void finished(WorldData data, World world, Box2dLoader loader) {
		}

		@Override
		public void init(WorldData data, World world) {
			this.worldData = data;
			this.world = world;
		}
		
	}
	
	
	Hook hook;
	
	/**
	 * The body at index i is the one built from the i-th BodyData, which joint and image body
	 * indexes rely on.
	 */
	Array<Body> bodies = new Array<Body>();
	Array<Joint> joints = new Array<Joint>();
	
	/** int(用于简化JSON) 转换到 {@link BodyDef.BodyType}
	 * @param n
	 * @return
	 * @see BodyDef.BodyType
	 */
	static BodyDef.BodyType int2type(int n){
		BodyDef.BodyType type = null;
		// e.g. type 2 gives DynamicBody; a value outside 0..2 throws IllegalArgumentException,
		// stopping the load midway with the bodies created so far left in the world.
		switch(n){
		case 0: type = BodyDef.BodyType.StaticBody;break;
		case 1: type = BodyDef.BodyType.KinematicBody;break;
		case 2: type = BodyDef.BodyType.DynamicBody;break;
		default:
			throw new IllegalArgumentException("unknown type");
		}
		return type;
	}
	
	/** 获取上一次load时回调设置，Null表示不回调
	 * @return
	 */
	public Hook getHook() {
		return hook;
	}
	
	/** 设置钩子接口，用于高级定制读取（响应事件）
	 * @param hook
	 * @return
	 */
	public Box2dLoader setHook(Hook hook) {
		this.hook = hook;
		return this;
	}
	
	/**
	 * 上一次{@link #load(World, WorldData, Vector2) load}结果
	 * @return
	 */
	public Array<Body> getBodies() {
		return bodies;
	}

	/** 上一次{@link #load(World, WorldData, Vector2) load}结果
	 * @return
	 */
	public Array<Joint> getJoints() {
		return joints;
	}

	/**Keyword Load
	 * @param world 加载目标World
	 * @param wd    RUBE导出的数据层，已解析的JSON数据数据
	 * @param pos   整体偏移位置
	 */
	public void load(World world, WorldData wd, Vector2 pos){
		// Clearing drops references only; bodies and joints from an earlier load stay in their
		// World.
		bodies.clear();
		joints.clear();
		Array<BodyData> body_list = wd.getBodyList();
		// One BodyDef serves every body; each field set below is overwritten per body, but any
		// other field a hook changes carries into the bodies that follow.
		BodyDef bodyDef = new BodyDef();
		
		if(hook!=null){hook.init(wd, world);}
		
		for(int i=0;i<body_list.size;i++){
			BodyData bd = body_list.get(i);
			
			bodyDef.type = int2type(bd.getType());
			// The offset moves only body positions, while joint anchors are local to their bodies;
			// e.g. data (1,2) with pos (10,0) gives (11,2).
			bodyDef.position.set(bd.getPosition()).add(pos);
			bodyDef.angle = bd.getAngle();
			bodyDef.awake = bd.isAwake();
			bodyDef.bullet = bd.isBullet();
			bodyDef.fixedRotation = bd.isFixedRotation();
			bodyDef.linearDamping = bd.getLinearDamping();
			bodyDef.angularDamping = bd.getAngularDamping();
			bodyDef.linearVelocity.set(bd.getLinearVelocity());
			bodyDef.angularVelocity = bd.getAngularVelocity();
			bodyDef.gravityScale = bd.getGravityScale();
			
			// Called after the def is filled so the hook can override any of those values before
			// the body is created.
			if(hook!=null){ hook.preLoadBody(bd, bodyDef); }
			
			Body body = world.createBody(bodyDef);
			
			createFixtures(body, bd, hook);
			
			if(hook!=null){hook.postLoadBody(bd, body);}
			
			bodies.add(body);
		}
		
		//joint
		Array<JointData> joint_list = wd.getJointList();
		for(int i=0;i<joint_list.size;i++){
			JointData jdata = joint_list.get(i);
			// Joints come after the body loop because makeJoint resolves body indexes against the
			// finished bodies array.
			joints.add(makeJoint(world, bodies, jdata));
		}
		
		if(hook!=null){
			hook.finished(wd, world, this);
		}
	}
	
	@Override
	public void dispose() {
		//nothing
	}
	
	private static float[] merge(float[] x, float[] y){
		// Interleaves two coordinate arrays into x0,y0,x1,y1 order, e.g. {0,1} and {2,3} give
		// {0,2,1,3}; both arrays are expected to have the same length.
		float[] v = new float[x.length+y.length];
		int k = 0;
		for(int i=0;i<x.length;i++){
			v[k++] = x[i];
			v[k++] = y[i];
		}
		return v;
	}
	
	/**
	 * 创建物理形状
	 * @see Shape
	 * @see PolygonShape
	 * @see CircleShape
	 * @see ChainShape
	 */
	public static Shape makeShape(ShapeData sd){
		// Picks the Box2D shape by the ShapeData subclass; the caller owns the new shape and must
		// dispose it after use, as createFixtures does.
		Shape shape = null;
		if(sd instanceof ShapeData.Circle){
			ShapeData.Circle data = (ShapeData.Circle)sd;
			CircleShape circle_shape = new CircleShape();
			shape = circle_shape;
			circle_shape.setRadius(data.radius);
			circle_shape.setPosition(data.center);
		}else if(sd instanceof ShapeData.Polygon){
			ShapeData.Polygon data = (ShapeData.Polygon)sd;
			PolygonShape polygon_shape = new PolygonShape();
			shape = polygon_shape;
			float[] xx = data.getVerticesX();
			float[] yy = data.getVerticesY();
			polygon_shape.set(merge(xx, yy)); //优化ToDO 
		}else if(sd instanceof ShapeData.Chain){
			ShapeData.Chain data = (ShapeData.Chain)sd;
			ChainShape chain_shape = new ChainShape();
			shape = chain_shape;
			chain_shape.createChain(merge(data.getVerticesX(), data.getVerticesY())); //优化ToDO 
			// The extra end vertices are set only when the data has them, so chain ends without
			// neighbours keep Box2D's defaults.
			if(data.hasNextVertex()){
				chain_shape.setNextVertex(data.nextVertex);
			}
			if(data.hasPrevVertex()){
				chain_shape.setPrevVertex(data.prevVertex);
			}
		}else{
			throw new UnsupportedOperationException("no support");
		}
		return shape;
	}
	
	/**
	 * 从数据层创建Body的Fixture列表
	 * @param body
	 * @param bd
	 */
	public static void createFixtures(Body body, BodyData bd){
		createFixtures(body, bd, null);
	}
	
	/**
	 * 从数据层创建Body的Fixture列表
	 * @param body
	 * @param bd
	 * @param hook Optional hook 回调，null表示不回调
	 */
	public static void createFixtures(Body body, BodyData bd, Hook hook){
		Array<FixtureData> fixtures = bd.getFixtures();
		// One FixtureDef is reused; density, sensor flag, friction, restitution and shape are
		// reset per fixture, while other fields a hook sets persist to later fixtures of this
		// body.
		FixtureDef fixtureDef = new FixtureDef();
		for(int i=0;i<fixtures.size;i++){
			FixtureData fa = fixtures.get(i);
			fixtureDef.density = fa.getDensity();
			fixtureDef.isSensor = fa.isSensor();
			fixtureDef.friction = fa.getFriction();
			fixtureDef.restitution = fa.getRestitution();
			
			fixtureDef.shape = makeShape(fa.getShapeData());
			
			if(hook!=null){hook.preLoadFixture(fa, fixtureDef);}
			
			Fixture fixture = body.createFixture(fixtureDef);
			
			if(hook!=null){hook.postLoadFixture(fa, fixture);}
			
			// Box2D copies the shape into the fixture, so it is freed right after creation; if a
			// hook swapped in its own shape, that one is disposed instead.
			fixtureDef.shape.dispose();
		}
	}
	
	/**
	 * 构建关节Joint
	 * @param world
	 * @param bodies 当前body的列表
	 * @param data   Joint数据层
	 * @return
	 * @see Joint
	 */
	public static Joint makeJoint(World world, Array<Body> bodies, JointData data){
		// Only "revolute" and "distance" are built; any other type throws and ends the load.
		String type = data.getType();
		
		Joint joint = null;
		if(type.equals("revolute")){
			RevoluteJointDef def = new RevoluteJointDef();
			def.enableLimit = data.is("enableLimit");
			def.enableMotor = data.is("enableMotor");
			def.collideConnected = data.is("collideConnected");
			// Indexes point into the bodies array filled by load; an index of -1 or past its end
			// makes the lookup throw.
			def.bodyA = bodies.get(data.BodyAindex());
			def.bodyB = bodies.get(data.BodyBindex());
			
			def.localAnchorA.set(data.getAnchorA());
			def.localAnchorB.set(data.getAnchorB());
			// Taken from the created bodies, so a hook's change to an angle counts; e.g. A at 0.5
			// and B at 1.2 give 0.7 rad.
			def.referenceAngle = def.bodyB.getAngle() - def.bodyA.getAngle();
			
			def.lowerAngle = data.getFloat("lowerLimit");
			def.upperAngle = data.getFloat("upperLimit");
			def.maxMotorTorque = data.getFloat("maxMotorTorque");
			def.motorSpeed = data.getFloat("motorSpeed");
			
			joint = world.createJoint(def);
		}else if(type.equals("distance")){
			DistanceJointDef def = new DistanceJointDef();
			def.bodyA = bodies.get(data.BodyAindex());
			def.bodyB = bodies.get(data.BodyBindex());
			
			def.localAnchorA.set(data.getAnchorA());
			def.localAnchorB.set(data.getAnchorB());
			
			def.dampingRatio = data.getFloat("dampingRatio",0);
			def.frequencyHz  = data.getFloat("frequency", 0);
			def.length = data.getFloat("length", 0);
			def.collideConnected = data.is("collideConnected");
			joint = world.createJoint(def);
		}else{
			throw new RuntimeException("no support");
		}
		return joint;
	}
}

/*
 * Drives one tower-level enemy through a behaviour tree that a build method returns, setRoot
 * installs and update ticks each frame. The trees are made of small steps. walk closes in on the
 * tower at x 400, descend lowers a parachutist to the floor, and fly patrols side to side. strike,
 * fireAtTower and fire hit the tower or spawn enemy bullets on the playground, and reload gates
 * every attack through the cd timer. hurt lowers HP; on the killing hit the playground calls
 * on_die, which stops the tree, plays the death and returns the actor to the pool.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineAnimation;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.Sequence0;

/**
 * An enemy of a tower level. Ground troops walk up to the tower and strike it, the tank shells it
 * from afar, and flyers pass over it back and forth, bombing or shooting it. The playground sets
 * pg when it adds the enemy.
 */
public class EnemyBehavior extends CharacterBehavior {
	/**
	 * Vertical acceleration given only to the bomber's bombs; straight shots are fired with none.
	 */
	static final float GRAVITY = -600;
	/**
	 * Shot speed for the tank and the aircraft, split into x and y by the aim angle.
	 */
	static final float SHELL_SPEED = 300;

	DataSource ds;
	Health health;
	BehaviorComponent root;
	PlaygroundTower pg;
	float range; // distance from the tower centre where a walker stops
	/**
	 * cd starts at 0, so the first reload call fires at once.
	 */
	float cd; // seconds until the next attack

	public EnemyBehavior(DataSource ds) {
		super(ds.getCharacterData());
		this.ds = ds;
		init_character();
	}

	public EnemyBehavior setup(int glv) {
		Helper.setCharacterScales(this, ds);
		health = new Health(ds.getInt("hp", 1));
		getActor().addComponent(health);
		// range defaults to 80 here; buildTank overrides it afterwards.
		range = ds.getInt("range", 80);
		play(SpineAnimation.MOVE, true);
		return this;
	}

	public void setRoot(BehaviorComponent root) {
		this.root = root;
	}

	@Override
	public void update(float dt) {
		if(root!=null)
			root.behave(dt);
	}

	void play(String key, boolean loop) {
		getSkeletonComponent(getActor()).getAnimationState().setAnimation(0, getSpineData().s(key), loop);
	}

	public BehaviorComponent buildAssault(EnemyBehavior self) {
		// The strike step returns Running on every tick, so the attack never completes; it stops
		// only when on_die clears the tree.
		return new Sequence0(self::walk, dt -> self.strike(dt, Assets.S_TOWER_AXE));
	}

	public BehaviorComponent buildParachute(EnemyBehavior self) {
		// The enemy shows the idle animation while falling, and descend switches to move on
		// landing.
		self.play(SpineAnimation.IDLE, true);
		return new Sequence0(self::descend, self::walk, dt -> self.strike(dt, Assets.S_TOWER_AXE));
	}

	/** Heavy: every blow shakes the screen. */
	public BehaviorComponent buildGiant(EnemyBehavior self) {
		return new Sequence0(self::walk, dt -> self.strike(dt, Assets.S_TOWER_GIANT));
	}

	/** Drives in to "range" (default 250) and shells the tower, the barrel kept within the tank's angles. */
	public BehaviorComponent buildTank(EnemyBehavior self) {
		// range is set before the tree first runs, so walk stops the tank 250 from x 400 unless
		// the row gives another value.
		self.range = self.ds.getInt("range", 250);
		S.play(Assets.S_TANKMOVE);
		return new Sequence0(self::walk, dt -> {
			if(self.reload(dt)) {
				self.fireAtTower(Const.TANK_DEGREE_START, Const.TANK_DEGREE_END, SHELL_SPEED);
				S.play(Assets.S_TANK_FIRE);
			}
			return ReturnCode.Running;
		});
	}

	/** Drops a bomb whenever it is over the tower. */
	public BehaviorComponent buildBomber(EnemyBehavior self) {
		S.play(Assets.S_HELICOPTER);
		return dt -> {
			ComponentActor a = self.getActor();
			// Over the tower means within 80 of x 400. Example: at speed 60 facing left, the bomb
			// leaves with vx -60 and then falls under GRAVITY.
			if(Math.abs(a.getX() - 400) < 80 && self.reload(dt)) {
				self.fire(self.dir() * self.speed(), 0, GRAVITY);
				S.play(Assets.S_HELICOPTERBOMB);
			}
			return self.fly(dt);
		};
	}

	/** Shoots at the tower while on screen. */
	public BehaviorComponent buildAircraft(EnemyBehavior self) {
		S.play(Assets.S_HELICOPTER);
		return dt -> {
			ComponentActor a = self.getActor();
			// The aircraft shoots only while 0 < x < 800; it keeps flying past the edges and turns
			// back there.
			if(a.getX() > 0 && a.getX() < 800 && self.reload(dt))
				self.fireAtTower(-180, 180, SHELL_SPEED);
			return self.fly(dt);
		};
	}

	float speed() {
		return ds.getInt("speed", 60);
	}

	// +1 while the skeleton faces right (unflipped), -1 while it faces left
	float dir() {
		return getSkeleton(getActor()).getFlipX() ? -1 : 1;
	}

	ReturnCode walk(float dt) {
		ComponentActor a = getActor();
		// Example: with range 80, the actor at x 100, speed 60 and dt 0.5, d is 300 and the step
		// is min(220, 30) = 30, so x becomes 130. The min keeps the last step from crossing the
		// range edge.
		float d = 400 - a.getX();
		if(Math.abs(d) <= range) {
			play(SpineAnimation.ATTACK, true);
			return ReturnCode.Success;
		}
		a.setX(a.getX() + Math.signum(d) * Math.min(Math.abs(d) - range, speed() * dt));
		return ReturnCode.Running;
	}

	ReturnCode descend(float dt) {
		ComponentActor a = getActor();
		// The position is clamped so the enemy lands exactly on the floor; fallSpeed defaults to
		// 80.
		a.setY(Math.max(Const.TOWER_FLOOR, a.getY() - ds.getInt("fallSpeed", 80) * dt));
		if(a.getY() > Const.TOWER_FLOOR)
			return ReturnCode.Running;
		play(SpineAnimation.MOVE, true);
		return ReturnCode.Success;
	}

	// flies on at its height and turns back past either edge, so it stays until shot down
	ReturnCode fly(float dt) {
		ComponentActor a = getActor();
		a.setX(a.getX() + dir() * speed() * dt);
		// Past 860 heading right the skeleton flips to face left, and past -60 heading left it
		// unflips; dir follows the flip, so the next tick moves it back.
		if((dir() > 0 && a.getX() > 860) || (dir() < 0 && a.getX() < -60))
			getSkeleton(a).setFlipX(dir() > 0);
		return ReturnCode.Running;
	}

	ReturnCode strike(float dt, int sound) {
		if(reload(dt)) {
			pg.hurtTower(ds.getInt("power", 1));
			S.play(sound);
			// Only the giant's blows shake the screen.
			if(sound==Assets.S_TOWER_GIANT)
				((ScreenTower) StickScreen.tryGet()).shake();
		}
		return ReturnCode.Running;
	}

	// true once every "attackInterval" ms
	boolean reload(float dt) {
		// Example: with attackInterval 1500 and dt 0.5, cd becomes 1.5 after a shot, then 1.0 and
		// 0.5, and the third tick brings it to 0 and fires. Any overshoot below zero is dropped,
		// not carried over.
		cd -= dt;
		if(cd > 0)
			return false;
		cd = ds.getInt("attackInterval", 1000) / 1000f;
		return true;
	}

	// a straight shot at the tower's centre, its angle above the horizontal kept within [min, max]
	void fireAtTower(float min, float max, float speed) {
		ComponentActor a = getActor();
		Rectangle r = pg.towerBox();
		// The shot leaves from half the hit height, the same point fire spawns it at.
		float y = a.getY() + getCharacterData().hit_height / 2;
		// abs of the x gap measures the angle from the horizontal on either side, so it lies
		// within -90 to 90. A range of -180 to 180 therefore never clamps. Example: a shooter 100
		// above and 100 beside the centre aims at -45 degrees.
		float deg = MathUtils.atan2(r.y + r.height / 2 - y, Math.abs(r.x + r.width / 2 - a.getX())) * MathUtils.radDeg;
		deg = MathUtils.clamp(deg, min, max);
		// The sign of 400 - x sends the shot toward the tower's side.
		float vx = speed * MathUtils.cosDeg(deg) * Math.signum(400 - a.getX());
		fire(vx, speed * MathUtils.sinDeg(deg), 0);
	}

	void fire(float vx, float vy, float ay) {
		ComponentActor a = getActor();
		BulletConfig config = PlatformDC.get().csv().getBulletConfig(ds.getString("config", "bullet0"));
		// The actor and its components come from the Objects pool; on_die returns the actor there.
		ComponentActor b = Objects.getCA();
		b.addComponent(config.buildComponent(config.getResourceName(), config.getResource_type()));
		BulletBox box = Objects.getComponent(BulletBox.class);
		box.setType(Const.BULLET_TYPE_ENEMY);
		box.set(config);
		box.setPower(ds.getInt("power", 1));
		b.addComponent(box);
		DynamicComponent d = Objects.getComponent(DynamicComponent.class);
		d.vx = vx;
		d.vy = vy;
		d.ay = ay;
		b.addComponent(d);
		b.setPosition(a.getX(), a.getY() + getCharacterData().hit_height / 2);
		pg.addEnemyBullet(b);
	}

	/** Returns true on the killing hit. */
	boolean hurt(int power) {
		// The HP bar is offered before the damage, so this happens on the killing hit too.
		EnemyHp.tryAddHpBar(getActor(), health, ds);
		return health.addHP(-power);
	}

	void on_die() {
		final ComponentActor a = getActor();
		// Clearing root stops update from driving the tree. The time scale goes back to 1 so the
		// death plays at normal speed whatever scale was set before.
		root = null;
		a.setTimeScale(1f);
		play(SpineAnimation.DIE, false);
		S.play(Assets.S_DIE);
		// The duration is read from track 0, where the die animation was just set.
		float t = getSkeletonComponent(a).getAnimationState().getCurrent(0).getAnimation().getDuration();
		a.addAction(Actions.delay(t, Actions.run(() -> {
			// After the delay the actor is destroyed, removed and pooled, so nothing may keep
			// using it.
			a.destroy();
			a.remove();
			Objects.putCA(a);
		})));
	}
}

/*
 * Runs a tower level as a scene2d group. setup builds the emitter, kill statistics and combo
 * counter, places the tower building at x 400 on the floor and puts the gunner over it. Each
 * running, unpaused frame advances the DynamicSystem that moves every bullet and spawns up to
 * sixteen enemies. It then tests the gunner's bullets against enemies and enemy bullets against
 * the tower box, and wins once the emitter is drained and no enemy is left. Damage to the tower
 * goes through the gunner's Health, and messages from the screen's hub pause, revive and apply
 * buffs. starEvaluateData must be assigned before play starts.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.List;

import net.misalix.hub.Hub;

/**
 * One tower level. The gunner (row 0 of the level file) stands on the tower building and shoots
 * where the player touches; the player's Health is the tower's HP. The level is won when the
 * emitter is done and no enemy is left, and lost when the tower's HP is gone.
 */
public class PlaygroundTower extends Group implements Hub.Listener<MessageChannels.Message> {
	static final int RUNNING = 1, WIN = 2, LOSE = 3;

	StarEvaluateData starEvaluateData;
	ComboCounter comboCounter;
	EnemyStatistics es;
	ComponentActor tower;
	CharacterBehavior towerBehavior;
	PlayerBehavior player;
	EnemyEmitterT emitter;
	final PolyGroup polyGroup = new PolyGroup();
	final Collector collector = new Collector();
	/**
	 * Moves every bullet. Both add methods register the bullet's DynamicComponent here, and it
	 * updates only while the level is running and unpaused.
	 */
	final DynamicSystem dynamicSystem = new DynamicSystem();
	final Array<EnemyBehavior> enemies = new Array<EnemyBehavior>();
	final Array<ComponentActor> bullets = new Array<ComponentActor>();
	final Array<ComponentActor> enemyBullets = new Array<ComponentActor>();
	/**
	 * towerRect holds a copy, so a later hitRect call does not change a tower box still in use.
	 */
	final Rectangle rect = new Rectangle(), towerRect = new Rectangle();
	int state = RUNNING;
	boolean paused;
	boolean stopSpawn;
	int glv;

	public PlaygroundTower() {
		// The group has no stage yet while the screen builds the level.
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				on_enter();
				return true;
			}
		});
	}

	void on_enter() {
		StickScreen ss = StickScreen.tryGet();
		// With no current StickScreen no channel is subscribed, but the level is still paused.
		if(ss!=null)
			ss.getHub().subscribe(this, MessageChannels.GET_PAUSE_PARAMETER, MessageChannels.LEVEL_REVIVE, MessageChannels.BUF_ORDER_i,
					MessageChannels.BUF_ICE_END, MessageChannels.BUF_STIMULANT_END, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
		// channel 9 starts the level once the star goals have been shown
		paused = true;
	}

	PlaygroundTower setup(int glv) {
		this.glv = glv;
		List<EnemyOrderItem> orderItems = Helper.loadCSV(EnemyOrderItem.class, AbstractEnemyEmitter.makeLvCSV(glv));
		emitter = new EnemyEmitterT();
		emitter.setup(glv, orderItems);
		// Endless levels count kills with no total; other levels are told how many enemies the
		// emitter will send.
		es = Levels.isEndlessLv(glv) ? new EnemyStatistics() : new EnemyStatistics(emitter.getTotalEnemyNumber());
		comboCounter = new ComboCounter(PlatformDC.get().csv().getGlvObj(glv).getInt("comboT", 5));

		EnemyOrderItem row0 = orderItems.get(0);
		DataSource ds = row0.toDataSource();
		// the building goes first, so the gunner draws on top of it
		CharacterData cd = PlatformDC.get().csv().getCharData(ds.getString("tower", "towerBuilding"));
		// The instance block runs init_character right after the CharacterBehavior constructor, as
		// the enemies' constructors do.
		towerBehavior = new CharacterBehavior(cd) {
			{
				init_character();
			}
		};
		tower = towerBehavior.getActor();
		Helper.setSpineActorScale(tower, cd, 1);
		// The tower's centre sits at x 400, the x that enemies walk to and fly over.
		tower.setPosition(400, Const.TOWER_FLOOR);
		CharacterBehavior.getSkeletonComponent(tower).setAnimation(0, towerBehavior.getSpineData().s("idle"), true);
		addActor(tower);

		polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
		addActor(polyGroup);

		player = new PlayerBehavior(ds);
		player.setup(glv);
		player.getActor().setPosition(row0.getBornX(), row0.getBornY());
		// a direct child: the gunner listens for touches on its parent
		addActor(player.getActor());
		setSize(800, 480);
		return this;
	}

	PlayerBehavior getPlayer() {
		return player;
	}

	void addBullet(ComponentActor bullet) {
		bullets.add(bullet);
		// A bullet must carry a DynamicComponent; it only moves once registered here.
		dynamicSystem.addComponent(bullet.getComponentByType(DynamicComponent.class));
		addActor(bullet);
	}

	void addEnemyBullet(ComponentActor bullet) {
		enemyBullets.add(bullet);
		dynamicSystem.addComponent(bullet.getComponentByType(DynamicComponent.class));
		addActor(bullet);
	}

	@Override
	public void act(float delta) {
		if(paused)
			return;
		super.act(delta);
		if(state!=RUNNING)
			return;
		starEvaluateData.updateValue(StarEvaluateData.ADD_USED_TIME, delta);
		dynamicSystem.update(delta);
		// At most sixteen enemies are tracked; tryAddEnemy gets no delta while the cap is reached
		// or spawning is held.
		if(!stopSpawn && enemies.size < 16) {
			ComponentActor actor = emitter.tryAddEnemy(delta);
			if(actor!=null)
				addEnemy(actor);
		}
		checkBullets();
		checkEnemyBullets();
		// state is checked again because a tower hit earlier in this frame may have failed the
		// level.
		if(state==RUNNING && !emitter.hasEnemy() && enemies.size==0)
			show_win(0.8f);
		comboCounter.update(delta, starEvaluateData);
	}

	void addEnemy(ComponentActor actor) {
		EnemyBehavior e = actor.getComponentByType(EnemyBehavior.class);
		e.pg = this;
		enemies.add(e);
		polyGroup.addActor(actor);
		es.onAddEnemy(enemies.size);
	}

	void checkBullets() {
		for(int i = bullets.size; i-- > 0; ) {
			ComponentActor b = bullets.get(i);
			BulletBox box = b.getComponentByType(BulletBox.class);
			// Enemies are searched from the last one down; j ends at the first overlap, or at -1.
			int j = enemies.size - 1;
			while(j >= 0 && !box.isOverlap(hitRect(enemies.get(j).getActor())))
				j--;
			if(j >= 0) {
				// Every hit counts toward the combo, before the damage is applied.
				comboCounter.add(starEvaluateData);
				if(enemies.get(j).hurt(box.getPower()))
					kill(j);
				bullets.removeIndex(i);
				box.start_crash();
			}
			else if(offScreen(b)) {
				bullets.removeIndex(i);
				box.clean_crash();
			}
		}
	}

	void checkEnemyBullets() {
		for(int i = enemyBullets.size; i-- > 0; ) {
			ComponentActor b = enemyBullets.get(i);
			BulletBox box = b.getComponentByType(BulletBox.class);
			boolean hit = box.isOverlap(towerBox());
			if(hit)
				hurtTower(box.getPower());
			// An enemy bullet ends on the tower, below the floor or off screen, and bursts in each
			// case.
			if(hit || b.getY() < Const.TOWER_FLOOR || offScreen(b)) {
				enemyBullets.removeIndex(i);
				box.start_crash();
			}
		}
	}

	static boolean offScreen(Actor a) {
		// The bounds are the 800 by 480 area with a 50 px margin on each side.
		return a.getX() < -50 || a.getX() > 850 || a.getY() < -50 || a.getY() > 530;
	}

	Rectangle hitRect(ComponentActor a) {
		HitBoxComponent hb = (HitBoxComponent) a.getComponent(Subsystem.HIT);
		return rect.set(a.getX() + hb.offX, a.getY() + hb.offY, hb.width, hb.height);
	}

	Rectangle towerBox() {
		return towerRect.set(hitRect(tower));
	}

	void kill(int j) {
		EnemyBehavior e = enemies.removeIndex(j);
		collector.collect(this, e.getActor());
		es.onKilledEnemy();
		// The statistics get the kill, then the new enemy count.
		es.onEnemyOut(enemies.size);
		// on_die runs after the enemy has left the list, so no bullet can hit it while it dies.
		e.on_die();
	}

	/**
	 * An enemy's blow or shot on the tower. The player's Health is the tower's: PlayerBehavior
	 * animates the building and updates the HUD from its events.
	 */
	void hurtTower(int power) {
		Health health = player.health;
		int hp = health.getHp();
		boolean die = health.addHP(-power);
		// Only a real drop in HP breaks the combo and counts as hurt.
		if(health.getHp() < hp) {
			comboCounter.flush(starEvaluateData);
			starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, power);
		}
		if(die)
			on_failed();
	}

	void show_win(float delay) {
		state = WIN;
		starEvaluateData.updateValue(StarEvaluateData.SET_COMPLETE, null);
		CommonScreen.showWin(this, glv, starEvaluateData, info(PlatformDC.get().getBundle()), delay);
	}

	void on_failed() {
		state = LOSE;
		// a finger still down would keep the fallen gunner firing
		player.simulator.setEnabled(false);
		// After 1.2 s of unpaused actions, the failed screen gets the kill count.
		addAction(Actions.delay(1.2f, Actions.run(() -> CommonScreen.showFailed(glv, es.getKilled()))));
	}

	void onRevive(int i) {
		if(i==0) {
			stopSpawn = true;
		}
		else if(i==1) {
			ComponentActor actor = player.getActor();
			// A loss here always means the HP is gone, so HP is restored unconditionally.
			Revive.reviveHealth(player.health);
			// PlayerBehavior.onDie sank the gunner by 180
			actor.moveBy(0, 180);
			Revive.resetSkeleton(actor);
			// The building goes back to its idle animation.
			CharacterBehavior.getSkeletonComponent(tower).setAnimation(0, towerBehavior.getSpineData().s("idle"), true);
			Revive.addShield(actor);
			state = RUNNING;
			paused = false;
			stopSpawn = false;
			S.play(Assets.S_REBORN);
			starEvaluateData.updateValue(StarEvaluateData.USE_REVIVE, null);
			comboCounter.flush(starEvaluateData);
		}
	}

	void invoke_buf(int id) {
		switch(id) {
			case Const.BUF_ID_BOMB:
				// Every tracked enemy bullet bursts where it is and stops being tracked.
				for(ComponentActor b : enemyBullets)
					b.getComponentByType(BulletBox.class).start_crash();
				enemyBullets.clear();
				// The loop goes backwards because kill removes index j; enemies outside x 0 to 800
				// are skipped.
				for(int j = enemies.size; j-- > 0; ) {
					ComponentActor a = enemies.get(j).getActor();
					if(a.getX() < 0 || a.getX() > 800)
						continue;
					Actor bomb = EffectUtils.play("BufBomb", "animation");
					bomb.setPosition(a.getX(), a.getY());
					addActor(bomb);
					if(enemies.get(j).hurt(Const.getBombPower(glv)))
						kill(j);
				}
				break;
			case Const.BUF_ID_ICE:
				BufList.obtain(player.getActor()).addBuf(new Buf.Ice(Const.getPersistentTime(Const.BUF_ID_ICE, glv)));
				for(EnemyBehavior e : enemies)
					StickScreen.tryGet().addIceEffect(BufList.start_buf_ice(e.getActor()));
				BufList.start_buf_ice();
				break;
			case Const.BUF_ID_HEAL:
				// the heal's Health event makes PlayerBehavior send the HP bar
				BufList.obtain(player.getActor()).addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
				break;
			case Const.BUF_ID_SHIELD:
				BufList.obtain(player.getActor()).addBuf(new Buf.Shield(Const.getPersistentTime(Const.BUF_ID_SHIELD, glv)));
				break;
			case Const.BUF_ID_STIMULANT:
				BufList.obtain(player.getActor()).addBuf(new Buf.Stimulant(Const.getPersistentTime(Const.BUF_ID_STIMULANT, glv)));
				player.getActor().setTimeScale(Const.getStimulantSpeed(glv));
				// Example: with power 10, a factor of 1.5 and an addend of 2, power becomes 17
				// after the int cast. resetPower on BUF_STIMULANT_END puts it back.
				player.data.power = (int) (player.data.power * Const.getStimulantPowerK(glv)) + Const.getStimulantPowerB(glv);
				break;
			default:
				return;
		}
		starEvaluateData.updateValue(StarEvaluateData.USE_BUF, id);
	}

	Bundle info(Bundle bundle) {
		if(Levels.isEndlessLv(glv)) {
			bundle.put(Const.ENDLESS_SCORE, "" + es.getKilled());
		}
		else {
			// HP below zero is shown as 0.
			bundle.put("current", Math.max(0, player.health.getHp()));
			bundle.put("max", player.health.getMax());
			bundle.put("icon", "iHP");
		}
		return bundle;
	}

	@Override
	public boolean receiveMessage(int channel, MessageChannels.Message message) {
		switch(channel) {
			case MessageChannels.LEVEL_REVIVE:
				onRevive(message.i);
				return true;
			case MessageChannels.BUF_ORDER_i:
				invoke_buf(message.i);
				return true;
			case MessageChannels.UI_PAUSE:
				paused = true;
				return true;
			case MessageChannels.UI_RESUME:
				paused = false;
				return true;
			case MessageChannels.BUF_ICE_END:
				for(EnemyBehavior e : enemies)
					BufList.end_buf_ice(e.getActor());
				BufList.end_buf_ice();
				StickScreen.tryGet().clearIceEffect();
				return true;
			case MessageChannels.BUF_STIMULANT_END:
				player.getActor().setTimeScale(1f);
				player.resetPower();
				return true;
			case MessageChannels.GET_PAUSE_PARAMETER:
				// Only a Bundle already there, or no object, is filled; any other object is left
				// as it is.
				if(message.object==null || message.object instanceof Bundle)
					message.object = info(message.object==null ? PlatformDC.get().getBundle() : (Bundle) message.object);
				return true;
			default:
				return false;
		}
	}
}

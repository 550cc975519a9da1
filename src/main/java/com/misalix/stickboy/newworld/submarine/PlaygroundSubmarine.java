/*
 * Runs a submarine level as a scene2d group. setup reads the level's target and time, builds the
 * looping emitter, the scenery and the ship, and act then advances everything each frame. Each
 * frame spawns up to eight submarines, checks the ship's charges against them and their mines
 * against the ship, and drops submarines that drifted past the sides. Hits feed kill and hurtShip,
 * which move state from RUNNING to WIN or LOSE. Messages from the screen's hub pause and resume
 * the level, apply buffs and revive it after a loss. starEvaluateData must be assigned before the
 * first unpaused frame, since act, kill and both end states write to it.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.List;

import net.misalix.hub.Hub;

/**
 * One submarine level. The ship (row 0 of the level file) drops charges on the submarines that
 * the looping emitter sends. Each sunk submarine scores a point: the level is won on reaching the
 * Glv "target" before the timer (Glv "time", default 60 s) runs out, and lost on timeout or when
 * the ship's HP is gone. Endless levels run until then and score the sunk submarines.
 */
public class PlaygroundSubmarine extends Group implements Hub.Listener<MessageChannels.Message> {
	/**
	 * state leaves RUNNING only through show_win or on_failed, and only onRevive sets it back; in
	 * any other state act still runs child actions but skips the game logic.
	 */
	static final int RUNNING = 1, WIN = 2, LOSE = 3;

	StarEvaluateData starEvaluateData;
	Timer timer;
	PlayerBehavior player;
	EnemyEmitterS emitter;
	final PolyGroup polyGroup = new PolyGroup();
	final Collector collector = new Collector();
	/**
	 * enemies holds the submarines still tracked, bullets the ship's charges, and enemyBullets the
	 * mines, which ShootComponent adds itself.
	 */
	final Array<EnemyBehavior> enemies = new Array<EnemyBehavior>();
	final Array<ComponentActor> bullets = new Array<ComponentActor>();
	final Array<ComponentActor> enemyBullets = new Array<ComponentActor>();
	/**
	 * hitRect reuses this one rectangle, so each result is only valid until the next call.
	 */
	final Rectangle rect = new Rectangle();
	int state = RUNNING;
	boolean paused;
	/**
	 * Revive message 0 sets this and message 1 clears it; while set, no submarine spawns.
	 */
	boolean stopSpawn;
	int glv, score, target;

	public PlaygroundSubmarine(OrthographicCamera camera) {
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
		// Every channel subscribed here has a case in receiveMessage, which returns false for any
		// other.
		StickScreen.tryGet().getHub().subscribe(this, MessageChannels.GET_PAUSE_PARAMETER, MessageChannels.LEVEL_REVIVE, MessageChannels.BUF_ORDER_i,
				MessageChannels.BUF_ICE_END, MessageChannels.BUF_STIMULANT_END, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
		// channel 9 starts the level once the star goals have been shown
		paused = true;
	}

	/**
	 * starEvaluateData is not set yet here: ScreenSubmarine assigns it after setup.
	 */
	PlaygroundSubmarine setup(int glv) {
		this.glv = glv;
		// Both the target and the time come from the level's Glv row; with the default target of
		// 1, one sunk submarine wins.
		target = PlatformDC.get().csv().getGlvObj(glv).getInt("target", 1);
		// The timer is unpaused at once but only advances through act, so it does not count down
		// while the level is paused or over.
		timer = new Timer(PlatformDC.get().csv().getGlvObj(glv).getInt("time", 60)) {
			@Override
			public void timeout() {
				onTimeout();
			}
		}.setPaused(false);
		List<EnemyOrderItem> orderItems = Helper.loadCSV(EnemyOrderItem.class, AbstractEnemyEmitter.makeLvCSV(glv));
		emitter = new EnemyEmitterS();
		emitter.setup(glv, orderItems);

		Effect.addWaterweed(this);
		ComponentActor bubbles = new ComponentActor();
		addActor(bubbles);
		bubbles.addComponent(new Effect.Bubble());

		// polyGroup is added after the waterweed and bubbles, so the ship, submarines and bullets
		// draw on top of them.
		polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
		addActor(polyGroup);
		// Row 0 gives both the ship's data and its birth position; the emitter gets the same rows.
		EnemyOrderItem row0 = orderItems.get(0);
		player = new PlayerBehavior(row0.toDataSource()).setup(glv);
		player.getActor().setPosition(row0.getBornX(), row0.getBornY());
		polyGroup.addActor(player.getActor());
		return this;
	}

	ComponentActor getPlayer() {
		return player.getActor();
	}

	void addBullet(ComponentActor bullet) {
		bullets.add(bullet);
		polyGroup.addActor(bullet);
	}

	@Override
	public void act(float delta) {
		if(paused)
			return;
		super.act(delta);
		if(state!=RUNNING)
			return;
		// Used time only counts while the level runs and is unpaused.
		starEvaluateData.updateValue(StarEvaluateData.ADD_USED_TIME, delta);
		timer.update(delta);
		// tryAddEnemy is not called at all while eight submarines are tracked or spawning is held,
		// so the emitter gets no delta for those frames.
		if(!stopSpawn && enemies.size < 8) {
			ComponentActor actor = emitter.tryAddEnemy(delta);
			if(actor!=null) {
				EnemyBehavior e = actor.getComponentByType(EnemyBehavior.class);
				// pg is set before the actor joins the group, so before its tree can fire;
				// ShootComponent needs pg to register the mine.
				e.pg = this;
				enemies.add(e);
				polyGroup.addActor(actor);
			}
		}
		checkBullets();
		checkEnemyBullets();
		// Walking backwards lets removeIndex drop an entry without skipping the next one. Example:
		// a submarine cruising left reaches x -101 and leaves both the list and the stage.
		for(int j = enemies.size; j-- > 0; ) {
			ComponentActor a = enemies.get(j).getActor();
			if(a.getX() < -100 || a.getX() > 900) {
				enemies.removeIndex(j);
				a.remove();
			}
		}
	}

	void checkBullets() {
		for(int i = bullets.size; i-- > 0; ) {
			ComponentActor b = bullets.get(i);
			BulletBox box = b.getComponentByType(BulletBox.class);
			int j = enemies.size;
			while(j-- > 0 && !box.isOverlap(hitRect(enemies.get(j).getActor())));
			if(j >= 0) {
				// The charge leaves the list before kill changes enemies, and it hurts at most one
				// submarine.
				bullets.removeIndex(i);
				burst(b);
				if(enemies.get(j).hurt(box.getPower()))
					kill(j);
			}
			else if(b.getY() < 0) {
				bullets.removeIndex(i);
				box.clean_crash();
			}
		}
	}

	/**
	 * Mines that touch the ship burst on it; the others burst at the surface by themselves and
	 * leave the list once gone.
	 */
	void checkEnemyBullets() {
		// The shared rect is not touched again in this loop, so ship stays valid for every mine.
		Rectangle ship = hitRect(player.getActor());
		for(int i = enemyBullets.size; i-- > 0; ) {
			ComponentActor b = enemyBullets.get(i);
			BulletBox box = b.getComponentByType(BulletBox.class);
			// A mine with no parent has already burst on its own, so it is only dropped from the
			// list.
			if(b.getParent()==null) {
				enemyBullets.removeIndex(i);
			}
			else if(box.isOverlap(ship)) {
				enemyBullets.removeIndex(i);
				burst(b);
				hurtShip(box.getPower());
			}
		}
	}

	// the crash effect stays where the bullet hit
	static void burst(ComponentActor b) {
		b.removeComponent(b.getComponent(AIComponent.class));
		b.getComponentByType(BulletBox.class).start_crash();
	}

	Rectangle hitRect(ComponentActor a) {
		HitBoxComponent hb = (HitBoxComponent) a.getComponent(Subsystem.HIT);
		// Example: an actor at (300, 100) with offsets (-20, 0) and a size of 40 by 30 gives the
		// box from (280, 100) to (320, 130).
		return rect.set(a.getX() + hb.offX, a.getY() + hb.offY, hb.width, hb.height);
	}

	void kill(int j) {
		EnemyBehavior e = enemies.removeIndex(j);
		collector.collect(e.getActor(), e);
		if(e.item) {
			// The magazine is refilled to its max, and update_bullet_number follows so the shown
			// count matches.
			player.current_acc_bullet = player.max_acc_bullet;
			player.update_bullet_number();
		}
		// The screen's shared message is reused. The score is incremented before it is sent, so
		// the first kill reports 1.
		MessageChannels.Message message = StickScreen.tryGet().getShareMessage();
		message.i = ++score;
		StickScreen.tryGet().getHub().sendMessage(message, MessageChannels.UPDATE_SCORE_i);
		// Only the kill that first reaches the target wins, since show_win leaves RUNNING; endless
		// levels never win here and end only on a loss.
		if(state==RUNNING && score >= target && !Levels.isEndlessLv(glv))
			show_win(0.8f);
	}

	void hurtShip(int power) {
		Health health = player.health;
		int hp = health.getHp();
		// HP is compared before and after, so a hit that takes nothing off neither updates the HUD
		// nor counts as hurt.
		boolean die = health.addHP(-power);
		if(health.getHp() < hp) {
			Helper.trySendHpUpdate(health);
			starEvaluateData.updateValue(StarEvaluateData.ADD_HURT, power);
		}
		// The state check keeps a fatal mine from failing the level twice, for example in the
		// frame when timer.update has already failed it on timeout.
		if(die && state==RUNNING) {
			player.play("die", false);
			S.play(Assets.S_SHIP_DESTROYED);
			on_failed();
		}
	}

	void onTimeout() {
		S.play(Assets.S_TIMEOUT);
		on_failed();
	}

	void show_win(float delay) {
		// Setting state first stops act's game logic while the win screen waits for delay seconds.
		state = WIN;
		starEvaluateData.updateValue(StarEvaluateData.SET_COMPLETE, null);
		CommonScreen.showWin(this, glv, starEvaluateData, info(PlatformDC.get().getBundle()), delay);
	}

	void on_failed() {
		state = LOSE;
		// fire still held would keep dropping charges
		player.emit.setEnabled(false);
		// This group's actions only run while unpaused, so the failed screen comes after 1.2 s of
		// unpaused time and reports the sunk count.
		addAction(Actions.delay(1.2f, Actions.run(() -> CommonScreen.showFailed(glv, score))));
	}

	/**
	 * Revive message 0 holds spawning while the offer is shown, and 1 restores play; any other
	 * value does nothing.
	 */
	void onRevive(int i) {
		if(i==0) {
			stopSpawn = true;
		}
		else if(i==1) {
			ComponentActor actor = player.getActor();
			// A timeout loss leaves the ship alive, so only a dead ship gets its HP and skeleton
			// restored.
			if(!player.health.isAlive()) {
				Revive.reviveHealth(player.health);
				Revive.resetSkeleton(actor);
			}
			timer.reset();
			Revive.addShield(actor);
			state = RUNNING;
			paused = false;
			stopSpawn = false;
			S.play(Assets.S_REBORN);
			starEvaluateData.updateValue(StarEvaluateData.USE_REVIVE, null);
		}
	}

	/**
	 * Applies a buff ordered from the UI. Only known ids are recorded as used, because the default
	 * case returns before the record.
	 */
	void invoke_buf(int id) {
		switch(id) {
			case Const.BUF_ID_BOMB:
				// Mines already gone are skipped, and the list is cleared in any case, so each
				// mine is burst at most once.
				for(ComponentActor b : enemyBullets)
					if(b.getParent()!=null)
						burst(b);
				enemyBullets.clear();
				// The loop goes backwards because kill removes index j. Submarines outside x 0 to
				// 800 are off screen and are left untouched.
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
				BufList.obtain(player.getActor()).addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
				break;
			case Const.BUF_ID_SHIELD:
				BufList.obtain(player.getActor()).addBuf(new Buf.Shield(Const.getPersistentTime(Const.BUF_ID_SHIELD, glv)));
				break;
			case Const.BUF_ID_STIMULANT:
				BufList.obtain(player.getActor()).addBuf(new Buf.Stimulant(Const.getPersistentTime(Const.BUF_ID_STIMULANT, glv)));
				// The time scale stays raised until BUF_STIMULANT_END sets it back to 1.
				player.getActor().setTimeScale(Const.getStimulantSpeed(glv));
				break;
			default:
				return;
		}
		starEvaluateData.updateValue(StarEvaluateData.USE_BUF, id);
	}

	Bundle info(Bundle bundle) {
		// Endless levels report the sunk count as text; other levels report progress toward target
		// with the flag icon.
		if(Levels.isEndlessLv(glv)) {
			bundle.put(Const.ENDLESS_SCORE, "" + score);
		}
		else {
			bundle.put("current", score);
			bundle.put("max", target);
			bundle.put("icon", "iFlag");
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

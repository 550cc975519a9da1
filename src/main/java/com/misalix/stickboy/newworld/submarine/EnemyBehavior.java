/*
 * Drives one enemy submarine. setup gives it HP from its data row and starts the looping move
 * animation. One of the build methods then makes its behaviour tree, which the owner installs
 * through setRoot so that update ticks it each frame. hurt takes HP off, and on the sinking hit it
 * clears the tree, plays the death and schedules removal from the parent.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.ComponentActor;
import com.misalix.entry.Assets;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.S;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;

/**
 * A submarine of the level file. It cruises the way it faces and, unless it is the item
 * submarine, stops every few seconds to fire a mine at the surface. The playground sets pg when
 * it adds the enemy.
 */
public class EnemyBehavior extends CharacterBehavior {
	DataSource ds;
	Health health;
	BehaviorComponent root;
	PlaygroundSubmarine pg;
	String tag;
	boolean item; // sinking the item submarine refills the ship's magazine

	public EnemyBehavior(DataSource ds) {
		super(ds.getCharacterData());
		this.ds = ds;
		tag = ds.getCharacterData().id();
		init_character();
	}

	public EnemyBehavior setup(int glv) {
		Helper.setCharacterScales(this, ds);
		// HP comes from the row's "hp", and is 1 when the row has none.
		health = new Health(ds.getInt("hp", 1));
		getActor().addComponent(health);
		play("move", true);
		return this;
	}

	void setRoot(BehaviorComponent root) {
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

	// px/s along the facing: EnemyEmitterS flips those born right of the middle
	int speed() {
		int s = ds.getInt("speed", 100);
		// Example: a speed of 100 on a flipped skeleton gives -100, so the submarine cruises left.
		return getSkeleton(getActor()).getFlipX() ? -s : s;
	}

	/** The item submarine only cruises. */
	BehaviorComponent buildItem() {
		// item is set only by this build method, so the playground's kill refills the magazine
		// only for submarines built here.
		item = true;
		return AISubmarine.wrapMove(getActor(), speed(), 0, 3f);
	}

	/** Cruises for 3 s, fires a mine, and again. */
	BehaviorComponent buildShooter() {
		ComponentActor actor = getActor();
		// The shoot step finds this part by its tag, so it is added before the tree is returned
		// and can run.
		actor.addPart(new ShootComponent());
		return new SequenceRepeat(AISubmarine.wrapMove(actor, speed(), 0, 3f), AISubmarine.wrapShoot(actor));
	}

	/**
	 * Returns true on the sinking hit: the submarine stops and sinks, and leaves its parent when
	 * the die animation ends.
	 */
	boolean hurt(int power) {
		ComponentActor actor = getActor();
		// addHP returning false is taken as surviving; such a hit only shows or refreshes the HP
		// bar, and the tree keeps running.
		if(!health.addHP(-power)) {
			EnemyHp.tryAddHpBar(actor, health, ds);
			return false;
		}
		// Clearing root makes update do nothing, so the sinking submarine no longer moves or
		// fires.
		root = null;
		play("die", false);
		S.play(Assets.S_BOOMDIE);
		// The delay is the die animation's own duration, looked up by the same key play used, so
		// removal waits for it to finish.
		float t = getSkeleton(actor).getData().findAnimation(getSpineData().s("die")).getDuration();
		actor.addAction(Actions.delay(t, Actions.removeActor()));
		return true;
	}
}

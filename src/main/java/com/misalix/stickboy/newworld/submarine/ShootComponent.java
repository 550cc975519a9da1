/*
 * Gives an enemy submarine its gun. shoot builds a mine actor from the shooter's bullet config,
 * with an enemy-type BulletBox and the rising behaviour as its AI. It places the mine at the
 * shooter and registers it with the shooter's playground. It reads the shooter's EnemyBehavior, so
 * it only works on an actor that has one with pg set.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.Const;

/**
 * The gun of an enemy submarine, found by its tag "shoot". Each shot is a mine that rises to the
 * surface and bursts there (AISubmarine.makeBulletAI); the playground checks it against the ship.
 */
public class ShootComponent extends PartComponent {

	public ShootComponent() {
		setTag("shoot");
	}

	/**
	 * A new mine at the shooter, already on the playground's list of enemy bullets; the caller
	 * adds it to the shooter's parent. The bullet row is the shooter's "config" (default
	 * bulletSub), its power the shooter's "power" (default 1).
	 */
	public ComponentActor shoot() {
		ComponentActor shooter = getActor();
		EnemyBehavior eb = shooter.getComponentByType(EnemyBehavior.class);
		BulletConfig config = PlatformDC.get().csv().getBulletConfig(eb.ds.getString("config", "bulletSub"));
		ComponentActor bullet = new ComponentActor();
		bullet.addComponent(config.buildComponent(config.getResourceName(), config.getResource_type()));
		// The box takes the config's settings first; power and type are set after.
		BulletBox box = Objects.getComponent(BulletBox.class).set(config);
		box.setPower(eb.ds.getInt("power", 1));
		box.setType(Const.BULLET_TYPE_ENEMY);
		bullet.addComponent(box);
		AIComponent ai = new AIComponent();
		ai.setRoot(AISubmarine.makeBulletAI(bullet));
		bullet.addComponent(ai);
		// The position is the shooter's own, which matches only when the caller adds the mine to
		// the shooter's parent as required.
		bullet.setPosition(shooter.getX(), shooter.getY());
		// Registering here lets checkEnemyBullets test the mine from the frame it appears.
		eb.pg.enemyBullets.add(bullet);
		return bullet;
	}
}

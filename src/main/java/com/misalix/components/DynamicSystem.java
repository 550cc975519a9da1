/*
 * Moves actors by velocity and acceleration each frame and turns them to face their direction of
 * travel. Registered DynamicComponents are updated in reverse order, and one whose actor has been
 * cleared is dropped from the list during the update.
 */
package com.misalix.components;

import java.util.ArrayList;
import java.util.List;

public class DynamicSystem {
	List<DynamicComponent> components = new ArrayList<DynamicComponent>();
	
	public void addComponent(DynamicComponent d) {
		if (!components.contains(d))
			components.add(d);
	}
	
	public void removeComponent(DynamicComponent d) {
		components.remove(d);
	}
	
	public void update(float dt) {
		int n = components.size();
		// Iterating backwards lets components.remove(n) drop a detached entry without skipping the
		// next one.
		while (n-- > 0) {
			DynamicComponent d = components.get(n);
			ComponentActor actor = d.getActor();
			if (actor == null) {
				components.remove(n);
				continue;
			}
			update(actor, d, dt);
		}
	}
	
	void update(ComponentActor actor, DynamicComponent d, float dt) {
		dt = dt * d.time_scale;
		// Position advances with the velocity from before this step, and only then does the
		// velocity take the acceleration. With vx 10, ax 2 and dt 0.5, x moves by 5 and vx becomes
		// 11.
		float x = actor.getX() + d.vx * dt;
		float y = actor.getY() + d.vy * dt;
		d.vx += d.ax * dt;
		d.vy += d.ay * dt;
		actor.setPosition(x, y);
		
		// 朝向速度方向（角度制）
		float rot = (float)(Math.atan2(d.vy, d.vx) * 180 / Math.PI);
		actor.setRotation(rot);
	}
}

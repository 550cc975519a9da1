/*
 * Behavior that, on each update, runs its behavior tree root with the frame's delta time, and does
 * nothing while no root is set.
 */
package com.misalix.components;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class AIComponent extends BaseBehavior {
	BehaviorComponent root;
	
	public BehaviorComponent getRoot() {
		return root;
	}
	
	public void setRoot(BehaviorComponent root) {
		this.root = root;
	}
	
	@Override
	public void update(float dt) {
		if (root != null)
			root.behave(dt);
	}

}

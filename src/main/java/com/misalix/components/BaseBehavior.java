/*
 * Base of per-frame logic components; its subsystem is always BEHAVIOR, and subclasses implement
 * only update.
 */
package com.misalix.components;

/**
 * 行为组件：ComponentActor.act calls update once per frame with the time-scaled delta.
 */
public abstract class BaseBehavior extends Component {

	public abstract void update(float dt);

	@Override
	public final Subsystem subsystem() {
		return Subsystem.BEHAVIOR;
	}
}

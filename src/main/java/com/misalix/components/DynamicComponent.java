/*
 * Plain motion state. reset puts velocity and acceleration back to zero and time_scale back to 1,
 * so the component can be reused.
 */
package com.misalix.components;

/**
 * Velocity and acceleration only; DynamicSystem or the owner moves the actor.
 */
public class DynamicComponent extends SystemComponent {
	public float vx, vy, ax, ay;
	public float time_scale = 1;

	@Override
	public final Subsystem subsystem() {
		return Subsystem.DYNAMIC;
	}

	@Override
	public void reset() {
		super.reset();
		vx = vy = ax = ay = 0;
		time_scale = 1;
	}
}

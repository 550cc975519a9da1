/*
 * A contract only: each handler reports its priority and returns whether it consumed the event.
 */
package com.misalix.components;

/**
 * Handlers of ComponentActor.event, called in ascending priority.
 */
public interface EventHandler {
	/** @return true when consumed: later handlers are not called */
	boolean invoke(short from, int value, Object object);

	int priority();
}

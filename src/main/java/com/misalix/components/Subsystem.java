/*
 * Names the slots a component can occupy on a ComponentActor; each component reports its slot
 * through subsystem().
 */
package com.misalix.components;

/**
 * 组件所属的系统。ComponentActor keeps one SystemComponent per constant, except BEHAVIOR (a list)
 * and PART (keyed by tag).
 */
public enum Subsystem {
	BEHAVIOR, PART, RENDER, HIT, DYNAMIC
}

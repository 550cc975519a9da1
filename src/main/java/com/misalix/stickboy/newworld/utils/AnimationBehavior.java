/*
 * Wraps a Spine AnimationState as a behavior-tree node that switches track 0 to a named animation.
 */
package com.misalix.stickboy.newworld.utils;

import com.esotericsoftware.spine.AnimationState;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class AnimationBehavior implements BehaviorComponent{
	AnimationState state;
	String name;
	boolean loop;
	public AnimationBehavior(AnimationState state, String name, boolean loop){
		this.state=state;
		this.name=name;
		this.loop=loop;
	}
	@Override
	public ReturnCode behave(float dt){
		// Each call restarts the animation and reports Success at once, without waiting for the
		// animation to finish.
		state.setAnimation(0, name, loop);
		return ReturnCode.Success;
	}
}

// Stand-in for the author's addition com.esotericsoftware.spine.MyUevent to the Spine runtime 2.x: a hook point at a
// fraction (0..1) of an animation's duration, fired by AnimationState.apply (registered through getHook()).
package com.esotericsoftware.spine;

public abstract class MyUevent {
	final String animationName;
	final float fraction;
	final Object userData;

	public MyUevent(String animationName, float fraction, Object userData) {
		this.animationName = animationName;
		this.fraction = fraction;
		this.userData = userData;
	}

	/** Called when the hook point is passed; returning true unregisters this hook. */
	public abstract boolean invoke(int trackIndex, Object userData);

	public Object getUserData() {
		return userData;
	}
}

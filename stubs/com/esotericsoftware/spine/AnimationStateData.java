// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.AnimationStateData (no registry serves that
// API). No caller sets a mix, so it holds only the skeleton data (every mix is 0).
package com.esotericsoftware.spine;

public class AnimationStateData {
	final SkeletonData skeletonData;

	public AnimationStateData(SkeletonData skeletonData) {
		this.skeletonData = skeletonData;
	}

	public SkeletonData getSkeletonData() {
		return skeletonData;
	}
}

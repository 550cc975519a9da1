/*
 * Base for pieces attached to a ComponentActor. ComponentActor sets actor when the component is
 * added and clears it on removal, calling enter and exit at those points.
 */
package com.misalix.components;

/**
 * 组件包含数据和对数据的处理。
 */
public abstract class Component {
	ComponentActor	actor;
	
	public ComponentActor	getActor() {
		return actor;
	}
	
	// 当组件添加到Actor，被调用
	public void enter() {
		
	}
	
	// 当组件从Actor中移除时，被调用
	public void exit() {
		
	}
	
	public void remove() {
		if (actor != null)
			actor.removeComponent(this);
	}
	
	public void reset() {
		// - 组件本身只有数据，所以其reset一般都会清除所有数据；
		// - 重新利用组件时，组件后期的数据必须也被设置，不能依赖当前组件中数据，因为组件中数据已经被reset了
		actor = null;
	}

	// 组件所属的系统
	public abstract Subsystem subsystem();
}

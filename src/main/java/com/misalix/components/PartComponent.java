/*
 * Marks a component as a part: its subsystem is always PART, and its tag, which defaults to the
 * runtime class name, is its key on the actor.
 */
package com.misalix.components;

/**
 * 部件组件，按 tag 存放在 ComponentActor 中。A part that never sets a tag is keyed by its class name.
 */
public abstract class PartComponent extends Component {
	String tag = getClass().getName();

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Final, so no subclass can move a part into another subsystem's slot.
	 */
	@Override
	public final Subsystem subsystem() {
		return Subsystem.PART;
	}
}

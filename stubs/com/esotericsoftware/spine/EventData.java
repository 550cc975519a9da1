// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.EventData (no registry serves that API).
package com.esotericsoftware.spine;

public class EventData {
	final String name;

	/**
	 * A null name is taken here, while Spine's EventData constructor throws
	 * IllegalArgumentException for it.
	 */
	public EventData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

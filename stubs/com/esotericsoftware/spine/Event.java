// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.Event (no registry serves that API).
package com.esotericsoftware.spine;

public class Event {
	final EventData data;

	public Event(EventData data) {
		this.data = data;
	}

	public EventData getData() {
		return data;
	}
}

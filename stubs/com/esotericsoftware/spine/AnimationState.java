// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.AnimationState (no registry serves that API),
// with the author's addition getHook(): MyUevent hooks fired at a fraction of an animation, once per loop.
// Tracks hold a current entry and a queue; no mixing (no caller sets a mix).
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public class AnimationState {
	static final int START = 0, END = 1, EVENT = 2, COMPLETE = 3;

	final AnimationStateData data;
	final Array<TrackEntry> tracks = new Array<>();
	final SnapshotArray<AnimationStateListener> listeners = new SnapshotArray<>(AnimationStateListener.class);
	final Array<Event> events = new Array<>();
	final MyUeventHook hook = new MyUeventHook();
	float timeScale = 1;

	public AnimationState(AnimationStateData data) {
		this.data = data;
	}

	/** Advances every track; a queued entry becomes current once the current one's applied time reaches its delay. */
	public void update(float delta) {
		// Only this state-wide scale applies here; Spine's TrackEntry also has a timeScale of its
		// own.
		delta *= timeScale;
		for (int i = 0; i < tracks.size; i++) {
			TrackEntry current = tracks.get(i);
			if (current == null) continue;
			current.time += delta;
			TrackEntry next = current.next;
			// Here the queued entry starts at time 0, and a non-looping entry with nothing queued
			// stays current after it ends, holding its last pose; Spine's update carries the time
			// past the delay into the next entry and clears such a finished track.
			if (next != null && current.lastTime >= next.delay) setCurrent(i, next);
		}
	}

	/** Poses the skeleton, then fires the events, the hooks and complete crossed since the last apply. */
	public void apply(Skeleton skeleton) {
		for (int i = 0; i < tracks.size; i++) {
			TrackEntry current = tracks.get(i);
			if (current == null) continue;
			float time = current.time, lastTime = current.lastTime, duration = current.animation.duration;
			events.clear();
			current.animation.apply(skeleton, lastTime, time, current.loop, events);
			for (int e = 0; e < events.size; e++)
				fire(EVENT, i, events.get(e), 0);
			fireHooks(i, current, lastTime, time);
			if (current.loop ? (int)(time / duration) > (int)(Math.max(lastTime, 0) / duration) : lastTime < duration && time >= duration)
				fire(COMPLETE, i, null, (int)(time / duration));
			current.lastTime = time;
		}
	}

	void fireHooks(int trackIndex, TrackEntry entry, float lastTime, float time) {
		float duration = entry.animation.duration;
		MyUevent[] uevents = hook.uevents.begin();
		for (int i = 0, n = hook.uevents.size; i < n; i++) {
			MyUevent uevent = uevents[i];
			if (!uevent.animationName.equals(entry.animation.name)) continue;
			float t = uevent.fraction * duration;
			// lastTime -1 (a new entry) counts as just before 0.
			boolean passed = entry.loop ? Math.floor((time - t) / duration) > Math.max(Math.floor((lastTime - t) / duration), -1)
				: lastTime < t && t <= time;
			if (passed && uevent.invoke(trackIndex, uevent.userData)) hook.uevents.removeValue(uevent, true);
		}
		hook.uevents.end();
	}

	/** Listeners may add or remove listeners while being notified. */
	void fire(int type, int trackIndex, Event event, int loopCount) {
		// Only the state's listeners are told here; Spine's TrackEntry can also hold a listener of
		// its own, notified for that entry.
		AnimationStateListener[] items = listeners.begin();
		for (int i = 0, n = listeners.size; i < n; i++) {
			if (type == START) items[i].start(trackIndex);
			else if (type == END) items[i].end(trackIndex);
			else if (type == EVENT) items[i].event(trackIndex, event);
			else items[i].complete(trackIndex, loopCount);
		}
		listeners.end();
	}

	void setCurrent(int trackIndex, TrackEntry entry) {
		if (trackIndex >= tracks.size) tracks.setSize(trackIndex + 1);
		if (tracks.get(trackIndex) != null) fire(END, trackIndex, null, 0);
		tracks.set(trackIndex, entry);
		fire(START, trackIndex, null, 0);
	}

	Animation findAnimation(String name) {
		Animation animation = data.skeletonData.findAnimation(name);
		if (animation == null) throw new IllegalArgumentException("Animation not found: " + name);
		return animation;
	}

	public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
		return setAnimation(trackIndex, findAnimation(animationName), loop);
	}

	/** Replaces the current entry at once and drops the queue. */
	public TrackEntry setAnimation(int trackIndex, Animation animation, boolean loop) {
		TrackEntry entry = new TrackEntry(animation, loop);
		setCurrent(trackIndex, entry);
		return entry;
	}

	/** A delay <= 0 starts the entry when the one before it has run its duration (plus the delay). */
	public TrackEntry addAnimation(int trackIndex, String animationName, boolean loop, float delay) {
		TrackEntry entry = new TrackEntry(findAnimation(animationName), loop);
		TrackEntry last = getCurrent(trackIndex);
		if (last == null) {
			setCurrent(trackIndex, entry);
			return entry;
		}
		while (last.next != null) last = last.next;
		last.next = entry;
		entry.delay = delay <= 0 ? delay + last.animation.duration : delay;
		return entry;
	}

	public TrackEntry getCurrent(int trackIndex) {
		return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
	}

	/** The skeleton keeps its last pose. */
	public void clearTrack(int trackIndex) {
		if (getCurrent(trackIndex) == null) return;
		tracks.set(trackIndex, null);
		fire(END, trackIndex, null, 0);
	}

	public void clearTracks() {
		for (int i = 0; i < tracks.size; i++)
			clearTrack(i);
		tracks.clear();
	}

	public void addListener(AnimationStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(AnimationStateListener listener) {
		listeners.removeValue(listener, true);
	}

	public void setTimeScale(float timeScale) {
		this.timeScale = timeScale;
	}

	public AnimationStateData getData() {
		return data;
	}

	public MyUeventHook getHook() {
		return hook;
	}

	public static class TrackEntry {
		final Animation animation;
		boolean loop;
		float delay, time, lastTime = -1;
		TrackEntry next;

		TrackEntry(Animation animation, boolean loop) {
			this.animation = animation;
			this.loop = loop;
		}

		public Animation getAnimation() {
			return animation;
		}

		public void setLoop(boolean loop) {
			this.loop = loop;
		}
	}

	public static class MyUeventHook {
		final SnapshotArray<MyUevent> uevents = new SnapshotArray<>(MyUevent.class);

		public void register(MyUevent uevent) {
			uevents.add(uevent);
		}
	}

	public interface AnimationStateListener {
		void event(int trackIndex, Event event);

		void complete(int trackIndex, int loopCount);

		void start(int trackIndex);

		void end(int trackIndex);
	}

	public static abstract class AnimationStateAdapter implements AnimationStateListener {
		public void event(int trackIndex, Event event) {
		}

		public void complete(int trackIndex, int loopCount) {
		}

		public void start(int trackIndex) {
		}

		public void end(int trackIndex) {
		}
	}
}

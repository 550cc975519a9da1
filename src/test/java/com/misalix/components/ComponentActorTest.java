/*
 * Tests how ComponentActor stores and drives its components: one slot per Subsystem, part
 * components kept under a tag, replacement that exits the old component, hit testing through hit
 * components, and skeleton animation scaled by the actor's time scale. Each test starts from a new
 * actor field, because JUnit creates a new test-class instance for every test.
 */
package com.misalix.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import org.junit.Test;

public class ComponentActorTest {
	final ComponentActor actor = new ComponentActor();

	/**
	 * An empty subclass, so the tests have a class name of their own to key the part by.
	 */
	static class Part extends PartComponent {
	}

	@Test
	public void eachSubsystemKeepsItsOwnSlot() {
		Image image = new Image();
		HitBoxComponent box = new HitBoxComponent();
		DynamicComponent dynamic = new DynamicComponent();
		actor.addComponent(image);
		actor.addComponent(box);
		actor.addComponent(dynamic);
		// Image fills the RENDER slot and HitBoxComponent the HIT slot; getComponentByType finds
		// the DynamicComponent by its class.
		assertSame(image, actor.getComponent(Subsystem.RENDER));
		assertSame(box, actor.getComponent(Subsystem.HIT));
		assertSame(dynamic, actor.getComponentByType(DynamicComponent.class));
		// Removing one component must leave the others in their slots.
		actor.removeComponent(dynamic);
		assertNull(actor.getComponentByType(DynamicComponent.class));
		assertSame(image, actor.getComponent(Subsystem.RENDER));
		assertSame(box, actor.getComponent(Subsystem.HIT));
	}

	@Test
	public void aPartWithoutATagIsKeptUnderItsClassName() {
		Part part = new Part();
		actor.addComponent(part);
		// With no tag set, the key is the class's getName, which for this nested class is the
		// binary name ending in $Part.
		assertSame(part, actor.getPartComponentByTag(Part.class.getName()));
	}

	@Test
	public void aPooledPartKeepsItsTag() {
		Part part = new Part();
		part.setTag("hp");
		actor.addComponent(part);
		// destroy and then reset, as for a part returned to a pool; reset must keep the tag.
		actor.destroy();
		part.reset();
		ComponentActor other = new ComponentActor();
		other.addComponent(part);
		assertSame(part, other.getPartComponentByTag("hp"));
	}

	@Test
	public void aReplacedPartOrSystemComponentIsExitedAndDetached() {
		final StringBuilder exits = new StringBuilder();
		Part part = new Part() {
			@Override
			public void exit() {
				exits.append("part ");
			}
		};
		part.setTag("hp");
		HitBoxComponent box = new HitBoxComponent() {
			@Override
			public void exit() {
				exits.append("hit");
			}
		};
		actor.addComponent(part);
		actor.addComponent(box);
		Part part2 = new Part();
		part2.setTag("hp");
		// A second part tagged hp replaces the first, and the first part's exit runs; a new
		// HitBoxComponent replaces box the same way.
		actor.addComponent(part2);
		actor.addComponent(new HitBoxComponent());
		// Exits run in the order of replacement, part first.
		assertEquals("part hit", exits.toString());
		// Replaced components are detached: their actor is set back to null.
		assertNull(part.getActor());
		assertNull(box.getActor());
		assertSame(part2, actor.getPartComponentByTag("hp"));
		// detached, the old part can join another actor
		new ComponentActor().addComponent(part);
	}

	@Test
	public void hitBoxIsTestedInScaledUnits() {
		HitBoxComponent box = new HitBoxComponent();
		box.set(-10, 0, 20, 40);
		actor.addComponent(box);
		// The box stays in units (x -10..10, y 0..40) while hit coordinates are local and
		// multiplied by the scale.
		actor.setScale(2);
		// Local x -4 is -8 units from the actor position: inside; -6 is -12: outside.
		assertSame(actor, actor.hit(-4, 19, true));
		assertNull(actor.hit(-6, 10, true));
		// y 21 is 42 units, past the box top at 40, so it misses although x 2 (4 units) is inside.
		assertNull(actor.hit(2, 21, true));
		actor.setTouchable(Touchable.disabled);
		// A disabled actor misses even inside the box.
		assertNull(actor.hit(-4, 19, true));
	}

	@Test
	public void hitComponentDefaultsToTheActorBounds() {
		actor.addComponent(new HitComponent() {
		});
		actor.setSize(30, 10);
		// With no box of its own, the hit component uses the actor's 30x10 bounds, without the
		// upper edge: x 29 hits and x 30 misses.
		assertSame(actor, actor.hit(29, 0, true));
		assertNull(actor.hit(30, 5, true));
	}

	/** Records the deltas the component hands to its state. */
	static class RecordingState extends AnimationState {
		float time;
		int applied;

		RecordingState(SkeletonData data) {
			super(new AnimationStateData(data));
		}

		@Override
		public void update(float delta) {
			// Only adds up the deltas, so the test reads exactly what the component passed.
			time += delta;
		}

		@Override
		public void apply(Skeleton skeleton) {
			// Counts the apply calls without posing the empty skeleton.
			applied++;
		}
	}

	@Test
	public void skeletonAnimatesInActWithTheActorsTimeScale() {
		SkeletonData data = new SkeletonData();
		SkeletonComponent sc = new SkeletonComponent();
		sc.setSkeleton(new Skeleton(data));
		RecordingState state = new RecordingState(data);
		// The component's state field is set directly, so its updates go to RecordingState.
		sc.state = state;
		actor.addComponent(sc);
		actor.setTimeScale(0.5f);
		actor.act(0.2f);
		// Time scale 0.5 turns act(0.2) into 0.1 of state time, and apply runs once per act.
		assertEquals(0.1f, state.time, 1e-6f);
		assertEquals(1, state.applied);
		actor.setTimeScale(0);
		actor.act(0.2f);
		// With time scale 0, act adds no time, so the state time stays at 0.1.
		assertEquals(0.1f, state.time, 1e-6f);
		// A replaced skeleton stops animating.
		actor.setTimeScale(1);
		// After an Image replaces the render component, the state time stays at 0.1, so the
		// skeleton component gets no more updates.
		actor.setRenderComponent(new Image());
		actor.act(0.2f);
		assertEquals(0.1f, state.time, 1e-6f);
	}
}

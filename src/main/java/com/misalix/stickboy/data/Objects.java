/*
 * Factory for actors and components. The put methods are empty, so released objects are simply
 * left to garbage collection.
 */
package com.misalix.stickboy.data;

import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.Component;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

import java.lang.reflect.Constructor;

/**
 * Hands out actors and components. Nothing is pooled: get makes a new one and put drops it.
 */
public final class Objects
{
	private Objects()
	{
	}

	public static ComponentActor getCA()
	{
		return new ComponentActor();
	}

	public static void putCA(ComponentActor ca)
	{
	}

	public static <T extends Component> T getComponent(Class<T> type)
	{
		try
		{
			Constructor<T> ctor = type.getDeclaredConstructor();
			// setAccessible lets components with non-public no-arg constructors be built. A class
			// without a no-arg constructor throws NoSuchMethodException, which is rethrown
			// unchecked.
			ctor.setAccessible(true);
			return ctor.newInstance();
		}
		catch(ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void putComponent(Component c)
	{
	}

	public static SkeletonComponent skeletonDataToComponent(SkeletonData sd)
	{
		SkeletonComponent c = new SkeletonComponent();
		// setup creates a new Skeleton and AnimationState, so components never share pose state
		// even when they share SkeletonData.
		c.setup(sd);
		return c;
	}
}

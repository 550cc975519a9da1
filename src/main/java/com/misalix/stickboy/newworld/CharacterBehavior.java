/*
 * Base behavior for a game character, built from a CharacterData row and the SpineData that the
 * row's spine key names. init_character() builds the actor. It takes a pooled actor when the
 * behavior is not yet attached, then adds the data part, the Spine skeleton and a hit box.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class CharacterBehavior extends BaseBehavior
{
	private SpineData spineData;
	private CharacterData characterData;
	//
	public static SkeletonComponent getSkeletonComponent(ComponentActor parent)
	{
		// Expects the actor's RENDER component to be a SkeletonComponent; any other kind fails the
		// cast.
		return (SkeletonComponent)parent.getComponent(Subsystem.RENDER);
	}


	public CharacterBehavior(CharacterData data)
	{
		characterData = data;
		spineData = PlatformDC.get().csv().getSpineData(data.spineKey());
	}
	/**
	 * 通用初始化角色方式
	 */
	protected final ComponentActor init_character()
	{
		// 返回的一定是 ComponentActor
		ComponentActor parent = getActor();
		if(parent == null)
		{
			// When the behavior is not yet attached, it takes a pooled actor and attaches itself
			// to it.
			parent = Objects.getCA();
			parent.addComponent(this);
		}
		// 角色数据
		parent.addPart(new ObjectPart<>(characterData, CharacterData.TAG));
		parent.addComponent(SpineCharacter.buildSkeleton(characterData));
		//
		parent.addComponent(Objects.getComponent(HitBoxComponent.class));
		//
		return parent;
	}
	@Override public void update(float dt)
	{
	}

	public Skeleton getSkeleton(ComponentActor parent)
	{
		return getSkeletonComponent(parent).getSkeleton();
	}

	public SpineData getSpineData()
	{
		return spineData;
	}

	public CharacterData getCharacterData()
	{
		return characterData;
	}
}

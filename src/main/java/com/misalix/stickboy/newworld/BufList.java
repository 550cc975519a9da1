/*
 * Keeps a character's timed buffs and runs the freeze effect. BufList is a behavior on a
 * ComponentActor that holds a list of Buf objects. It starts each buff when it is added, ticks it
 * every frame, and ends it once it reports it has finished. The static ice helpers come in two
 * kinds. One kind puts a screen-wide ice animation on the UI stage and later takes it off by name.
 * The other stops an enemy by setting its time scale to 0 and lays an IcePart sprite over it until
 * the part is removed.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理角色身上的 Buf。
 */
public class BufList extends BaseBehavior
{
	/**
	 * Name given to the screen-wide ice actor so that end_buf_ice() can find it again in the UI
	 * stage's root group.
	 */
	static final String TAG_ICE = "ice-actor";

	/**
	 * Active buffs, kept in the order they were added.
	 */
	List<Buf> list;
	//
	public BufList()
	{
		list = new ArrayList<Buf>();
	}

	/** The actor's BufList, added to it first if it has none. */
	public static BufList obtain(ComponentActor actor)
	{
		// Reuses an existing BufList so that each actor keeps one shared list.
		BufList bl = actor.getComponentByType(BufList.class);
		if(bl == null)
		{
			bl = new BufList();
			actor.addComponent(bl);
		}
		return bl;
	}

	@Override public void update(float dt)
	{
		// The passed dt is replaced by the libGDX frame delta, so buffs tick on real frame time.
		dt = Gdx.graphics.getDeltaTime();
		// Walks backwards so that list.remove(i) does not shift entries that have not been visited
		// yet.
		for(int i = list.size() - 1; i >= 0; i--)
		{
			Buf e = list.get(i);
			// A buff returns true from update once it has finished; it is ended before it leaves
			// the list.
			if(e.update(dt))
			{
				e.end(this);
				list.remove(i);
			}
		}
	}

	public void addBuf(Buf new_buf)
	{
		// start runs before the buff joins the list, so the first update always comes after start.
		new_buf.start(this);
		list.add(new_buf);
	}

	public void end()
	{
		// Ends every buff, newest first, then empties the list without checking whether each one
		// has finished.
		for(int i = list.size() - 1; i >= 0; i--)
		{
			Buf buf = list.get(i);
			buf.end(this);
		}
		list.clear();
	}

	public <T> T getBufByType(Class<T> clazz)
	{
		T t = null;
		Iterator<Buf> it = list.iterator();
		while(it.hasNext())
		{
			Buf buf = it.next();
			// Matches the exact class only, so a subclass of clazz is not returned; gives null
			// when nothing matches.
			if(buf.getClass() == clazz)
			{
				t = (T) buf;
				break;
			}
		}
		return t;
	}
	public static Actor start_buf_ice()
	{
		PlatformDC pdc = PlatformDC.get();
		// The "BufIce" row supplies the atlas, the skeleton and the animation names used below.
		SpineData spine = pdc.csv().getSpineData("BufIce");
		// Loads the atlas before the skeleton data is built from it.
		Utils.load_get(spine.spineAtlas());	// 映射 atlas 纹理
		SkeletonData skeletonData = pdc.getSkeletonData(spine, false);
		SkeletonActor sa = new SkeletonActor(skeletonData);
		Skeleton skeleton = sa.getSkeleton();
		skeleton.setToSetupPose();
		// Fixed position on the UI stage.
		sa.setPosition(400, 0);
		//
		AnimationState state = sa.getAnimationState();
		// Plays the "animation" entry once, without looping.
		state.setAnimation(0, spine.s("animation"), false);
		//
		StickScreen ss = StickScreen.tryGet();
		if(ss != null)
		{
			ss.getUi_stage().addActor(sa);
			// Sent to the back so that the rest of the UI draws over the ice.
			sa.toBack();	// 放置到最下面显示
		}
		sa.setName(TAG_ICE);
		//
		return sa;
	}

	public static void end_buf_ice()
	{
		// Does nothing when there is no current screen or no actor named TAG_ICE.
		StickScreen ss = StickScreen.tryGet();
		if(ss != null)
		{
			Group root = ss.getUi_stage().getRoot();
			Actor actor = root.findActor(TAG_ICE);
			if(actor != null)
			{
				SkeletonActor skeletonActor = (SkeletonActor)actor;
				do
				{
					PlatformDC pdc = PlatformDC.get();
					SpineData spine = pdc.csv().getSpineData("BufIce");
					AnimationState state = skeletonActor.getAnimationState();
					// Changes to the "out" animation; its length sets how long the fade lasts.
					state.setAnimation(0, spine.s("out"), false);
					// 获得动画时间，做动作：alpha(0, duration + 0.05); remove
					float duration = state.getCurrent(0).getAnimation().getDuration();
					// Example: a 0.5 s out animation fades over 0.55 s, so the removal comes just
					// after the animation ends.
					Action act0 = Actions.alpha(0, duration+0.05f);
					Action act2 = Actions.sequence(act0, Actions.removeActor());
					skeletonActor.addAction(act2);
				} while(false);
			}
		}
	}

	public static Actor start_buf_ice(ComponentActor enemy)
	{
		// 冰封相关动作：停止 timeScale 设置为 0 即可
		enemy.setTimeScale(0);
		IcePart ice = new IcePart();
		enemy.addComponent(ice);
		// Returns the ice sprite that IcePart.enter creates.
		return ice.ice;
	}

	public static void end_buf_ice(ComponentActor enemy)
	{
		IcePart ice = enemy.getComponentByType(IcePart.class);
		if(ice != null) enemy.removeComponent(ice);
	}

	/**
	 * Ice sprite attached to one frozen enemy; it lives only while the component is on the actor.
	 */
	public static class IcePart extends BaseBehavior
	{
		ScalableAnchorActor ice;
		@Override public void update(float dt) { }

		@Override public void enter()
		{
			super.enter();
			ComponentActor actor = getActor();
			if(actor != null)
			{
				TextureAtlas atlas = Utils.load_get("bomb.atlas");
				ice = new ScalableAnchorActor(null);
				float x = actor.getX();
				float y = actor.getY();
				// Reads the per-character ice settings from the CharacterData part that
				// CharacterBehavior.init_character adds.
				ObjectPart<CharacterData> part = (ObjectPart<CharacterData>) actor.getPartComponentByTag(CharacterData.TAG);
				CharacterData d = part.attachment();
				//
				String ice_name = d.getString("iceName", "iceBlock");
				TextureRegion ice_region = atlas.findRegion(ice_name);
				ice.setTextureRegion(ice_region);
				x += d.getInt("iceOffx", 0);
				y += d.getInt("iceOffy", 0);
				// iceScale is a percentage: 150 gives a scale of 1.5, and a missing key gives 1.0.
				float scale = d.getInt("iceScale", 100) / 100f;
				//
				ice.setPosition(x, y);
				ice.setScale(scale);
				ice.setRotation(actor.getRotation());
				// Starts fully transparent, waits 0.6 s, then fades in to 60% over 0.2 s.
				ice.setColor(1, 1, 1, 0);
				Action a = Actions.alpha(0.6f, 0.2f);
				Action seq = Actions.sequence(Actions.delay(0.6f), a);
				ice.addAction(seq);
				// 这里，一般情况，parent 为 PolyGroup，再取得 PolyGroup 的父结点
				Group parent = actor.getParent();
				// Adds the sprite beside the actor's container rather than inside a PolyGroup; if
				// there is no parent, the sprite is never shown.
				if(parent instanceof PolyGroup)
					parent = parent.getParent();
				if(parent != null)
					parent.addActor(ice);
			}
		}

		@Override public void exit()
		{
			ScalableAnchorActor ice = this.ice;
			final ComponentActor ca = this.getActor();
			if(ice != null)
			{
				// Fades out over 0.5 s and then unfreezes the enemy, so it stays still until the
				// ice has vanished.
				Action alpha = Actions.alpha(0, 0.5f);
				Action run = Actions.run(new Runnable()
				{
					@Override public void run()
					{
						if(ca != null) ca.setTimeScale(1);
					}
				});
				Action seq = Actions.sequence(alpha, run, Actions.removeActor());
				ice.addAction(seq);
			}
			super.exit();
		}
	}
}

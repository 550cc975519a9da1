/*
 * Scene2d actor built from components kept in three stores: one component per Subsystem in map,
 * parts keyed by tag, and behaviors in an ordered list. Adding a component links it to this actor
 * and calls enter(). Removing one calls exit(), unlinks it and hands it to Objects.putComponent.
 * act() scales the delta by timeScale and updates behaviors, draw() delegates to the RENDER
 * component, and hit() delegates to the HIT component when present. Events go to handlers in
 * ascending priority until one returns true, and reset() clears everything so the actor can be
 * pooled.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;
import com.misalix.stickboy.data.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentActor extends Actor implements Pool.Poolable {
	
	// 系统组件
	Map<Subsystem, SystemComponent> map = new HashMap<Subsystem, SystemComponent>();
	
	// 部件组件
	Map<String, PartComponent> parts = new HashMap<String, PartComponent>();
	
	// 行为组件
	SnapshotArray<Component> behaviors = new SnapshotArray<Component>();
	
	// 事件处理器
	List<EventHandler> eventHandlers; // 默认是null
	
	// 时间增幅比例
	float timeScale = 1;

	/**
	 * Looks only in map; behaviors and parts live in their own stores and are not found here.
	 */
	public Component getComponent(Subsystem subsystem) {
		return map.get(subsystem);
	}

	/**
	 * Unlike destroy(), this clears the stores without calling exit() or Objects.putComponent on
	 * the components.
	 */
	@Override
	public void reset() {
		map.clear();
		parts.clear();
		behaviors.clear();
		if (eventHandlers != null)
			eventHandlers.clear();
		
		timeScale = 1;
		
		// Actor
		clear();
		setName(null);
		setTouchable(Touchable.enabled);
		setVisible(true);
		setScale(1);
		setColor(Color.WHITE);
		setPosition(0, 0); 
		setSize(0, 0); 
		setRotation(0);
		
		// Detaches the actor from its parent group, so a pooled actor is no longer on the stage.
		remove();
	}
	
	private void check(Component to_be_add) {
		for (Iterator<? extends Component> it = map.values().iterator(); it.hasNext();) {
			Component c = it.next();
			if (c == to_be_add)
				throw new RuntimeException("component add two times");
		}
		for (Iterator<? extends Component> it = parts.values().iterator(); it.hasNext();) {
			Component c = it.next();
			if (c == to_be_add)
				throw new RuntimeException("add two times");
		}
		if (behaviors.contains(to_be_add, true))
			throw new RuntimeException("add two times");
	}
	
	public void addSystemComponent(SystemComponent c) {
		// A component belongs to one actor at a time and must be removed from its previous actor
		// before being added here.
		if (c.getActor() != null)
			throw new IllegalArgumentException("actor not null");
		if (c.subsystem() == null)
			throw new IllegalArgumentException("component subsystem is null");
		// A component already held for this subsystem is removed first, and so exited, detached
		// and passed to Objects.putComponent.
		removeComponent(map.get(c.subsystem()));
		map.put(c.subsystem(), c);
		c.actor = this;
		c.enter();
	}
	
	public void setRenderComponent(RenderComponent c) {
		if (c == null) 
			throw new NullPointerException("render component");
		if (c.actor != null) 
			throw new IllegalArgumentException("acto not null");
		// The previous RENDER component is exited and detached, but unlike in addSystemComponent
		// it is not handed to Objects.putComponent.
		Component old = map.remove(Subsystem.RENDER);
		if (old != c) {
			if (old!=null) {
				old.exit();
				old.actor = null;
			}
			map.put(c.subsystem(), c);
			c.actor = this;
			c.enter();
		}
	}
	
	public void addBehavior(BaseBehavior bb) {
		if (bb.getActor() != null)
			throw new IllegalArgumentException("actor not null");
		if (bb.subsystem() == null)
			throw new IllegalArgumentException("component subsystem is null");
		// Appended at the end; act() walks the list from the end, so the newest behavior updates
		// first.
		behaviors.add(bb);
		bb.actor = this;
		bb.enter();
	}
	
	public void addPart(PartComponent c) {
		if (c.getActor() != null)
			throw new IllegalArgumentException("actor not null");
		if (c.subsystem() == null)
			throw new IllegalArgumentException("component subsystem is null");
		if (c.getTag() == null)
			throw new IllegalArgumentException("tag is null");
		// Parts are keyed by tag, so a part with the same tag is removed: exited, detached and
		// passed to Objects.putComponent.
		if (parts.get(c.getTag()) != null)
			removeComponent(parts.get(c.getTag()));
		parts.put(c.getTag(), c);
		c.actor = this;
		c.enter();
	}
	
	public void addComponent(Component c) {
		Subsystem sys = c.subsystem();
		if (c.getActor() != null)
			throw new IllegalArgumentException("actor not null");
		if (sys == null)
			throw new IllegalArgumentException("component subsystem is null");
		// The casts assume a BEHAVIOR component is a BaseBehavior and a PART component is a
		// PartComponent; anything else throws ClassCastException.
		switch (sys) {
		case BEHAVIOR:
			addBehavior((BaseBehavior)c);
			break;
		case PART:
			addPart((PartComponent)c);
			break;
		default:
			if (c instanceof SystemComponent)
				addSystemComponent((SystemComponent)c);
			else
				throw new IllegalArgumentException("no system-component: subsys=" + c.subsystem() +
						", name=" + c.getClass().getName());
			break;
		}
	}
	
	
	/*
	 * 按子系统移除组件
	 */
	public void removeComponent(Subsystem subsystem) {
		// BEHAVIOR and PART remove every component in that store, not just one.
		switch (subsystem) {
		case BEHAVIOR:
			for (Component c : behaviors) {
				c.exit();
				c.actor = null;
				Objects.putComponent(c);
			}
			behaviors.clear();
			break;
		case PART:
			for (String k : parts.keySet()) {
				Component c = parts.get(k);
				c.exit();
				c.actor = null;
				Objects.putComponent(c);
			}
			parts.clear();
			break;
		default:
			Component c = map.remove(subsystem);
			if (c != null) {
				c.exit();
				c.actor = null;
				Objects.putComponent(c);
			}
			break;
		}
	}
	
	/*
	 * 从此Actor中移除组件，并交给 Objects.putComponent
	 */
	public void removeComponent(Component c) {
		// Ignores null and components owned by another actor, so a second call for the same
		// component does nothing.
		if (c == null || c.getActor() != this)
			return;
		Subsystem subsystem = c.subsystem();
		
		if (subsystem == Subsystem.BEHAVIOR) {
			for (int i = behaviors.size-1; i >= 0; i--) {
				Component cc = behaviors.get(i);
				if (cc == c) {
					c.exit(); c.actor = null;
					behaviors.removeIndex(i);
					Objects.putComponent(c);
					return;
				}
			}
		}
		if (subsystem == Subsystem.PART) {
			Iterator<String> it = parts.keySet().iterator();
			while (it.hasNext()) {
				String k = it.next();
				Component cc = parts.get(k);
				if (cc == c) {
					c.exit();
					c.actor = null;
					parts.remove(k);
					Objects.putComponent(c);
					return;
				}
			}
		}
		if (map.remove(c.subsystem()) != null) {
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
	}
	
	/*
	 * 按具体类查找组件：依次查找系统组件、部件组件和行为组件
	 */
	public <T extends Component> T getComponentByType(Class<T> type) {
		Component component;
		for (Iterator<? extends Component> it = map.values().iterator(); it.hasNext();) {
			component = it.next();
			// Matches the exact runtime class, so an instance of a subclass is not returned for
			// its superclass type.
			if (component.getClass() == type) {
				return (T) component;
			}
		}
		
		for (Iterator<? extends Component> it = parts.values().iterator(); it.hasNext();) {
			component = it.next();
			if (component.getClass() == type) {
				return (T) component;
			}
		}
		
		for (Iterator<Component> it = behaviors.iterator(); it.hasNext();) {
			component = it.next();
			if (component.getClass() == type) {
				return (T) component;
			}
		}
		return null;
	}
	
	/**
	 * Searches only behaviors, also by exact class.
	 */
	public <T extends BaseBehavior> T getComponent(Class<T> type) {
		for (Component c : behaviors) {
			if (c.getClass() == type)
				return (T) c;
		}
		return null;
	}
	
	/*
	 * 获取 PartComponent
	 */
	public PartComponent getPartComponentByTag(String tag) {
		return parts.get(tag);
	}
	
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// A non-touchable actor is never hit; with a HIT component, that component decides the hit
		// test instead of the actor's bounds.
		if (!touchable || getTouchable() != Touchable.enabled) return null;
		Actor a;
		HitComponent hc = (HitComponent) getComponent(Subsystem.HIT);
		if (hc != null) {
			a = hc.hit(x, y, touchable);
		} else {
			a = super.hit(x, y, touchable);
		}
		return a;
	}
	
	public void registerEventHandler(EventHandler eventHandler) {
		if (eventHandlers != null) {
			// 按照优先级插入
			if (eventHandlers.contains(eventHandler))
				throw new RuntimeException("dup event handler is registered");
			// Scanning back from the end stops at the last handler whose priority is <= the new
			// one, so equal priorities keep registration order. For priorities [1,3,3,5] and a new
			// 3, pos stops at 2 and the handler goes in at 3. If no priority is lower, pos ends at
			// -1 and the handler goes first.
			int pos = eventHandlers.size();
			while (pos-- > 0) {
				EventHandler h = eventHandlers.get(pos);
				if (h.priority() <= eventHandler.priority())
					break;
			}
			eventHandlers.add(pos + 1, eventHandler);
		} else {
			// The list is created on first registration, so it stays null for actors without
			// handlers.
			eventHandlers = new ArrayList<EventHandler>();
			eventHandlers.add(eventHandler);
		}
	}
	
	public void unregisterEventHandler(EventHandler eventHandler) {
		if (eventHandlers != null) {
			eventHandlers.remove(eventHandler);
		}
	}
	
	public void event(short from, int value, Object object) {
		if (eventHandlers != null) {
			int n = eventHandlers.size();
			for (int i = 0; i < n; i++) {
				EventHandler eventHandler = eventHandlers.get(i);
				// A handler that returns true consumes the event, and handlers later in the list
				// never see it.
				if (eventHandler.invoke(from, value, object))
					return;
			}
		}
	}
	
	public float getTimeScale() {
		return timeScale;
	}

	public void setTimeScale(float timeScale) {
		this.timeScale = timeScale;
	}

	/**
	 * 清除所有组件和事件处理器
	 */
	public void destroy() {
		// Unlike reset(), each component is exited, unlinked and handed to Objects.putComponent;
		// the actor's scene2d state and timeScale are left as they are.
		for (Iterator<Component> it = behaviors.iterator(); it.hasNext();) {
			Component c = it.next();
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
		behaviors.clear();
		for (Iterator<? extends Component> it = parts.values().iterator(); it.hasNext();) {
			Component c = it.next();
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
		parts.clear();
		for (Iterator<? extends Component> it = map.values().iterator(); it.hasNext();) {
			Component c = it.next();
			c.exit();
			c.actor = null;
			Objects.putComponent(c);
		}
		map.clear();
		if (eventHandlers != null) {
			eventHandlers.clear();
		}
	}
	
	@Override
	public void act(float delta) {
		// The scaled delta drives both the actor's actions and its behaviors: timeScale 0.5 turns
		// a 0.016 s frame into 0.008 s, and 0 freezes both.
		delta = delta * timeScale;
		super.act(delta);
		behaviors.begin();
		BaseBehavior last = null;
		// The i < size bound tolerates behaviors removed during an update. The last check skips a
		// behavior that a removal shifts into the next index. For [A,B,C], if C's update removes
		// A, the list becomes [B,C] and index 1 is C again, which is skipped.
		for (int i = behaviors.size-1; i >= 0 && i < behaviors.size; i--) {
			BaseBehavior bb = (BaseBehavior) behaviors.get(i);
			if (bb != last) {
				bb.update(delta);
			}
			last = bb;
		}
		behaviors.end();
	}
	

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isVisible())
			return;
		// All drawing is delegated to the RENDER component; without one the actor draws nothing.
		RenderComponent rc = (RenderComponent) getComponent(Subsystem.RENDER);
		if (rc != null)
			rc.draw(batch, parentAlpha);
	}
}

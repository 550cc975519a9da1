/*
 * Runs the player character of the tower level. It aims a Spine skeleton's gun at touch points,
 * fires bullets on a timer, and reacts to hurt and death messages. The constructor builds the
 * actor and starts the idle loop. setup must then run: it reads parameters from the DataSource,
 * finds the emitter slot and the waist bone, creates the touch slots and listener, and registers
 * the event handler. Touch input on the parent feeds tryPress and cancelPoint, which hold up to
 * two touches, and updateRotation turns the aiming touch into gunRotate and local_rotate. Each
 * update rotates the waist toward that aim, advances the fire timer and spawns a bullet when the
 * timer yields a shot.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickEvent;
import com.misalix.stickboy.newworld.StickScreen;

public class PlayerBehavior extends CharacterBehavior {
	/**
	 * One tracked pointer and its last stage position; a pointer of -1 marks the slot as free.
	 */
	static class Touch {
		float x, y;
		int pointer = -1;
		Touch setPos(float x, float y) {
			this.x = x;
			this.y = y;
			return this;
		}
		Touch set(int pointer, float x, float y) {
			this.pointer = pointer;
			return setPos(x, y);
		}
	}
	
	// ============ 数据
	Slot emitterSlot;
	Bone waist;
	EmitterSimulator2 simulator;
	EventHandler eventHandler;
	PlayerParameter data; // 运行时参数
	
	/**
	 * Shared scratch vector used by fire_bullet and updateRotation, so its contents are only
	 * meaningful inside a single call.
	 */
	Vector2 dxy = new Vector2(); // 可复用的临时变量
	int glv;
	DataSource dataSource;
	LevelTowerData levelData;
	
	// ============= 中间状态
	float gunRotate;
	/**
	 * Waist rotation computed by updateRotation; adjustSkeleton eases the waist toward it while no
	 * touch is held.
	 */
	float local_rotate;
	/**
	 * Passed into Helper.updateStars and replaced by its result on every update_stars call.
	 */
	int cache_stars_;
	Health health;
	
	// ================ 动画相关
	AnimationState.AnimationStateListener die_listener = new AnimationState.AnimationStateAdapter() {
		@Override
		public void complete(int trackIndex, int loopCount) {
		}
	};
	
	/**
	 * The actor exists after this, but setup(glv) must still run before update, because update
	 * needs the simulator, the slots and the health created there.
	 */
	public PlayerBehavior(DataSource dataSource) {
		super(dataSource.getCharacterData());
		this.dataSource = dataSource;
		init();
	}
	
	private void init() {
		ComponentActor actor = init_character();
		SkeletonComponent skeleton = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
		SpineData spine = getSpineData();
		actor.addComponent(new ObjectPart<SpineData>(spine, "spine-data"));
		skeleton.setAnimation(0, spine.s("idle"), true);
	}
	
	/** 初始化全部数据和属性 */
	void setup(int glv) {
		// The power and hp read below are the configured baseline: resetPower reloads power from
		// the same key, and handleEvent divides current hp by the same hp value.
		this.glv = glv;
		ComponentActor actor = getActor();
		Helper.setCharacterScales(this, dataSource);
		
		data = new PlayerParameter();
		data.power = getPower();
		health = new Health(getHP());
		actor.addComponent(health);
		
		Skeleton skeleton = getSkeleton(actor);
		String emit_slot_name = emit_slot_name();
		// "emitSlot" defaults to null, so a missing key fails here rather than inside findSlot.
		if(emit_slot_name==null) {
			throw new NullPointerException("slot name cann't be null");
		}
		emitterSlot = skeleton.findSlot(emit_slot_name); // 枪口位置的槽
		if(emitterSlot==null) {
			throw new RuntimeException("emit slot not found="+emit_slot_name);
		}
		// The interval is stored in milliseconds and converted to seconds, so the default 500
		// becomes 0.5.
		simulator = new EmitterSimulator2(attack_interval()/1000f);
		
		waist = skeleton.findBone(waistBone());
		if(waist==null) {
			throw new NullPointerException("waistBone is not set");
		}
		
		// The touch slots are created inside addTouchControl. update, adjustSkeleton and tryGet depend on
		// them, so setup must run before the first update.
		addTouchControl();
		
		// Every message is forwarded to handleEvent at priority 1.
		eventHandler = new EventHandler() {
			public boolean invoke(short aFrom, int aMessage, Object aObject)
	        {
	            return handleEvent(aFrom, aMessage, aObject);
	        }
	        
	        public int priority() { return 1; }
		};
		actor.registerEventHandler(eventHandler);
	}
	
	public void resetPower() {
		data.power = getPower();
	}
	
	/**
	 * Percentage: fire_bullet divides it by 100, so the default 100 leaves bullets at scale 1.
	 */
	private int scale() {
		return dataSource.getInt("scale", 100);
	}
	
	private int getHP() {
		return dataSource.getInt("hp", 1);
	}
	private int getPower() {
		return dataSource.getInt("power", 1);
	}
	/**
	 * Runtime power, which can differ from the configured getPower until resetPower is called.
	 */
	public int getRtPower() {
		return data.power;
	}
	private int attack_interval() {
		return dataSource.getInt("attackInterval", 500);
	}
	private int bullet_speed() {
		return dataSource.getInt("bulletSpeed", 100);
	}
	private String bullet_resource() {
		return dataSource.getString("bullet", null);
	}
	
	private String waistBone() {
		return dataSource.getString("waistBone", "bone2");
	}
	private String emit_slot_name() {
		return dataSource.getString("emitSlot", null);
	}
	
	private int emitOffx() {
		return dataSource.getInt("emitOffx", 0);
	}
	private int emitOffy() {
		return dataSource.getInt("emitOffy", 0);
	}

	/**
	 * 处理来源为3的指令: 1 死亡, 2 受击; 之后广播剩余血量比例
	 */
	private boolean handleEvent(short from, int message, Object object) {
		// Only source 3 is handled. The hurt and die animations here play on the tower actor held
		// by the PlaygroundTower parent, not on the player's own skeleton.
		if(from==3) {
			PlaygroundTower pg = (PlaygroundTower) getActor().getParent();
			ComponentActor tower = pg.tower;
			CharacterBehavior towerBehavior = pg.towerBehavior;
			SkeletonComponent skeleton = getSkeletonComponent(tower);
			AnimationState animation = skeleton.getAnimationState();
			SpineData towerSpine = towerBehavior.getSpineData();
			
			switch(message) {
				case StickEvent.E_on_hurt:
					animation.setAnimation(0, towerSpine.s("hited"), false);
					break;
				case StickEvent.E_on_die:
					animation.setAnimation(0, towerSpine.s("die"), false);
					// onDie also plays the player's own die animation and sinks the actor.
					onDie();
					break;
			}
			
			// 将血量比例发送给界面
			float percent = (float)health.getHp() / getHP();
			StickScreen ss = StickScreen.tryGet();
			if(ss!=null) {
				MessageChannels.Message hbmsg = ss.getShareMessage();
				hbmsg.f = percent;
				ss.getHub().sendMessage(hbmsg, MessageChannels.UPDATE_HP_f);
			}
		}
		// true is returned for every message, whatever its source.
		return true;
	}
	
	/**
	 * Passes the level's star thresholds and the current hp to Helper.updateStars, keeping the
	 * result for the next call.
	 */
	void update_stars() {
		int hp = health.getHp();
		int[] stars = levelData.stars;
		cache_stars_ = Helper.updateStars(stars, hp, cache_stars_);
	}

	/**
	 * Plays die once on track 0 and moves the actor 180 units down over 0.7 seconds.
	 */
	void onDie() {
		SkeletonComponent skeleton = getSkeletonComponent(getActor());
		AnimationState animation = skeleton.getAnimationState();
		animation.setAnimation(0, getSpineData().s("die"), false);
		
		getActor().addAction(Actions.moveBy(0, -180, 0.7f));
		
		animation.addListener(die_listener);
	}
	
	PlaygroundTower getPg() {
		// Returns null before the actor exists; otherwise it casts the parent, assuming it is a
		// PlaygroundTower.
		return getActor()==null ? null : (PlaygroundTower)getActor().getParent();
	}

	@Override
	public void exit() {
		getActor().unregisterEventHandler(eventHandler);
	}

	@Override
	public void update(float dt) {
        // The waist is adjusted before the timer runs, so a bullet fired this frame leaves along
        // the aim set this frame.
        adjustSkeleton();
		
		// 时间轴同步
		simulator.update(dt);
		checkFire();
	}

	void fire_bullet() {
		ComponentActor parent = getActor();
		Slot slot = this.emitterSlot;
		
		// 1. 子弹的位置: “枪管口的中心” + ca的位置(bone的部分)
		Bone bone = slot.getBone();
		Skeleton skeleton = slot.getSkeleton();
		Bone root = skeleton.getRootBone();
		// The root bone takes the actor's scale and the world transform is refreshed, so
		// localToWorld below matches the pose on screen.
		root.setScale(parent.getScaleX(), parent.getScaleY());
		skeleton.updateWorldTransform();
		
		RegionAttachment ra = (RegionAttachment)slot.getAttachment();
		// With no attachment on the muzzle slot nothing is spawned, although checkFire has already
		// taken the shot.
		if(ra!=null) {
			// 相对枪管口的偏移
			Vector2 v = dxy;
			// The muzzle offset is scaled and rotated like the attachment, moved into bone world
			// space, then shifted by the actor position to get stage coordinates.
			v.set(this.emitOffx(), this.emitOffy())
					.scl(ra.getScaleX(), ra.getScaleY())
					.rotate(ra.getRotation());
			bone.localToWorld(v).add(parent.getX(), parent.getY());
			float x = v.x;
			float y = v.y;
			
			// 2. 子弹对象及其属性
			ComponentActor bullet = Objects.getCA();
			TextureAtlas ta = Utils.load_get("ca.atlas");
			Image image = Objects.getComponent(Image.class);
			image.setRegion(ta.findRegion("zidan"));
			bullet.addComponent(image);

			// 2.1 子弹的方向和速度
			DynamicComponent d = Objects.getComponent(DynamicComponent.class);
			
			// The bullet heading is the muzzle's world angle. When flipped it is mirrored, e.g. 30
			// becomes 150, so the bullet travels left.
			float rot = bone.getWorldRotation()+ ra.getRotation();
			if(skeleton.getFlipX()) { // 下面的计算只能基于逆时针旋转360的假设
				rot = 180 - rot;
			}
			int speed = bullet_speed();
			// E.g. speed 100 at 150 degrees gives vx of about -86.6 and vy of 50, with no
			// acceleration.
			d.vx = speed *MathUtils.cosDeg(rot);
			d.vy = speed *MathUtils.sinDeg(rot);
			d.ax = 0;
			d.ay = 0;
			bullet.addComponent(d);
			
			// 2.2 子弹的命中盒
			BulletBox box = Objects.getComponent(BulletBox.class);
			box.setType(Const.BULLET_TYPE_PLAYER);
			
			// The hit box always uses the "bullet0" config, but takes its damage from the current
			// runtime power.
			BulletConfig config = PlatformDC.get().csv().getBulletConfig("bullet0");
			box.set(config);
			
			box.setPower(getRtPower());
			
			bullet.addComponent(box);
			
			bullet.setPosition(x, y);
			
			// 按配置比例缩放子弹
			bullet.setScale(scale()/100f);
			
			// 3. 加入场景并播放射击声
			getPg().addBullet(bullet);
			S.play(Assets.S_SHOOTING);
		}
	}
	
	/**
	 * Fires one bullet each time simulator.take returns true.
	 */
	void checkFire() {
		boolean ok = simulator.take();
		if(ok) {
			fire_bullet();
		}
	}
	
	/** 
	 * 超出额定旋转方向范围, 自动限制拖动点位置不要让枪管旋转到错误方向 
	 */
	float clampRotation(float gun_rotate) {
		// 修正到0-360
		while(gun_rotate>360)
			gun_rotate -= 360;
		// Normalizes into 0 to 360, then keeps the gun out of two bands: 70 to 110 (near straight
		// up) and 260 to 280 (near straight down).
		while(gun_rotate<0)
			gun_rotate += 360;
		
		// E.g. 85 becomes 70, 100 becomes 110, 265 becomes 260, 275 becomes 280, and -45
		// normalizes to 315 and stays.
		if(gun_rotate<=90)
			gun_rotate = Math.min(gun_rotate, 70);
		else if(gun_rotate<=270)
			gun_rotate = MathUtils.clamp(gun_rotate, 110, 260);
		else
			gun_rotate = Math.max(gun_rotate, 280);
		return gun_rotate;
	}
	
	/** 
	 * 枪管口中心和拖动点的位置, 决定枪口方向和waist方向 
	 */
	public void updateRotation(float stageX, float stageY) {
		Bone emitBone = emitterSlot.getBone();
		// Aim only changes while the simulator is enabled, which is why touchDown enables it
		// first.
		if (emitBone != null && simulator.isEnabled()) {
			RegionAttachment ra = (RegionAttachment) emitterSlot.getAttachment();
			if (ra != null) {
				ComponentActor actor = getActor();
				
				Skeleton skel = getSkeleton(actor);
				skel.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
				skel.updateWorldTransform();
				
				// 计算枪口中心
				dxy.set(emitOffx(), emitOffy())
					.scl(ra.getScaleX(), ra.getScaleY())
					.rotate(ra.getRotation());
				emitBone.localToWorld(dxy); // 转换为世界坐标
				float dx = stageX-(dxy.x + actor.getX()); // 差量, 要加上偏移
				float dy = stageY-(dxy.y + actor.getY());
				// atan2 gives -180 to 180 degrees, e.g. dx -10 and dy 10 give 135, before
				// clamping.
				gunRotate = (float) (Math.atan2(dy, dx)*180 / Math.PI);
				gunRotate = clampRotation(gunRotate);
				
				// 有拖动后方 -> 玩家转身
				boolean turnFace  = (dx < 0) ^ (skel.getFlipX());
				if(turnFace) 
				    skel.setFlipX(!skel.getFlipX());

				// waist旋转 = 当前旋转 + (目标枪口角度 - 当前枪口角度)
				float r0 = emitBone.getWorldRotation() + ra.getRotation();
				float r1 = waist.getRotation();
				float m = gunRotate - r0;
				if(skel.getFlipX()) {
					m = (180-gunRotate) - r0;
				}
				r1 += m;
				
				local_rotate = r1;
			}
		}
	}
	
	/**
	 * 直接旋转枪口骨骼, 使其指向 gunRotate
	 */
	void adjustSkeleton0() {
        // Gives the emitter bone a local rotation that makes the muzzle point at gunRotate. The
        // parent's world rotation is subtracted only when the bone inherits rotation.
        Skeleton skel = getSkeleton(getActor());
        Bone emitBone = emitterSlot.getBone();
        if(emitBone!=null) {
            RegionAttachment ra = (RegionAttachment)emitterSlot.getAttachment();
            if(ra!=null) {
                float r1 = ra.getRotation();
                Bone parent = emitBone.getParent();
                float gR = gunRotate;
                if(skel.getFlipX()) {
                    gR = 180-gR;
                }
                float rot;
                if(emitBone.getData().getInheritRotation()) {
                    rot = gR - parent.getWorldRotation() - r1;
                }
                else {
                    rot = gR - r1;
                }
                emitBone.setRotation(rot);
            }
        }
    }
	
	/**
	 * 通过旋转waist使枪口指向 gunRotate; 没有触点时逐步靠近 local_rotate
	 */
    void adjustSkeleton() {
	    // A dead player stops aiming.
	    if(!health.isAlive())
	        return;
	    Skeleton skel = getSkeleton(getActor());
	    // Refreshes world transforms so r0 reflects the waist angle left by the previous frame.
	    skel.updateWorldTransform();
	    
	    // Without a muzzle attachment this frame the waist is left as it is, as the aiming and
	    // firing code do.
	    if(emitterSlot.getAttachment() == null)
	        return;
	    float r0 = emitterSlot.getBone().getWorldRotation() + ((RegionAttachment)emitterSlot.getAttachment()).getRotation();
        float r1 = waist.getRotation();
        
	    float dest; // 目标位置
        // With no touch held, the waist closes 10 percent of the gap to local_rotate each frame,
        // e.g. from 0 toward 50 it goes 5, then 9.5.
        if(tryGet()==null) {
            float alpha = 0.9f;
            dest = (1-alpha)*local_rotate + alpha*r1;
        }
	    else {
            // With a touch, the same correction as updateRotation, recomputed from the current
            // pose.
            float m = gunRotate - r0;
            if(skel.getFlipX()) {
                m = (180-gunRotate) - r0;
            }
            dest = r1 + m;
        }
        waist.setRotation(dest);
	}
	
	/** 直接把 gunRotate 设为waist的旋转, 转身时取镜像角度 */
	void adjustSkeleton2() {
	    // Sets the waist to the aim angle itself, mirrored when flipped, instead of correcting by
	    // the muzzle angle.
	    if(!health.isAlive())
            return;
	    Skeleton skel = getSkeleton(getActor());
	    float gR = gunRotate;
	    if(skel.getFlipX()) {
            gR = 180-gR;
        }
		waist.setRotation(gR);
	}
	
	/**
	 * Loops the shoot animation on track 0, replacing idle.
	 */
	void fire() { // 播放动画
		SpineData spine = getSpineData();
		SkeletonComponent skeleton = getSkeletonComponent(getActor());

		// 播放开火动画
		AnimationState animation = skeleton.getAnimationState();
		String action = spine.s("shoot");
		animation.setAnimation(0, action, true);
	}
	
	void releaseFire() {
		SpineData spine = getSpineData();
		SkeletonComponent skeleton = getSkeletonComponent(getActor());
		Skeleton skel = skeleton.getSkeleton();
		
		// 播放待机动画
		AnimationState animation = skeleton.getAnimationState();
		animation.setAnimation(0, spine.s("idle"), true);
		
		// Restores slot attachments that the shoot animation may have changed.
		skel.setSlotsToSetupPose(); // 插槽恢复到初始姿态
	}
	
	/**
	 * Two slots, filled by addTouchControl. When both are in use, index 1 holds the touch that
	 * tryGet returns and that aiming follows.
	 */
	final Touch[] touches = new Touch[2];
	
	/** 
	 * 如果已经存在, 则返回它的索引
	 * @return 不存在返回-1, 存在返回0或1
	 * */
	int contains(int pointer) {
		for(int i=0;i<touches.length;i++) {
			if(touches[i].pointer==pointer) {
				return i;
			}
		}
		return -1;
	}
	
	int validTouchNumber() {
		int c = 0;
		for(Touch t : touches) {
			if(t.pointer>=0)
				c++;
		}
		return c;
	}
	
	void updateTouchXY(int pointer, float x, float y) {
		int idx = contains(pointer);
		if(idx>=0) {
			touches[idx].setPos(x, y);
		}
	}
	
	/**
	 * Scans from the last slot down, so slot 1 wins over slot 0.
	 */
	Touch tryGet() {
		for(int i = touches.length -1;i>=0;i--) {
			if(touches[i].pointer>=0)
				return touches[i];
		}
		return null;
	}
	
	/** 
	 * 按下触点: 已存在则更新位置, 否则占用第一个空位
	 * @return 没有空位时返回null
	 * */
	Touch tryPress(int pointer, float x, float y) {
		int idx = contains(pointer);
		if(idx<0) {
			for(int i=0;i<touches.length;i++) {
				if(touches[i].pointer<0) { // empty
					touches[i].pointer = pointer;
					touches[i].setPos(x, y);
					return touches[i];
				}
			}
			
			// A third simultaneous pointer gets null, and touchDown ignores it.
			return null; // more than 2 points
		}
		
		Touch touch = touches[idx];
		
		// 已存在的触点在0号位且1号位有效时, 交换两者
		if(idx==0 && touches[1].pointer>=0) {
			touches[0] = touches[1];
			touches[1] = touch;
		}
		return touch.setPos(x, y);
	}

	void swapTouches(int i, int j) {
		Touch t = touches[i];
		touches[i] = touches[j];
		touches[j] = t;
	}

	/**
	 * Freeing slot 0 while slot 1 is busy swaps them, so an active touch always sits in slot 0
	 * first and tryPress fills slot 1 next.
	 */
	void cancelPoint(int pointer) {
		if(touches[1].pointer==pointer) {
			touches[1].pointer = -1;
		}
		else if(touches[0].pointer==pointer) {
			touches[0].pointer = -1;
			if(touches[1].pointer>=0) {
				swapTouches(0, 1);
			}
		}
	}

	/**
	 * Returns to idle and disables the simulator, which also stops updateRotation from changing
	 * aim.
	 */
	void cancelShoot() {
		releaseFire();
		this.simulator.setEnabled(false);
	}

	public void addTouchControl() {
		ComponentActor actor = getActor();
		SkeletonComponent skeleton = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
		
		final Skeleton skel = skeleton.getSkeleton();
		// Creating the slots here is what makes contains, tryGet and the other touch methods
		// usable.
		touches[0] = new Touch();
		touches[1] = new Touch();
		
		// 等角色加入父节点后再在父节点上监听触屏
		actor.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Listening on the parent makes a touch anywhere in the playground count.
				actor.getParent().addListener(new InputListener() {
					Touch touch; // 当前用于瞄准的触点
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// The slot is claimed even when the player is dead; false is then returned
						// so the gesture is not tracked.
						Touch t = tryPress(pointer, event.getStageX(), event.getStageY());
						if(t!=null) {
							touch = t;
							if(!health.isAlive()) {
								return false;
							}
							// Enable first, because updateRotation does nothing while the
							// simulator is disabled.
							simulator.setEnabled(true);
							updateRotation(event.getStageX(), event.getStageY()); // 设置枪口和waist角度
							
							fire();
							adjustSkeleton();
							
							skel.updateWorldTransform();
							return true;
						}
						
						return false;
					}
					
					@Override
					public void touchDragged(InputEvent event, float x, float y, int pointer) {
						// Updates the dragged pointer's slot, then re-aims at the current aiming
						// touch, which may belong to another pointer.
						int idx = contains(pointer);
						if(idx>=0) {
							touches[idx].setPos(event.getStageX(), event.getStageY());
						}
						if (touch != null && getActor() != null) {
							updateRotation(touch.x, touch.y);
						}
						
					}
					
					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						cancelPoint(pointer);
						
						// If another touch remains, aim moves to it and shooting continues.
						// Otherwise the gun aims once at the release point, then shooting stops;
						// updateRotation must come before cancelShoot because it does nothing once
						// the simulator is disabled.
						touch = tryGet();
						if(touch!=null) {
							updateRotation(touch.x, touch.y);
							fire();
							adjustSkeleton();
							skel.updateWorldTransform();
						}
						else if(validTouchNumber()==0) {
							updateRotation(event.getStageX(), event.getStageY());
							cancelShoot();
						}
					}
				});
			}
		}));
	}

    /**
     * 玩家运行时参数
     */
	static class PlayerParameter {

	    /**
         * 当前攻击力
         */
	    public int power;

    }
}

/*
 * A full-screen layer that shows a warning Spine animation and, outside endless levels, one
 * sliding row per star evaluator. It dismisses itself after a 4-second timer, or earlier on a tap
 * once the tap button appears. Dismissal slides the rows out and plays the "end" animation. Each
 * finished exit calls wait_remove(), and the last one restores the fight music, sends UI_RESUME
 * and unloads the atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.Assets;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class WarningLayer extends BackKeyObject.BackKeyLayer {
	final String atlas="warning.atlas";
	/**
	 * Seconds before addTimer() calls disappear() if the player has not tapped.
	 */
	float time=4f;
	boolean disappearing;
	/**
	 * With star rows, the layer is removed on the wait_remove() call that brings this to 0, for
	 * example three rows plus the end animation. In endless mode starItems is null, so the first
	 * call removes it.
	 */
	int waitCount=4;		// 星标条目和警告动画都结束后才能移除该层
	ComponentActor warningAnimationActor;
	SkeletonComponent skeletonComponent;
	SpineData spineData; //  <=>  skeletonComponent
	TextureRegion starO, starX, light;
	ScalableAnchorActor mask;
	Xpatch bgPatch;
	BitmapFont fnt;
	StarEvaluateData starEvaluateData;
	StarItem[] starItems;
	int glv;
	public WarningLayer(int level){
		this.glv=level;
		setTransform(false);
		init();
	}
	void init(){
		fnt=PlatformDC.get().tryGetBMF("font/font.fnt");
		TextureAtlas ta=Utils.load_get(atlas);
		TextureRegion bg=ta.findRegion("starBg");
		starO=ta.findRegion("starO");
		starX=ta.findRegion("starX");
		light=ta.findRegion("light");
		bgPatch=Xpatch.create(bg, 110, 110);
		
		setTouchable(Touchable.enabled);	// 用于拦截活动页面的输入
		
		setSize(800, 480);
	}
	public WarningLayer setup(StarEvaluateData ev){
		this.starEvaluateData=ev;
		initAnimation();
		initStarItems();
		addTimer();
		return this;
	}
	@Override
	public void onBack(BaseScreen bs){
		// do nothing
	}
	void addTouchLayer(){
		// An 800x480 button anchored at the origin covers the whole layer, so a tap anywhere calls
		// disappear().
		MySimpleButton button=new MySimpleButton(null){
			@Override
			public void onClick(){
				WarningLayer.this.disappear();
			}
		};
		button.setAnchor(0,0);
		button.setSize(800, 480);
		addActor(button);
	}
	void initStarItems(){		// 无限模式下没有星标条目
		if(Levels.isEndlessLv(glv)){	// 无限模式
			// With no star rows to make room for, the animation sits at y=200 instead of 240.
			warningAnimationActor.setY(200);
			// The tap button is added only after 0.2s (0.3s with star rows), so taps before then
			// do not dismiss the layer.
			addAction(Actions.delay(0.2f
					,new Action(){
				@Override
				public boolean act(float delta){
					addTouchLayer();
					return true;
				}
			}));
		}else{			// 非无限模式
			int n=starEvaluateData.getEvaluatorNumber();
			starItems=new StarItem[n];
			for(int i=0; i<n; i++){
				StarEvaluateData.CalculateStar cs=starEvaluateData.getEvaluatorAt(i);
				StarItem si=new StarItem(cs);
				addActor(si);

				showStarItem(si,i);
				starItems[i]=si;
			}
			addAction(Actions.delay(0.3f,
					new Action(){
				@Override
				public boolean act(float delta){
					addTouchLayer();
					return true;
				}
			}));
		}
	}
	void showStarItem(StarItem si, int index){
		// Rows are stacked 65 apart and staggered 0.3s: index 0 lands at y=200 at once, index 1 at
		// y=135 after 0.3s, index 2 at y=70 after 0.6s, each sliding from x=-400 to 420.
		float y=200-index*65;
		float t=index*0.3f;
		si.setPosition(-400, y);
		si.addAction(Actions.sequence(Actions.delay(t),
				Actions.moveTo(420, y,0.3f, Interpolation.bounce)
				)	
				);
	}
	void initAnimation(){
		PlatformDC dc=PlatformDC.get();
		spineData=dc.csv().getSpineData("warning");
		
		SkeletonData skeletonData=dc.getSkeletonData(spineData, true);
		skeletonComponent=new SkeletonComponent();
		skeletonComponent.setup(skeletonData);
		skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
		
		warningAnimationActor=new ComponentActor();
		warningAnimationActor.addComponent(skeletonComponent);
		addActor(warningAnimationActor);
		warningAnimationActor.setPosition(400, 240);
		
		skeletonComponent.getSkeleton().setToSetupPose();
		
		// "start" plays once, then "running" is queued to loop on the same track.
		skeletonComponent.getAnimationState().setAnimation(0, spineData.s("start"), false);
		skeletonComponent.getAnimationState().addAnimation(0, spineData.s("running"), true, 0);

		PlatformDC.get().getPlayer().stopMusic();
		// The warning sound is tied to the "running" animation at time 0f, after the music has
		// been stopped.
		skeletonComponent.getAnimationState().getHook().register(
				new MyUevent(spineData.s("running"), 0f, null){			// event.data is null 
			@Override
			public boolean invoke(int trackIndex, Object param){
				S.play(Assets.S_WARNING);
				return false;
			}
		});
	}
	void addTimer(){
		addAction(Actions.delay(time	
				,new Action(){
			@Override
			public boolean act(float delta){
				disappear();
				return true;
			}
		}));
	}
	void disappear(StarItem si, int index){
		// Rows leave 0.2s apart, each sliding 800 to the left in 0.4s, and report to wait_remove()
		// when done.
		float t=index*0.2f;
		Action a=Actions.moveBy(-800, 0,0.4f, Interpolation.bounce);
		Action b=new Action(){
			@Override
			public boolean act(float delta){
				wait_remove();
				return true;
			}
		};
		si.addAction(Actions.sequence(Actions.delay(t),a,b));
	}
	void disappearStarItem(){
		if(starItems!=null){
			for(int i=0; i<starItems.length; i++){
				disappear(starItems[i], i);	// slowly disappear
			}
		}
	}
	void disappearWarning(){
		AnimationState as=skeletonComponent.getAnimationState();
		AnimationState.TrackEntry te=as.getCurrent(0);
		// Looping is turned off on the current track before "end" replaces it.
		if(te!=null)
			te.setLoop(false);
		
		as.setAnimation(0, spineData.s("end"), false);
		// Only the completion of "end" counts toward removal, so completions of other animations
		// on the track are ignored.
		as.addListener(new AnimationState.AnimationStateAdapter(){
			@Override
			public void complete(int i, int c){
				AnimationState.TrackEntry te=as.getCurrent(i);
				if(te.getAnimation().getName().equals(spineData.s("end"))){
					wait_remove();
				}
			}
		});
		skeletonComponent.getSkeleton().setSlotsToSetupPose();
	}
	
	void notifyGameStart(){
		StickScreen ss=StickScreen.tryGet();
		if(ss!=null)
			ss.getHub().sendMessage(null, MessageChannels.UI_RESUME);
	}
	/**
	 * Synchronized because the row actions and the animation listener each decrement waitCount.
	 */
	synchronized void wait_remove(){			// 收到所有动画事件后再移除该层
		waitCount--;
		if(waitCount>0 && starItems!=null)
			return;
		
		PlatformDC.get().getPlayer().playBGM(Assets.B_FIGHT);
		
		super.onBack(Utils.getBaseGame().getBaseScreen());
		notifyGameStart();
		remove();
		Utils.unload(atlas);
	}
	public void disappear(){
		// Both the timer and the tap button call this, so the flag makes the exit sequence run
		// only once.
		if(!disappearing){
			disappearing=true;
			
			disappearStarItem();	// star slowly disappear
			// The warning's end animation starts 0.3s after the star rows begin to leave.
			addAction(Actions.delay(0.3f,
					new Action(){
				@Override
				public boolean act(float delta){
					disappearWarning();			// warning disappear
					return true;
				}
			}));
		}
	}
	class StarItem extends Group{   // <=> CalculateStar
		XpatchActor starBg=new XpatchActor(bgPatch);
		ScalableAnchorActor starA;
		FontActor text;
		/**
		 * Each row is built from one CalculateStar: a 500-wide background centred on the row, then
		 * the light, star and checkout message placed to its left.
		 */
		public StarItem(StarEvaluateData.CalculateStar cs){
			starBg.setWidth(500);
			starBg.setAnchorX(0.5f);
			cs.isComplete(starEvaluateData);
			starA=new ScalableAnchorActor(starO);
			String msg=cs.getCheckoutMessage();
			text=new FontActor(fnt, msg);
			text.setAnchorX(0);
			addActor(starBg);
			ScalableAnchorActor light=new ScalableAnchorActor(WarningLayer.this.light);
			Helper.add(this, light, -180,2f);
			light.setAnchorX(0);
			Helper.add(this, starA, -180,6);
			Helper.add(this, text,-140, 6);
		}
	}
}

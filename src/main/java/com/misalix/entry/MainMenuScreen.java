/*
 * Builds the game's main menu: a background, an animated skeleton actor and two button columns
 * whose clicks all reach on_click_button by integer tag. On the first menu visit of a first open,
 * the normal layer is never attached. After a delay, only the play button is moved to the stage
 * root next to a welcome message; on any other visit the layer is attached at once. A daily bonus
 * popup may open on its own, and a sale badge counts down while a limited sale runs. The back key
 * closes a full ad, defers to a back handler or toggles an exit dialog.
 */
package com.misalix.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.boxing.ScreenBoxing;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.EndlessLevelEntry2;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.LimitSale;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;
import com.misalix.stickboy.newworld.ui.UI;
import com.misalix.stickboy.newworld.ui.UIEffect;

public class MainMenuScreen extends BaseScreen {
	/**
	 * SaleGroup.act refreshes its clock once every LOOP_CNT + 2 frames: i values 0 to 5 return
	 * early, and the seventh call (i is 6) resets i and refreshes.
	 */
	static final int LOOP_CNT = 5;
	static final String atlas = "mainScreen.atlas";
	private static final String RED_MORE = "RM";
	/**
	 * Click tags; each value picks one branch in on_click_button, so they must stay distinct.
	 */
	private static final int M_SETTING = 1;
	private static final int M_PLAY = 4;
	private static final int M_SHOP = 3;
	private static final int M_7_DAYS = 2;
	private static final int M_ENDLESS = 7; 
	private static final int M_MORE = 5;
	private static final int M_SALE = 6;
	private static final int M_FIRST_PLAY = 8;
	Settings settings;
	UI ui;
	static final float scale_factor = 1.05f;
	/**
	 * Index 0 is the exit title's y and index 1 the exit buttons' y; ad_yy is used while an ad is
	 * reported, yy otherwise.
	 */
	private static final short[] ad_yy = {430,45};
	private static final short[] yy = {300,180};
	/**
	 * Holds the ui and the sale badge; it is added to the stage only on visits that skip the
	 * welcome flow.
	 */
	Group layer = new LayerGroup();
	ScalableAnchorActor redhat_more;
	TextureRegion redhat;
	MyBaseButton PLAY;
	MyBaseButton endless;
	/**
	 * Shared by buttons built directly with MyScaleButton so their clicks reach the same dispatch
	 * as the ui's own buttons.
	 */
	MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
		@Override
		public void click(MyBaseButton button, int tag) {
			on_click_button(button, tag);
		}
	};
	SpineData spineData;	
	ComponentActor actor;
	ExitLayer exit_layer;
	public MainMenuScreen(BaseGame game) {
		super(game);
		PlatformDC.get().incMainCount();
		settings = PlatformDC.get().getSettings();
		// Buttons made through ui.makeButton1, such as setting, report through this override to
		// the same dispatch.
		ui = new UI(0) {
			@Override
			protected void on_click(MyBaseButton button, int tag) {
				on_click_button(button, tag);
			}
		};
		layer.addActor(ui);
		init();
		// Needs init to have set PLAY already. On the first main screen of a first open, the
		// normal layer is never added, so only the lone play button and the welcome text appear.
		prepareFirstShow();
		updateDaily();
	}
	/**
	 * The main count was already incremented in the constructor, so a value of 1 here means the
	 * screen's first construction counted by PlatformDC.
	 */
	void prepareFirstShow() {
		PlatformDC dc = PlatformDC.get();
		boolean firstOpen = dc.isFirstOpen();
		int cc = dc.getMainCount();
		if (firstOpen && cc == 1) {
			prepareFirstShow_();
		}
		else {
			stage.addActor(layer);
		}
	}
	void prepareFirstShow_() {
		// The action returns true, so it runs once after 0.8 s and is then dropped.
		stage.addAction(Actions.delay(0.8f, new Action(){
			@Override
			public boolean act(float delta) {
				showFirstPlay();
				return true;
			}
		}));
	}
	/**
	 * Pulls PLAY out of its ui column and puts it on the stage root at (400, 170). It starts at
	 * half size, bounces to 1 over 0.2 s, waits 2 s, then pulses between 1 and 1.1 every 2 s
	 * forever. Its tag becomes M_FIRST_PLAY, so the click goes to onFirstPlay instead of the level
	 * screen.
	 */
	void showFirstPlay() {
		MyBaseButton p = PLAY;
		p.remove();
		Group g = stage.getRoot();
		Helper.add(g, p, 400, 170);
		p.setScale(0.5f);
		float scale = 1.1f, scale0 = 1f;
		float time2 = 2;
		Action scale1 = Actions.scaleTo(1, 1, time2);
		Action scale2 = Actions.scaleTo(scale, scale, time2);
		Action rep = Actions.repeat(-1, Actions.sequence(scale1 , scale2));
		Action s0 = Actions.scaleTo(scale0, scale0, 0.2f,Interpolation.bounceOut);
		Action seq = Actions.sequence(s0, Actions.delay(2),rep);
		p.addAction(seq);
		p.setClicker(clicker, M_FIRST_PLAY);
		
		// hello.atlas is unloaded in onFirstPlay once the next screen starts acting.
		TextureAtlas ta = Utils.load_get("hello.atlas");
		ScalableAnchorActor welcome = new ScalableAnchorActor(ta.findRegion("welcome"));
		ScalableAnchorActor message = new ScalableAnchorActor(ta.findRegion("message"));
		{
			float welcome_Y = 105;
			float message_Y = 50;
			float alpha1 = 0.2f, scale_text = 0.5f;
			Helper.add(g, welcome, 400, welcome_Y);
			Helper.add(g, message, 400, message_Y);
			welcome.setScale(scale_text);	
			message.setScale(scale_text);
			welcome.setAlpha(alpha1);
			message.setAlpha(alpha1);
			// alpha1 also serves as the duration, so both texts fade from 0.2 to full alpha and
			// grow from half to full size over 0.2 s.
			Action a1 = Actions.parallel(Actions.alpha(1, alpha1), Actions.scaleTo(1, 1, alpha1));
			Action a2 = Actions.parallel(Actions.alpha(1, alpha1), Actions.scaleTo(1, 1, alpha1));
			welcome.addAction(a1);
			message.addAction(a2);
		}
	}
	@Override
	public void show() {
		super.show();
		PlatformUtils.call0(30);
		PlatformUtils.closeFeatureView();
		updateSaleStatus();
	}
	private void init() {
		// Both atlases are queued before load_get reads them and are released in dispose.
		Utils.load("bgs/bgMain.atlas", TextureAtlas.class);
		Utils.load("mainScreen.atlas", TextureAtlas.class);
		ScalableAnchorActor bg = UI.makeSprite(Utils.load_get("bgs/bgMain.atlas"), "mainBg");
		bg.setAnchor(0, 0);
		Helper.add(stage.getRoot(), bg, 0, 0);
		
		TextureAtlas ta = Utils.load_get("mainScreen.atlas");
		spineData = PlatformDC.get().csv().getSpineData("EEMain");
		// The skeleton actor is drawn with the shared polygon batch at (400, 220); showAnimation
		// later drives its animation state.
		SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, true);
		actor = Objects.getCA();
		SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
		skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
		
		actor.addComponent(skeletonComponent);
		Helper.add(stage.getRoot(), actor, 400, 220);
		redhat = ta.findRegion("redhat");
		MyBaseButton setting = ui.makeButton1(MyScaleButton.class, ta, "shezhi", M_SETTING)
				.setScaleFactor(scale_factor)
				.setSoundID(Assets.S_BUTTON);
		MyBaseButton sevenDays = new MyScaleButton(ta.findRegion("sevenDays"))
		.setScaleFactor(scale_factor)
		.setClicker(clicker, M_7_DAYS)
		.setSoundID(Assets.S_BUTTON);
		MyBaseButton shop = new MyScaleButton(ta.findRegion("shop"))
		.setScaleFactor(scale_factor)
		.setClicker(clicker, M_SHOP)
		.setSoundID(Assets.S_BUTTON);
		
		
		float row1_x = 70,row1_y1 = 70,row1_y2 = 75;
		ui.addCol(row1_x, row1_y1, row1_y2, shop, sevenDays, setting);
		
		MyBaseButton play = new MyScaleButton(ta.findRegion("play"))
			.setScaleFactor(scale_factor)
			.setClicker(clicker, M_PLAY)
			.setSoundID(Assets.S_BUTTON);
		// Kept so showFirstPlay can move this button later; init must run before prepareFirstShow.
		PLAY = play;
		MyBaseButton more = new MyScaleButton(ta.findRegion("moregames"))
			.setScaleFactor(scale_factor)
			.setClicker(clicker, M_MORE)
			.setSoundID(Assets.S_BUTTON);
		endless = new MyScaleButton(ta.findRegion("endless"))
			.setScaleFactor(scale_factor)
			.setClicker(clicker, M_ENDLESS)
			.setSoundID(Assets.S_BUTTON);
		{
			float row2_x = 400f,row2_y1 = 45,row2_y2 = 70;
			ui.addCol(row2_x, row2_y1, row2_y2, more, endless, play);
		}
		tryLockEndless(ta);
		// The red hat badge stays until the more button is clicked once; the preference defaults
		// to true.
		if (settings.getPreferences().getBoolean(RED_MORE, true)) {
			// Copies the more button's scale each frame, so the badge grows and shrinks with the
			// button's press effect.
			redhat_more = new ScalableAnchorActor(redhat) {
				@Override
				public void act(float delta) {
					super.act(delta);
					setScale(more.getScaleX(), more.getScaleY());
				}
			};
			// The badge sits 6 left of and 8 below the more button's center. Its origin is set to
			// the button's lower-left corner in badge coordinates, so scaling pivots from that
			// corner.
			float x = more.getX() + more.getWidth()/2 - 6;
			float y = more.getY() + more.getHeight()/2 -8;
			ui.add(redhat_more, x, y);
			redhat_more.setOrigin(more.getX() - x, more.getY() - y);
		}
	}
	/**
	 * On a first open the popup waits for the second visit, since the first visit runs the welcome
	 * flow; otherwise it opens on the first visit after 1.1 s. It needs the net flag on and no
	 * claim today.
	 */
	void updateDaily() {
		if (!PlatformDC.get().isNetOpen()) return;
		if (DailyBonusLayer.isClaimedToday()) return;
		PlatformDC dc = PlatformDC.get();
		float d = 0;
		if (dc.isFirstOpen()) {
			if (dc.getMainCount() != 2)
				return;
		}
		else {
			if (dc.getMainCount() != 1)
				return;
			else {
				d = 1.1f;
			}
		}
		stage.addAction(Actions.delay(d, new Action() {
			@Override
			public boolean act(float delta) {
				openDailyBonus_(false);
				return true;
			}
		}));
	}
	/**
	 * force comes from the seven days button and skips the net and already-claimed checks that the
	 * automatic path keeps.
	 */
	void openDailyBonus_(boolean force) {
		if (!force) {
			if (!PlatformDC.get().isNetOpen()) return;
			if (DailyBonusLayer.isClaimedToday()) return;
		}
		DailyBonusLayer db  = new DailyBonusLayer();
		db.scale_in(0.2f);
		stage.addActor(db);
		PlatformDC.get().hasClickDaily = true;
	}
	/**
	 * With this returning false, tryLockEndless adds no overlay.
	 */
	boolean isEndlessLocked() {
		return false;
	}
	void tryLockEndless(TextureAtlas ta) {
		if (!isEndlessLocked()) return;
		// The touchable mask is added over the endless button after it, so it takes touches at
		// that spot before the button.
		ScalableAnchorActor endlessLock = new ScalableAnchorActor(ta.findRegion("endlessMask"));
		ScalableAnchorActor lock = new ScalableAnchorActor(ta.findRegion("lock"));
		endlessLock.setTouchable(Touchable.enabled);
		lock.setScale(0.65f);
		ui.add(endlessLock, endless.getX(), endless.getY());
		float x = endlessLock.getX() + endlessLock.getWidth()/2 - 2;
		float y = endlessLock.getY() + endlessLock.getHeight()/2 - 4;
		ui.add(lock, x, y);
	}
	SaleGroup createSaleGroup(long left_seconds, long endTime) {
		return new SaleGroup(left_seconds, endTime);
	}
	SaleGroup saleGroup;
	/**
	 * Runs on each show. LimitSale gives seconds left; none left removes the badge, otherwise the
	 * badge is created only if absent. For example, 3600 s left sets endTime one hour past ct in
	 * milliseconds.
	 */
	void updateSaleStatus() {
		final Settings settings = PlatformDC.get().getSettings();
		long ct = System.currentTimeMillis();
		long time = LimitSale.getLeftTime(settings, ct);
		if (time <= 0) {
			if (saleGroup != null) {
				saleGroup.remove();
				saleGroup = null;
			}
			return;
		}
		if (saleGroup == null) {
			saleGroup = createSaleGroup(time, 1000l * time + ct);
			layer.addActor(saleGroup);
		}
	}
	/**
	 * With show true, the animation plays once from the start. On the first visit it also gets a
	 * one-shot listener that shows a full ad when it completes, and a hook that plays the title
	 * sound. With show false it is stepped to its end at once. For example, a 1.0 s duration gets
	 * steps at t 0, 0.4 and 0.8, which is 1.2 s of updates, so the non-looping track rests on its
	 * final pose.
	 */
	public void showAnimation(boolean show) {
		
		SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
		 final Skeleton skeleton = skeletonComponent.getSkeleton();
	     final AnimationState state = skeletonComponent.getAnimationState();
	     skeleton.setSlotsToSetupPose();
	     String name = spineData.s("animation");
	     if (show) {
	    	 state.setAnimation(0, name, false);
	    	// first show
	    	 if (PlatformDC.get().getMainCount() == 1) {
	    		 state.addListener(new AnimationState.AnimationStateAdapter() {
	    			 @Override
	    			public void complete(int trackIndex, int loopCount) {
	    				 PlatformUtils.showFullAd();
	    				 // Removing itself limits the ad to the first completion.
	    				 state.removeListener(this);
	    			}
				}); 
	    		 state.getHook().register(new MyUevent(name, 0, null) {
	    			@Override
	    			public boolean invoke(int index, Object obj) {
	    				S.play(Assets.S_TITLE);
	    				return false;
	    			}
	    		});
	    	 }
	     }
	     else {
	    	 Animation ani = skeleton.getData().findAnimation(name);
	    	 float time = ani.getDuration();
	    	 state.setAnimation(0, name, false);
 			float delta = 0.4f;
 			for (float t  = 0; t < time; t += delta) {
 				state.update(delta);
 				state.apply(skeleton);
 			}
	    	 skeleton.updateWorldTransform();

	     }

	}
	
	void onSale() {
		// The sale button lives inside saleGroup, so the field was set when the group was built.
		LimitSale sale = new LimitSale(saleGroup.endTime);
		sale.setup();
		sale.scale_in(0.2f);
		layer.addActor(sale);
	}
	public void tryRemoveSale() {
		if (saleGroup != null)
			saleGroup.remove();
	}
	/**
	 * Sale badge: a wiggling sale button plus a countdown drawn from atlas digit regions, which
	 * ends itself when endTime passes.
	 */
	private class SaleGroup extends Group {
		TexStringActor time;
		MyBaseButton btn;
		long left_seconds;
		final StringBuilder sb = new StringBuilder();
		int i;
		long endTime;
		SaleGroup(long left_time_seconds, long endTime) {
			this.endTime = endTime;
			left_seconds = left_time_seconds;
			i = 0;
			init();
		}
		/**
		 * For example, 3725 s gives s 5, l 62, m 2 and h 1, which prints "01:02:05". Hours are not
		 * capped, so 100 h prints "100". The same builder is reused, so each call overwrites the
		 * previous result.
		 */
		StringBuilder formatTime(long left_seconds) {
			int s  = (int) (left_seconds % 60);
			long l = left_seconds / 60;
			int m = (int) (l % 60);
			int h =  (int) (l / 60);
			sb.setLength(0);
			if (h < 10) sb.append('0');
			sb.append(h).append(':');
			if (m < 10) sb.append('0');
			sb.append(m).append(':');
			if (s < 10) sb.append('0');
			sb.append(s);
			return sb;
		}
		void init() {
			TextureAtlas ta = Utils.load_get("mainScreen.atlas");
			MyScaleButton btn = new MyScaleButton(ta.findRegion("sale")).setScaleFactor(scale_factor);
			btn.setClicker(clicker, M_SALE);
			btn.setSoundID(Assets.S_BUTTON);
			btn.setPosition(760, 445);
			addActor(btn);
			this.btn = btn;
			
			TextureString ts = new TextureString();
			// Digits come from regions prefixed "lv", and ':' has its own region, which covers
			// every character formatTime emits.
			ts.addDigits(ta, "lv");
			ts.add(':', ta.findRegion("colon"));
			time = new TexStringActor(ts, formatTime(left_seconds));	
			time.setPosition(760, 408);
			time.setScale(0.33f);
			addActor(time);
			
			addAnimation();
		}
		/**
		 * Wiggles by ±10° in 0.06 s steps for 6 cycles (0.72 s), returns to 0, pauses 3 s and
		 * repeats forever.
		 */
		void addAnimation() {
			float rot = 10, time =0.06f;
			float delay = 3;
			int rep = 6; 
			Action in = Actions.rotateTo(rot, time);
			Action out = Actions.rotateTo(-rot, time);
			Action r = Actions.repeat(rep, Actions.sequence(in, out));
			Action seq1 =
			 Actions.sequence(r, Actions.rotateTo(0, time), Actions.delay(delay));
			Action r2 = Actions.repeat(-1, seq1);
			btn.addAction(r2);
		}
		@Override
		public void act(float delta) {
			super.act(delta);
			if(i++ > LOOP_CNT) {
				i = 0;
			}
			else {
				return;
			}
			long c = System.currentTimeMillis();
			long l = (endTime - System.currentTimeMillis()) / 1000;
			// The text is rebuilt only when the whole-second count changes.
			if (l == left_seconds) return;
			left_seconds = Math.max(0, l);
			time.setString(formatTime(left_seconds));
			// The clock has already been clamped to 00:00:00 before the timeout runs.
			if (l < 0) {
				onTimeout(c);
			}
		}
		/**
		 * Records when the sale ended and counts one more showing with LimitSale, then detaches
		 * the badge.
		 */
		void onTimeout(long current_time) {
			Settings settings = PlatformDC.get().getSettings();
			LimitSale.setLastEndTime(settings, current_time);
			LimitSale.addShowCount(settings);
			remove();
		}
	}
	void openEndless() {
		final EndlessLevelEntry2 entry = new EndlessLevelEntry2(game);
		entry.setup();
		game.setScreen(entry);
		
	}
	/**
	 * Marks the first open as handled and opens TransmitGame with 1. The unload action sits on the
	 * new screen's stage, so hello.atlas is released on that screen's first act, after the welcome
	 * actors stop drawing.
	 */
	void onFirstPlay() {
		settings.tryFirstOpen(true);
		TransmitGame screen = new TransmitGame(game, 1);
		game.setScreen(screen);
		screen.getStage().addAction(new Action() {
			@Override
			public boolean act(float delta) {
				Utils.unload("hello.atlas");
				return true;
			}
		});
	}
	void on_click_button(MyBaseButton button, int tag) {
		switch (tag) {
		case M_SETTING:
			stage.addActor(new SettingUI().setup());
			break;
		case M_PLAY:
			// Play resumes at the level PlatformDC reports as last played.
			game.setScreen(new LevelScreen(game).setup(PlatformDC.get().last_played_glv()));
			break;
		case M_ENDLESS:
			openEndless();
			break;
		case M_MORE:
			more();
			break;
		case M_SHOP:
			ShopScreen.pushShop(new ShopScreen(game).setup(true));
			break;
		case M_SALE:
			onSale();
			break;
		case M_7_DAYS:
			openDailyBonus_(true);
			break;
		case M_FIRST_PLAY:
			onFirstPlay();
			break;
		default:
			break;
		}
	}
	void stick_fight_demo() {
		ScreenBoxing screen = new ScreenBoxing(game);
		screen.setup(1);
		game.setScreen(screen);
	}
	/**
	 * Logs the view every time, but removes the red hat and stores false under RED_MORE only on
	 * the first call, so the badge stays gone on later visits.
	 */
	void more() {
		PlatformUtils.call0(8);
		FlurryMessage message = FlurryMessage.make2("VIEW", "show_more");
		PlatformUtils.flurry(message);
		if (redhat_more == null) return;
		redhat_more.remove();
		redhat_more = null;
		settings.getPreferences().putBoolean(RED_MORE, false);
		settings.flush();
	}
	
	/**
	 * Releases the two atlases queued in init.
	 */
	@Override
	public void dispose() {
		super.dispose();
		Utils.unload("bgs/bgMain.atlas");
		Utils.unload("mainScreen.atlas");
	}
	@Override
	public void render(float delta) {
		super.render(delta);
		if (InputUtils.isBackKeyOK()) {
			handleBack();
		}
	}
	/**
	 * Precedence: a full ad showing with no exit dialog attached is closed first. Otherwise the
	 * top back handler gets the key, and only with none does onBack toggle the exit dialog.
	 */
	void handleBack() {
		boolean show = PlatformUtils.isShowingFullAd();
		if (show && (exit_layer == null || exit_layer.getParent() == null)) {
			PlatformUtils.closeFullAd();
		}
		else if (backOp.size > 0) {
			backOp.peek().onBack(this);
		}
		else
			onBack();
	}
	void onBack() {
		PlatformDC dc = PlatformDC.get();
		// During the welcome flow the back key does nothing.
		if (dc.isFirstOpen() && dc.getMainCount() == 1) {
			
		}
		else {
			// The dialog is built once and reused; each back press attaches or detaches it.
			if (exit_layer == null)
				exit_layer = new ExitLayer().setup();
			if (exit_layer.getParent() == null)
				exit_layer.show();
			else 
				exit_layer.hide();
		}
	}
	
	/**
	 * The answer drives ExitLayer.layout, switching between the ad and plain positions.
	 */
	private static boolean isShowAd() {
		return PlatformUtils.query(6).b;
	}
	
	/**
	 * Exit dialog: a dark mask, a title and a yes, more, no row. While attached, it moves the
	 * title and row whenever the ad answer changes.
	 */
	class ExitLayer extends UIEffect {
		ScalableAnchorActor mask, title;
		MyBaseButton yes, more, no;
		static final int TAG_YES = 1, TAG_MORE = 3, TAG_NO = 2; 
		
		private static final int POLL_COUNT = 5;
		/**
		 * Like LOOP_CNT, this polls once every seven frames: values 5 down to 0 fail the test, and
		 * -1 passes and resets the counter.
		 */
		int pollCounter = POLL_COUNT;
		TextureAtlas init() {
			return Utils.load_get(atlas);
		}
		ExitLayer setup() {
			TextureAtlas ta = init();
			mask = makeMask(ta, "maskPlane");
			title = makeSprite(ta, "exTitle");
			yes = makeButton1(MyScaleButton.class, ta, "exYes", TAG_YES);
			more = makeButton1(MyScaleButton.class, ta, "exMore", TAG_MORE);
			no = makeButton1(MyScaleButton.class, ta, "exNo", TAG_NO);
			mask.setColor(0,0,0, 0.85f);
			add(mask, 400, 240);
			add(title, 400, 0);
			// The three buttons are laid out as a row centered on x 400.
			addRowCenter(400, 240, 0, yes, more, no);
			return this;
		}
		@Override
		public void act(float delta) {
			super.act(delta);
			if (pollCounter-- < 0) {
				pollCounter = POLL_COUNT;
				boolean show = isShowAd();
				if (show != showing) {
					layout(show);
					showing = show;
				}
			}
		}
		/**
		 * For example, with ad true the title moves to y 430 and all three buttons to y 45;
		 * otherwise they go to 300 and 180.
		 */
		private void layout(boolean ad) {
			short[] ss;
			if (ad) {
				ss = ad_yy;
			}
			else {
				ss = yy;
			}
			title.setY(ss[0]);
			short y0 = ss[1];
			yes.setY(y0);
			more.setY(y0);
			no.setY(y0);
		}
		boolean showing;
		/**
		 * The exit ad is requested before isShowAd is read, so the first layout reflects it; act
		 * re-layouts if the answer changes later.
		 */
		private void show() {
			PlatformUtils.showFullExitAd();
			showing = isShowAd();
			layout(showing);
			MainMenuScreen.this.stage.addActor(this);
			this.scale_in(0.4f);
		}
		private void hide() {
			PlatformUtils.closeFullAd();
			this.remove();
		}
		@Override
		protected void on_click(MyBaseButton button, int tag) {
			switch (tag) {
			case TAG_YES:
				Gdx.app.exit();
				break;
			// Falls through on purpose, so more also closes the dialog.
			case TAG_MORE: // no break;
				MainMenuScreen.this.more();
			case TAG_NO:
				this.hide();
			}
		}
	}
	
}

/*
 * One buff slot: an atlas button, a count label, and a cooldown timer. setup must run before
 * setPos or any drawing, because it creates the button and the label. A click passes through
 * mayTake to take, which spends one buff through Settings. On success it plays a sound, logs an
 * event, sends BUF_ORDER_i carrying the id to the current StickScreen, and restarts the cooldown.
 * On failure it opens the shop.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class BufObject {
	/**
	 * Radius of the cooldown sector, drawn centered on the stored x, y.
	 */
	final static float radius = 29;
	/**
	 * Offset of the count badge from the button position; used by both setPos and drawNumber.
	 */
	private final static float v_off_x  = 20;
	private final static float v_off_y  = -20;
	
	MyBaseButton button;
	private TexStringActor value;
	
	/**
	 * elapsed counts up to coolingTime, and the buff can be used once it gets there.
	 */
	float coolingTime, elapsed;
	float x, y;
	final int id;
	
	public BufObject(int id) {
		this.id = id;
	}
	
	BufObject setup(float coolingTime, TextureString ts) {
		this.coolingTime = coolingTime;
		// Starting at coolingTime makes the buff usable at once, with no mask.
		this.elapsed = coolingTime;
		TextureAtlas ta = Utils.load_get("sceneui.atlas");
		
		String name = "buf" + Const.buf_id_to_name(id);
		// The button image is named "buf" plus Const.buf_id_to_name(id).
		button = new MySimpleButton(ta.findRegion(name)) {

			@Override
			public void onClick() {
				click_buf(BufObject.this.id);
			}

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				return super.hit(x, y, touchable);
			}
			
		};
		button.setScale(0.8f);
		
		// A null Settings argument makes getAvailableNumber fetch it from PlatformDC.
		value = new TexStringActor(ts, "" + getAvailableNumber(null));
		value.setScale(0.8f);
		
		return this;
	}
	
	public void updateBufNumber(Settings settings) {
		int n = getAvailableNumber(settings);
		value.setString("" + n);
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	int getAvailableNumber(Settings settings) {
		if(settings == null)
			settings = PlatformDC.get().getSettings();
		return settings.getBufNumber(id);
	}
	
	void setPos(float x, float y) {
		button.setPosition(x, y);
		float xx = x + v_off_x, yy = y + v_off_y;
		value.setPosition(xx, yy);
		this.x = x; this.y = y;
	}
	
	void drawFilled(ShapeRenderer renderer) {
		// percent is the share of cooldown still left, so the sector shrinks as time passes. With
		// coolingTime 10 and elapsed 2.5, percent is 0.75, angle 270 degrees and seg 600.
		float percent = 1-getCoolingPercent();
		if(percent <= 0.0001f) return;
		// arc starts at the top (90 degrees)
		float angle = 360*percent;
		// Segment count scales with the arc so long arcs stay smooth, with a floor of 10.
		int seg = Math.max((int)(800*percent), 10);
		renderer.arc(x, y, radius, 90, angle, seg);
	}
	
	void drawLine(ShapeRenderer renderer) {
		float percent = 1-getCoolingPercent();
		if(percent <= 0.0001f) return;
		// arc starts at the top (90 degrees)
		float angle = 360*percent;
		int seg = Math.max((int)(800*percent), 10);
		renderer.arc(x, y, radius, 90, angle, seg);
	}
	
	void drawNumber(Batch batch, TextureRegion valueBg) {
		float x = getX() + v_off_x;
		float y = getY() + v_off_y;
		float w2 = valueBg.getRegionWidth()/2.0f;
		float h2 = valueBg.getRegionHeight()/2.0f;
		// The badge background is centered on the badge point and scaled around its center by the
		// label's scale.
		batch.draw(valueBg, x - w2, y - h2,
				w2, h2,
				valueBg.getRegionWidth(), valueBg.getRegionHeight(), 
				value.getScaleX(), value.getScaleY(), 0);
		value.drawMe(batch, 1.0f);
	}
	
	public float getCoolingTime() {
		return coolingTime;
	}

	public boolean mayTake() {
		return elapsed >= coolingTime;
	}
	
	public void gotoShop() {
		S.play(Assets.S_BUTTONDISABLE);
		BaseGame game = Utils.getBaseGame();
		ShopScreen ss = new ShopScreen(game).setup(false);		
		ShopScreen.pushShop(ss);
	}
	
	public void take() {
		
		Group group = button.getParent();
		// Nothing happens while the parent layer is not touchable (see BufLayer.setEnable) or when
		// no StickScreen is active.
		if(group.getTouchable() != Touchable.enabled) return;
		
		StickScreen ss = StickScreen.tryGet();
		if(ss == null) return;
		
		Settings settings = PlatformDC.get().getSettings();
		if(settings.tryUseBuf(id)) {
			start_buf_sound_effect(id);
			log_flurry();
			// set number
			value.setString("" + getAvailableNumber(settings));
			// send message to take buf
			MessageChannels.Message message = ss.getShareMessage();
			message.i = id;
			ss.getHub().sendMessage(message, MessageChannels.BUF_ORDER_i);
			// -1 makes the next update reset elapsed to 0 without adding dt, so the frame of use
			// does not count toward the cooldown. Meanwhile the clamp in getCoolingPercent reads
			// 0, which shows the full mask.
			elapsed = -1;
		} else {
			gotoShop();
		}
	}
	void start_buf_sound_effect(int id) {
		int se_id = -1;
		// Ids with no case leave se_id at -1, so no sound plays.
		switch(id) {
		case Const.BUF_ID_BOMB:
			se_id = Assets.S_SKILLBOOM;
			break;
		case Const.BUF_ID_ICE:
			se_id = Assets.S_SKILLICE;
			break;
		case Const.BUF_ID_HEAL:
			se_id = Assets.S_SKILLHEALING;
			break;
		case Const.BUF_ID_SHIELD:
			se_id = Assets.S_SKILLNODAMAGE;
			break;
		case Const.BUF_ID_STIMULANT:
			se_id = Assets.S_SKILLUPPERS;
			break;
		case Const.BUF_ID_PORTAL:
			se_id = Assets.S_SKILLTELEPORT;
			break;
		}
		if(se_id >= 0) {
			S.play(se_id);
		}
	}
	private void log_flurry() {
		String name = Const.buf_id_to_name(id);
		FlurryMessage message = FlurryMessage.make("ITEM", "item_use", name);
		PlatformUtils.flurry(message);
	}
	
	public void update(float dt) {
		if(elapsed < 0) {
			elapsed = 0;
		} else if(elapsed < coolingTime) {
			elapsed += dt;
		}
	}
	
	void click_buf(int id) {
		if(mayTake()) take();
		else not_available(id);
	}
	
	void not_available(int id) {
	}
	
	public float getCoolingPercent() {
		return MathUtils.clamp(elapsed / coolingTime, 0, 1);
	}
}

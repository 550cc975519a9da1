/*
 * Builds the tower level screen. setup stores the level number and runs the base setup, then adds
 * the background layers, creates the PlaygroundTower with the star evaluation data, and builds the
 * scene UI from the player's max health. It then places the buff row, fills the head value and
 * attaches the combo text effect. initNewSceneUI reads the tower's player, so initRoles must run
 * first, and init_buf_list and trySetHeadValue both need the sui it creates. shake jitters three
 * background layers, coin destinations follow the UI coin icon, and dispose unloads the background
 * atlas.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.action.RandomAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenTower extends CommonScreen {
	PlaygroundTower tower;
	SceneUI sui;
	
	int glv; // 关卡编号
	
	public ScreenTower(BaseGame game) {
		super(game);
	}
	
	@Override
	public ScreenTower setup(int glv) {
		this.glv = glv;
		super.setup(glv);
		
		initBg();
		initRoles();
		initNewSceneUI();
		init_buf_list();
		trySetHeadValue();
		
		// COMBO演出
		setupTextEffect(175, 345, 70, 300);
		// textEffect is created by setupTextEffect just above, so the two calls must stay in this
		// order.
		tower.comboCounter.setComboEffect(textEffect);
		
		tryAddTutorial(glv);
		
		return this;
	}

	void init_buf_list() {
		// Buff cooling time depends on the level; when no layer is returned, nothing is
		// positioned.
		BufLayer layer = super.init_buf_list(sui, Const.getCoolingTime(glv));
		if(layer!=null) {
			layer.setRowCenter(400, Const.BUF_DX, Const.BUF_Y);
		}
			
	}
	
	// 背景各层抖动
	public void shake() {
		// Each layer jitters for 0.3 seconds: the near layer most (1.6 by 1.28), the far layer 1,
		// and the base layer 0.6.
		float duration = 0.3f;
		float size_far = 1;
		float size_near = 1.6f;
		float size_bg = 0.6f;
		
		RandomAction.RandomRectAction far = new RandomAction.RandomRectAction(size_far, size_far, duration);
		Action near = new RandomAction.RandomRectAction(size_near, size_near*0.8f, duration);
		Action b = new RandomAction.RandomRectAction(size_bg, size_bg, duration);
		
		bg1.addAction(far);
		bg2.addAction(near);
		bg3.addAction(b);
	}
	
	ScalableAnchorActor bg1, bg2, bg3; 
	void initBg() {
		TextureAtlas ta = Utils.load_get("bgTower.atlas");
		TextureRegion c = ta.findRegion("bg1");
		// Trims 2 pixels from each side of the region horizontally, using x 2 and width minus 4.
		TextureRegion t = new TextureRegion(c, 2, 0, c.getRegionWidth()-4, c.getRegionHeight());
		ScalableAnchorActor bg0 = new ScalableAnchorActor(t);
		
		bg0.setWidth(802);
		bg0.setAnchor(0, 1);
		bg0.setPosition(-1, 480);
		
		stage.addActor(bg0);
		
		bg1 = new ScalableAnchorActor(ta.findRegion("beijing1"));
		bg2 = new ScalableAnchorActor(ta.findRegion("beijing2"));
		bg3 = new ScalableAnchorActor(ta.findRegion("beijing3"));
		stage.addActor(bg1);
		stage.addActor(bg2);
		stage.addActor(bg3);
		
		bg1.setPosition(400, 271);
		bg2.setPosition(400, 198);
		bg3.setPosition(400, bg3.getHeight()/2);
	
		bg1.setScale(1.05f);
		bg2.setScale(1.05f);
		bg3.setScale(1.05f);
		
		// All background layers are untouchable, so touches reach the playground, where the player
		// listens.
		bg0.setTouchable(Touchable.disabled);
		bg1.setTouchable(Touchable.disabled);
		bg2.setTouchable(Touchable.disabled);
		bg3.setTouchable(Touchable.disabled);
	}

	void initRoles() {
		tower = new PlaygroundTower();
		// Star data must be assigned before tower.setup runs.
		tower.starEvaluateData = getStarEvaluateData();
		tower.setup(glv);
		stage.addActor(tower);
	}
	
	void initNewSceneUI() {
		PlayerBehavior player = tower.getPlayer();
		sui = new SceneUI(glv);
		
		Bundle bundle = PlatformDC.get().getBundle();
		// Both S and s0 carry the player's max health for the UI.
		bundle.put("S", player.health.getMax());
		bundle.put("s0", player.health.getMax()); // 生命
		bundle.put("flag", "hpIcon"); // 生命图标
		
		sui.setup(bundle);
		
		getUi_stage().addActor(sui);
	}
	
	void trySetHeadValue() {
		TexStringActor head = sui.getObject("headValue", TexStringActor.class);
		// Skipped when the UI has no "headValue" object.
		if(head!=null) {
			head.setString(tower.es.info);
		}
	}

	@Override
	protected float dest_coin_x() {
		return sui.getCoinIcon().getX();
	}

	@Override
	protected float dest_coin_y() {
		return sui.getCoinIcon().getY();
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		if(InputUtils.isBackKeyOK()) {
		}
	}

	@Override
	public void dispose() {
		// The atlas loaded in initBg is unloaded before the base dispose runs.
		Utils.unload("bgTower.atlas");
		
		super.dispose();
	}
	
	
}

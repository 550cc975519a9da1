/*
 * A panel that drops into view from above, rests, lifts back out and then removes itself and
 * unloads its atlas. The constructor builds it and show() starts that motion; the atlas stays
 * loaded until dispose() runs.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.BaseGame;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.stickboy.Helper;

public class UnlockPanel extends Group implements Disposable{
	final String atlas="unlock.atlas";
	public UnlockPanel(){
		init();
	}
	void init(){
		TextureAtlas ta=Utils.load_get(atlas);
		TextureRegion border=ta.findRegion("unlockBoarder");
		MyNinePatch np=new MyNinePatch(border, 24,24,4,32);
		NinePatchActor panel=new NinePatchActor(np);
		panel.setSize(360, 120);
		np.setAnchor(.5f,0);
		addActor(panel);
		
		Helper.add(this, UI.makeSprite(ta, "unlockMessage"), 0,50);
	}
	public void show(){
		float x=400;
		setPosition(x, 480);
		
		// Starts at y=480, bounces down to 430 over 0.5s, waits 3s, then moves up by 70 to y=500.
		Action a=Actions.moveTo(x, 430,0.5f, Interpolation.bounce);
		Action b=Actions.moveBy(0, 70,0.5f, Interpolation.bounceIn);
		Action good=Actions.sequence(a,
				Actions.delay(3f),b,new Action(){
					@Override
					public boolean act(float delta){
						// The panel is taken off the stage before dispose() unloads the atlas, so
						// it is no longer drawn with the unloaded regions.
						remove();
						dispose();
						return true;
					}
				});
		addAction(good);
	}
	public void showDebug(){
		float x=400;
		setPosition(x, 420);
	}
	
	void playEndless(){
		BaseGame game=Utils.getBaseGame();
		EndlessLevelEntry2 le=new EndlessLevelEntry2(game);
		le.setup();
		game.setScreen(le);
		// Disposal waits for the first act of the new screen's stage, so the atlas is unloaded
		// only after that screen is running.
		le.getStage().addAction(new Action(){
			@Override
			public boolean act(float delta){
				dispose();
				return true;
			}
		});
	}

	@Override
	public void dispose(){
		Utils.unload(atlas);
	}
	
}

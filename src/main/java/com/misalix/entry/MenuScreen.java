/*
 * Shows a paged level-select grid and starts the chosen level. Each Page builds row*col numbered
 * buttons for one block of levels. The left and right arrows call move(), which slides in a new
 * Page and drops the old one. The field page always refers to the page currently in use. A button
 * click turns its page and slot into a global level number for Levels.makeScreen. The back key
 * returns to the main menu.
 */
package com.misalix.entry;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.GridHelper;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Levels;

public class MenuScreen extends BaseScreen{
	BitmapFont fnt;
	MyBaseButton left, right;
	/**
	 * Each page holds 3 x 5 = 15 buttons, so page p covers levels p*15+1 through p*15+15.
	 */
	final int row = 3, col = 5;
	final int MAX_PAGE = 5;
	TextureRegion region;
	/**
	 * The page in use; move() replaces it only after the slide has run.
	 */
	Page page;


	public MenuScreen(BaseGame game) {
		super(game);
		init();
	}

	private void init() {
		fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
		TextureAtlas ta = Utils.load_get("ui.atlas");
		region = ta.findRegion("cell0");
		TextureRegion background = ta.findRegion("beijing");
		ScalableAnchorActor s = new ScalableAnchorActor(background);
		s.setAnchor(0, 0);
		stage.addActor(s);

		page = new Page(0);
		stage.addActor(page);

		left = new MySimpleButton(ta.findRegion("xiangzuo")) {

			@Override
			public void onClick() {
				move(true);
			}
		};
		right = new MySimpleButton(ta.findRegion("xiangyou")) {

			@Override
			public void onClick() {
				move(false);
			}
		};
		int yy = 70;
		int x1 = 320, x2 = 480;
		left.setPosition(x1, yy);
		right.setPosition(x2, yy);
		stage.addActor(left);
		stage.addActor(right);
		update_direction_visible();
	}

	void update_direction_visible() {
	}

	/**
	 * Slides to the previous page (d_left) or the next one, and does nothing at either end of the
	 * page range.
	 */
	void move(boolean d_left) {
		int p = page.page;
		// pages are numbered 0 .. MAX_PAGE - 1
		if(p == 0 && d_left || p == MAX_PAGE - 1 && !d_left)
			return;
		final int i_page;
		if(d_left) {
			i_page = page.page-1;
		}
		else {
			i_page = page.page+1;
		}
		// For d_left, mvx is -800: the new page starts at x = 800, both pages shift by -800, and
		// the new one ends at 0 while the old one ends at -800.
		int mvx = d_left? -800: 800, mvy = 0;
		float duration = 0.1f;
		int start_x = -mvx, start_y = -mvy;
		final Page new_page = new Page(i_page);
		new_page.setPosition(start_x, start_y);
		// Inserting the new page right after the old one keeps it below the arrow buttons, which
		// were added to the stage later and so draw on top.
		stage.getRoot().addActorAfter(page, new_page);

		// Touch is off on both pages and both arrows during the slide, so a second click cannot
		// start another move from a page that is leaving.
		page.setTouchable(Touchable.disabled);
		new_page.setTouchable(Touchable.disabled);
		left.setTouchable(Touchable.disabled);
		right.setTouchable(Touchable.disabled);

		Action move = Actions.moveBy(mvx, mvy, duration, Interpolation.elasticOut);
		Action alpha = Actions.alpha(0.5f, duration);
		// The old page moves, then fades to half alpha, then removes itself, which takes 0.2 s in
		// all.
		Action seq = Actions.sequence(move, alpha, Actions.removeActor());
		page.addAction(seq);
		
		move = Actions.moveBy(mvx, mvy, duration, Interpolation.elasticOut);
		new_page.addAction(move);

		// The extra 0.05 s lets the 0.1 s slide finish before page is swapped and input comes
		// back. The old page may still be fading then, but it stays untouchable until it is
		// removed.
		stage.addAction(Actions.delay(duration+0.05f, Actions.run(new Runnable(){

			@Override
			public void run() {
				page = new_page;
				page.setTouchable(Touchable.enabled);
				left.setTouchable(Touchable.enabled);
				right.setTouchable(Touchable.enabled);
				update_direction_visible();
			}
			
		})));
	}

	class Page extends Group{
		MyBaseButton[] btns = new MyBaseButton[row*col];
		FontActor labels[] = new FontActor[row*col];
		int page;

		Page(int page) {
			this.page = page;
			init();
			layout();
		}

		MyBaseButton at(int i) {
			return btns[i];
		}

		MyBaseButton at(int r, int c) {
			return btns[r * col + c];
		}

		void click(int i) {
			// Slot i on page p maps to level p*15 + i + 1; for example, page 2, slot 4 gives 35.
			int glv = page * (row * col) + i + 1;
			onclick(glv);
		}


		void init() {
			int glv = page * (row * col) + 1;
			for (int i = 0; i < btns.length; i++) {
				final int ii = i;
				btns[i] = new MySimpleButton(region) {
					@Override
					public void onClick() {
						click(ii);
					}
				};
				// Labels count up from the page's first level, matching the numbers that click()
				// computes.
				labels[i] = new FontActor(fnt, "" + (glv++)) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						// Each draw snaps the label to its button's current position, so the
						// number follows the button.
						setPosition(btns[ii].getX(), btns[ii].getY());
						super.draw(batch, parentAlpha);
					}
				};
				// Labels ignore touch, so a tap on the number reaches the button underneath.
				labels[i].setTouchable(Touchable.disabled);
				labels[i].setColor(Color.RED);
			}
		}

		void layout() {
			GridHelper g = new GridHelper(100, 120, 600, 340);
			g.setSize(row, col);
			for (int i = 0, l = btns.length; i < l; i++) {
				// Slot i goes to column i % col and row i / col, the same order that at(r, c)
				// uses; for example, slot 7 is row 1, column 2.
				float x = g.xAt(i % col);
				float y = g.yAt(i / col);
				btns[i].setPosition(x, y);
				labels[i].setPosition(x, y);
			}
			// Buttons are added before labels so that the labels draw on top.
			for (Actor b : btns) {
				addActor(b);
			}
			for (Actor l : labels) {
				addActor(l);
			}
		}
	}
	void onclick(int glv){

		BaseScreen screen = Levels.makeScreen(glv).setup(glv);
		// If the built screen is null, the menu stays as it is.
		if(screen != null){
			game.setScreen(screen);
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		if(InputUtils.isBackKeyOK()){
			game.setScreen(new MainMenuScreen(game));
		}
	}
}

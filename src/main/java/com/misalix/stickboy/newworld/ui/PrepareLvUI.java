/*
 * Builds a pre-level panel where the player picks up to three buffs, then starts that level's
 * screen with them. setup must run first: it loads the shop and ui atlases and builds the title,
 * the play and close buttons, and six PropActor buttons, one per entry of index_to_buf_id, each
 * showing its stored count from Settings. Clicks go through on_click to click_prop, which moves a
 * prop between the active, selected and inactive states and keeps selected_props in click order.
 * on_fight hands that list to the new screen.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.Assets;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class PrepareLvUI extends UIEffect {
	/**
	 * Button tags for play and close. The buff buttons use 10 to 15, so the two ranges never
	 * collide in on_click.
	 */
	private static final int BTN_PLAY = 1;
	private static final int BTN_X = 2;

	/**
	 * Tag of the first buff button; a tag minus this value is the index into props and
	 * index_to_buf_id, e.g. TAG_BTN_3 (13) is index 3, which is Const.BUF_ID_PORTAL.
	 */
	public static final int TAG_BTN_0 = 10;
	public static final int TAG_BTN_1 = 11;
	public static final int TAG_BTN_2 = 12;
	public static final int TAG_BTN_3 = 13;
	public static final int TAG_BTN_4 = 14;
	public static final int TAG_BTN_5 = 15;

	/**
	 * Drawing and click state of a PropActor: an active prop can be selected, an inactive one only
	 * shows a message, and a selected one draws a check and can be unselected.
	 */
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_INACTIVE = 2;
	private static final int STATE_SELECTED = 3;
	
	TextureRegion check;
	TextureRegion mask;
	/**
	 * Props chosen for the level, in click order; click_prop keeps this at most
	 * MAX_PROP_AVAILABLE_SLOT long.
	 */
	Array<PropActor> selected_props = new Array<PropActor>();
	Array<PropActor> available_props = new Array<PropActor>();
	/**
	 * Buff ids usable in the current level; cache_available_props fills it and setup reads it once
	 * to mark each prop active or inactive.
	 */
	Set<Integer> available_buf_ids = new HashSet<Integer>();
	static final char[] key_ = {'A', 'B', 'C', 'D', 'E', 'F'};
	
	/**
	 * Gives a key letter's position in key_, e.g. 'C' gives 2; any other char throws
	 * IllegalArgumentException.
	 */
	private static int buf_char_to_index(char ch) {
		int n = key_.length;
		for (int i=0; i<n; ++i) {
			if (key_[i] == ch) {
				return i;
			}
		}
		throw new IllegalArgumentException("invalid buf char = " + ch);
	}

	/**
	 * Index-to-buff-id table; its order fixes both the button layout and the tag-to-id mapping
	 * used by PropActor.id.
	 */
	static final int[] index_to_buf_id = {Const.BUF_ID_SHIELD, Const.BUF_ID_BOMB, Const.BUF_ID_ICE, Const.BUF_ID_PORTAL, Const.BUF_ID_HEAL, Const.BUF_ID_STIMULANT};
	/**
	 * Reverse of index_to_buf_id by linear search; an id not in the table throws.
	 */
	private static int buf_id_to_index(int id) {
		int n = index_to_buf_id.length;
		for (int i=0; i<n; ++i) {
			if (index_to_buf_id[i] == id) {
				return i;
			}
		}
		throw new IllegalArgumentException("invalid buf id = " + id);
	}
	
	/**
	 * A buff button that draws its own icon, state overlay and count badge.
	 */
	class PropActor extends MyBaseButton {
		int number;
		int state = STATE_ACTIVE;
		final int tag;
		final com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
		
		public PropActor(int tag ) {
			this.tag = tag;
		}
		
		int id() {
			return index_to_buf_id[tag - TAG_BTN_0];
		}

		/**
		 * Stores the count and rewrites it into the reused builder sb, so each frame draws the
		 * text without building a new string.
		 */
		public PropActor setNumber(int number) {
			this.number = number;
			sb.setLength(0);
			sb.append(number);
			return this;
		}
		
		private PropActor setState(int state) {
			this.state = state;
			return this;
		}
		
		void changeState(int state) {
			this.state = state;
		}
		
		@Override
		public void drawMe(Batch batch, float parentAlpha) {
			// Nothing is drawn until a texture region has been set.
			if (region != null) {
				float xx = getX();
				float yy = getY();
				// Icon at 70% size, then the inactive mask or the selection check centered on top
				// of it.
				drawRegion(batch, region, xx, yy, 0.7f);
				if (state == STATE_INACTIVE) {
					float mScale = 0.8538511f;
					drawRegion(batch, mask, xx, yy, mScale);
				} else if (state == STATE_SELECTED){
					drawRegion(batch, check, xx, yy, 0.9f);
				}

				// The count badge sits 40 right of and 30 below the icon center. tsa is shared by
				// all props, so its string and position must be set right before each draw.
				float x = xx + value_off_x;
				float y = yy + value_off_y;
				drawRegion(batch, valueBG, x, y);
				tsa.setString(sb);
				tsa.setPosition(x, y);
				tsa.draw(batch, parentAlpha);
			}
		}
		
	}
	
	private static final int yOff = 0;
	private static final int value_off_x = 40;
	private static final int value_off_y = -30 + yOff;
	
	PropActor[] props;
	
	TextureRegion valueBG;
	TexStringActor tsa;
	TextureString ts;
	Settings settings;
	
	/**
	 * Must run before the panel is shown; it stores glv, reads the counts from the current
	 * Settings, and ends by starting scale_in(0.2f).
	 */
	PrepareLvUI setup(int glv) {
		this.glv = glv;
		settings = PlatformDC.get().getSettings();
		
		TextureAtlas shop = Utils.load_get("shop.atlas");
		
		TextureRegion region = shop.findRegion("maskPlane");
		// Keeps a 1x1 pixel sub-region at offset (1,1) of maskPlane, which makeMask uses for the
		// backdrop.
		region = new TextureRegion(region, 1, 1, 1, 1);
		ScalableAnchorActor maskbg = makeMask(region);
		add(maskbg, 400, 240);
		add(makeSprite(shop, "uiBg2"), 400, 240);
		
		valueBG = shop.findRegion("bufValueBg");
		
		TextureAtlas ui = Utils.load_get("ui.atlas");
		float yTitle = 366 + yOff;
		// Endless levels show a text title. Other levels pair a LEVEL sprite anchored at its left
		// with the level digits anchored at their right.
		if (Levels.isEndlessLv(glv)) {
			BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
			FontActor title = new FontActor(fnt, "ENDLESS");
			title.setColor(Const.color0);
			add(title, 400, yTitle);
		} else {
			ScalableAnchorActor LEVEL = makeSprite(ui, "LEVEL");
			LEVEL.setAnchorX(0);
			TextureString ts = new TextureString();
			ts.addDigits(ui, "L");
			TexStringActor lv = new TexStringActor(ts, ""+glv);
			lv.setAnchorX(1);
			// halfW is the two widths plus a 20 pixel gap, passed to addRowCenter to place both
			// items at y 366.
			float halfW = LEVEL.getWidth() + lv.getWidth() + 20;
			addRowCenter(400, halfW, yTitle, LEVEL, lv);
		}
		add(makeSprite(ui, "line"), 400, 346 + yOff);
		add(makeButton1(MyScaleButton.class, ui, "play", BTN_PLAY), 400, 120);
		add(makeButton1(MyScaleButton.class, ui, "btnX", BTN_X), Const.BTN_X_X, Const.BTN_X_Y);
		
		mask = ui.findRegion("bufMask");
		check = ui.findRegion("check");
		
		// A single tsa draws the count badges of all six props.
		ts = new TextureString();
		ts.addDigits(shop, "b");
		tsa = new TexStringActor(ts);
		
		// One button per entry of index_to_buf_id. Its icon region is "icon" plus the buff's name,
		// and its tag is TAG_BTN_0 plus its index.
		props = new PropActor[6];
		for (int i=0; i<props.length; ++i) {
			props[i] = new PropActor(TAG_BTN_0 + i);
			int id = index_to_buf_id[i];
			String name = Const.buf_id_to_name(id);
			props[i].setNumber(settings.getBufNumber(id));
			props[i].setTextureRegion(shop.findRegion("icon" + name));
			props[i].setClicker(getClicker(), TAG_BTN_0 + i);
		}
		
		{
			// A prop starts active only if its id is in available_buf_ids; otherwise it starts
			// inactive.
			cache_available_props(glv);
			for (PropActor prop : props) {
				prop.setState(available_buf_ids.contains(prop.id())? STATE_ACTIVE : STATE_INACTIVE);
			}
		}
		
		// Two rows of three, at y 290 and y 200, with props 0 to 2 above props 3 to 5.
		addRowCenter(400, 130, 290 + yOff, props[0], props[1], props[2]);
		addRowCenter(400, 130, 200 + yOff, props[3], props[4], props[5]);
		
		scale_in(0.2f);
		return this;
	}
	
	void cache_available_props(int glv) {
	}
	
	/**
	 * Draws the region centered at (x, y), scaled and rotated about its center; e.g. a 100x60
	 * region at (400, 240) starts at (350, 210) with origin (50, 30).
	 */
	static void drawRegion(Batch batch, TextureRegion region, float x, float y, float scale, float rot) {
		float w = region.getRegionWidth();
		float h = region.getRegionHeight();
		float w2 = w/2;
		float h2 = h/2;
		batch.draw(region, x - w2, y - h2, w2, h2, w, h, scale, scale, rot);
	}
	
	static void drawRegion(Batch batch, TextureRegion region, float x, float y, float scale) {
		drawRegion(batch, region, x, y, scale, 0);
	}

	static void drawRegion(Batch batch, TextureRegion region, float x, float y) {
		drawRegion(batch, region, x, y, 1);
	}
	
	/**
	 * Draws the props in four passes: icons, state overlays, badge backgrounds, then counts. Each
	 * layer therefore covers the one before it across all six props.
	 */
	void drawBufs(SpriteBatch batch) {
		for (PropActor prop : props) {
			drawRegion(batch, prop.getTextureRegion(), prop.getX(), prop.getY(), 0.65f);
		}

		for (PropActor prop : props) {
			if (prop.state == STATE_INACTIVE) {
				drawRegion(batch, mask, prop.getX(), prop.getY(), 0.78f);
			} else if (prop.state == STATE_SELECTED) {
				drawRegion(batch, check, prop.getX(), prop.getY(), 0.9f);
			}
		}
		
		for (PropActor prop : props) {
			drawRegion(batch, valueBG, prop.getX() + value_off_x, prop.getY() + value_off_y);
		}
		
		for (PropActor prop : props) {
			tsa.setString(prop.sb);
			tsa.setPosition(prop.getX() + value_off_x, prop.getY() + value_off_y);
			tsa.draw(batch, 1);
		}
	}
	
	@Override
	protected void on_click(MyBaseButton button, int tag) {
		switch (tag) {
		case BTN_PLAY:
			on_fight();
			break;
		case BTN_X:
			close();
			break;
		case TAG_BTN_0:
		case TAG_BTN_1:
		case TAG_BTN_2:
		case TAG_BTN_3:
		case TAG_BTN_4:
		case TAG_BTN_5:
			click_prop(props[tag - TAG_BTN_0]);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a short red message at (x, y), drawn at half scale, using the float_up effect.
	 */
	void floatupMessage(float x, float y, CharSequence message) {
		String fnt = "font/font.fnt";
		Actor act = EffectUtils.float_up(fnt, message, 40, 1.2f);
		add(act, x, y);
		act.setScale(0.5f);
		act.setColor(Color.RED);
	}
	
	/**
	 * An inactive prop only gets a message; a selected one is unselected; an active one is
	 * selected only while a slot is free. With three already selected, tt is 4, which is over the
	 * limit of 3, so the click shows "reach the max slots".
	 */
	void click_prop(PropActor actor) {
		if (actor.state == STATE_INACTIVE) {
			floatupMessage(actor.getX(), actor.getY(), "not available in this mode");
		} else if (actor.state == STATE_SELECTED) {
			actor.state = STATE_ACTIVE;
			selected_props.removeValue(actor, true);
			S.play(Assets.S_BUTTON);
		} else {
			int tt = selected_props.size + 1;
			if (tt > MAX_PROP_AVAILABLE_SLOT) {
				floatupMessage(actor.getX(), actor.getY(), "reach the max slots");
			} else {
				actor.state = STATE_SELECTED;
				selected_props.add(actor);
				S.play(Assets.S_BUTTON);
			}
		}
	}
	
	private static final int MAX_PROP_AVAILABLE_SLOT = 3;

	/**
	 * Prints the selection, then builds the level screen, adds each selected buff id in selection
	 * order before ss.setup(glv), and switches to that screen.
	 */
	void on_fight() {
		int glv = glv();
		System.out.printf("start glv=%d, selected props number = %d\n", glv, selected_props.size);
		for (PropActor prop : selected_props) {
			System.out.printf("\tid= %d, number=%d, state=%d\n", prop.id(), prop.number, prop.state);
		}
		
		CommonScreen ss = Levels.makeScreen(glv);
		for (PropActor prop : selected_props) {
			ss.addBuf(prop.id());
		}
		
		ss.setup(glv);
		
		BaseGame game = Utils.getBaseGame();
		game.setScreen(ss);
		S.play(Assets.S_FIGHTBUTTON);
		
		// Sends level_start every time, and level_first_play only when testAndSetFirstPlay returns
		// true for this level.
		FlurryMessage message = FlurryMessage.level("level_start", glv);
		PlatformUtils.flurry(message);
		
		if (settings.testAndSetFirstPlay(glv)) {
			message = FlurryMessage.level("level_first_play", glv);
			PlatformUtils.flurry(message);
		}
	}
	
	void close() {
		scale_out(0.2f);
		S.play(Assets.S_BUTTON);
	}
}

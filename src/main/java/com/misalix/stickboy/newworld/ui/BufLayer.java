/*
 * A scene2d group of buff buttons. It lays them out in a row or column, advances their cooldowns
 * each act unless paused, and after drawing the buttons it overlays dark cooldown sectors and
 * count badges. Its touchable state decides whether a click on a button can use a buff, because
 * BufObject.take checks the parent group. The badge background and digit glyphs come from the
 * "sceneui.atlas" atlas and are shared by every entry.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

public class BufLayer extends Group {
	/**
	 * One static renderer serves every instance of this layer.
	 */
	private static final ShapeRenderer renderer = new ShapeRenderer();
	
	Array<BufObject> bufObjects = new Array<BufObject>(3);
	Settings settings;
	boolean pause;
	
	TextureRegion valueBg;
	TextureString digits;
	
	public BufLayer() {
		setTransform(false);
		settings = PlatformDC.get().getSettings();
		
		TextureAtlas ta = Utils.load_get("sceneui.atlas");
		valueBg = ta.findRegion("box1");
		digits = new TextureString();
		// Every BufObject's count label is built on this glyph set in setup.
		digits.addDigits(ta, "b");
	}
	
	public BufLayer addBufObject(int id, float coolingTime) {
		BufObject object = new BufObject(id);
		addBufObject(object.setup(coolingTime, digits));
		return this;
	}
	
	/**
	 * Only the button becomes a child, so it is drawn and hit-tested by the Group; the count label
	 * is drawn by hand in drawMask.
	 */
	void addBufObject(BufObject buf) {
		bufObjects.add(buf);
		addActor(buf.button);
	}
	
	public void updateBufNumber() {
		for(BufObject obj : bufObjects) {
			obj.updateBufNumber(settings);
		}
	}
	
	public int getBufNumber() {
		return bufObjects.size;
	}
	
	/**
	 * Spreads the buttons evenly from x1 to x2 inclusive: x1=0, x2=100 and three buttons give x =
	 * 0, 50, 100. A single button sits at the midpoint.
	 */
	public void setRow(float x1, float x2, float y) {
		final int n = bufObjects.size;
		if(n == 0) return;
		if(n == 1) bufObjects.get(0).setPos((x1 + x2) / 2, y);
		else {
			float dx = (x2 -x1) / (n-1);
			float x = x1;
			for(int i = 0; i < n; ++i) {
				bufObjects.get(i).setPos(x, y);
				x += dx;
			}
		}
	}

	public void setRow2(float x1, float dx, float y) {
		for(int i = 0; i < bufObjects.size; ++i) {
			bufObjects.get(i).setPos(x1, y);
			x1 += dx;
		}
	}

	/**
	 * Centers the row on centerX. For three buttons with dx=10 and centerX=50 the start is 40,
	 * giving 40, 50, 60. For two buttons the start is 50 - 0.5*10 = 45, giving 45, 55.
	 */
	public void setRowCenter(float centerX, float dx, float y) {
		int n = bufObjects.size;
		if(n == 0) return;
		float x;
		if((n&1) != 0) {
			// odd n
			x = centerX - (n / 2)*dx; 
		} else {
			// even n
			x = centerX - (n/2 - 0.5f) * dx;
		}
		setRow2(x, dx, y);
	}
	
	/**
	 * Vertical version of setRow: y1=0, y2=60 and three buttons give y = 0, 30, 60.
	 */
	public void setCol(float x, float y1, float y2) {
		final int n = bufObjects.size;
		if(n == 0) return;
		if(n == 1) bufObjects.get(0).setPos(x, (y1 + y2) / 2);
		else {
			float dy = (y2 - y1) / (n - 1);
			float y = y1;
			for(int i = 0; i < n; ++i) {
				bufObjects.get(i).setPos(x, y);
				y += dy;
			}
		}
	}
	
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	
	public boolean isPause() {
		return pause;
	}
	
	
	public boolean isEnable() {
		return getTouchable() == Touchable.enabled;
	}

	/**
	 * enable = true, allow bufObjects to be clicked.
	 * @param enable
	 */
	public void setEnable(boolean enable) {
		setTouchable(enable ? Touchable.enabled : Touchable.disabled);
		System.out.println("enable buf layer = " + enable);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Pausing freezes only the cooldown timers; the masks are still drawn at their frozen
		// state.
		if(!pause)
			for(BufObject object : bufObjects)
				object.update(delta);
	}
	
	/**
	 * The sprite batch has to be ended before the ShapeRenderer draws and begun again afterwards.
	 * Blending is turned on so that the 0.6-alpha black darkens the buttons instead of hiding
	 * them.
	 */
	private void drawMask(Batch batch) {
		batch.end();
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		renderer.setColor(0, 0, 0, 0.6f);
		for(BufObject buf : bufObjects) {
			buf.drawFilled(renderer);
		}
		renderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
		batch.begin();
		
		// Resets any batch tint so the badges draw in their own colors.
		batch.setColor(Color.WHITE);
		for(BufObject buf : bufObjects) {
			buf.drawNumber(batch, valueBg);
		}
	}
	
	private void available(Batch batch) {
		
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Children are drawn first so that the masks and badges land on top of the buttons.
		super.draw(batch, parentAlpha);
		drawMask(batch);
	}
}

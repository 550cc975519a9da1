/*
 * Detects the moment the back key goes down, polled once per frame rather than handled as an
 * event. The one static flag is shared by every caller.
 */
package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class InputUtils {
	static boolean backDown;

	/**
	 * True once per press of Android's back key (ESCAPE on the desktop). Later calls return false
	 * until the key is released and pressed again, so the first caller in a frame consumes it.
	 */
	public static boolean isBackKeyOK() {
		boolean down = Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE);
		boolean ok = down && !backDown;
		backDown = down;
		return ok;
	}
}

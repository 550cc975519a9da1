/*
 * Shows a number as a texture string, with a DigitNumber holding the value. setValue and setStr
 * only set its destination; each act lets it update, and the text is re-rendered into a reused
 * StringBuilder only when update reports a change.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.common.TextureString;
import com.misalix.common.actor.TexStringActor;

/**
 * Displays a single number whose value is tracked by a DigitNumber.
 */
public class SingleTextureNumber extends TexStringActor {
	final StringBuilder sb = new StringBuilder();
	DigitNumber dn;

	public SingleTextureNumber(TextureString strMap, long init_value, int fraction_n) {
		super(strMap);
		dn = new DigitNumber(init_value, fraction_n);
		super.setString(getText());
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (dn.update(delta)) {
			super.setString(getText());
		}
	}

	public StringBuilder getText() {
		return dn.current_str(sb);
	}

	public DigitNumber getDigitNumber() {
		return dn;
	}

	public void setStr(CharSequence str) {
		// Long.valueOf throws NumberFormatException on text that is not a whole number.
		long value = Long.valueOf(str.toString());
		setValue(value);
	}

	SingleTextureNumber setValue(long value) {
		dn.set_dest_value(value);
		return this;
	}

}

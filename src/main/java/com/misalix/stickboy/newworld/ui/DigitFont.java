/*
 * Text actor that shows a thousands-separated number and animates it toward new values. setStr
 * parses text as a long and makes it DigitNumber's target. act refreshes the label only while
 * DigitNumber reports it is moving.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.actor.FontActor;

public class DigitFont extends FontActor {
    StringBuilder sb = new StringBuilder();
    DigitNumber dn;

    public DigitFont(BitmapFont fnt, long init_value, int fraction_n) {
        super(fnt);
        dn = new DigitNumber(init_value, fraction_n);
        super.setStr(getText());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (dn.update(delta)) {
            super.setStr(getText());
        }
    }

    public StringBuilder getText() { return dn.current_str(sb);
    }

    //for act(float) change font string
    @Override
    public void setStr(CharSequence str) {
        // Text that is not a plain long, for example "1,000", makes Long.valueOf throw
        // NumberFormatException.
        long value = Long.valueOf(str.toString());
        setValue(value);
    }

    DigitFont setValue(long value) {
        dn.set_dest_value(value);
        return this;
    }
}

/*
 * Builds an enemy counter at y 440 inside a given group and returns its text actor for the caller
 * to fill.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.TextureString;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.stickboy.Helper;

public class UiUtils {
    static TexStringActor enemy(Group g, TextureAtlas ta, float x, float w) {
        // bg: set anchor x to 0
        Xpatch valueBg = Xpatch.create(ta.findRegion("valueBg"), 14, 14);
        XpatchActor actor = new XpatchActor(valueBg);
        actor.setWidth(w);
        // The stretchable background is left-anchored at x and spans w; the head icon sits at the
        // same x.
        actor.setAnchorX(0);
        Helper.add(g, actor, x, 440f);

        // enemy icon
        Helper.add(g, UI.makeSprite(ta, "headIcon"), x, 440f);
        // text
        TextureString ts = new TextureString();
        ts.addDigits(ta, "xx");
        ts.add('/', ta.findRegion("slash"));
        TexStringActor tsa = new TexStringActor(ts);
        // The right-anchored text grows leftward from 10 units inside the background's right end:
        // x 20 and w 120 put its right edge at 130.
        tsa.setAnchorX(1);// from right to left
        float xx = x + w - 10;
        Helper.add(g, tsa, xx, 440f);
        return tsa;
    }
}

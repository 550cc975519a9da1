/*
 * Builds a full-screen guide overlay. setup adds the hint for the level's type, a start prompt and
 * an 800x480 button, and registers the layer for the back key. A tap and the back key both end in
 * dismiss, which unregisters the back handler, removes the layer and asks the screen to add its
 * warning layer.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.BaseScreen;
import com.misalix.common.actor.FontActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.ui.GuideLayer;

/**
 * "How to play" page shown on the first level of each type. It covers the screen and swallows input;
 * a tap or the back key dismisses it, and the level then goes on through the warning layer, which
 * starts the game.
 */
public class TutorialLayer extends GuideLayer implements BackKeyObject.BackKeyOp {
    /**
     * One hint per level type, indexed by Levels.TOWER .. Levels.BOX.
     */
    private static final String[] hints = {
            "TOUCH TO AIM, HOLD TO KEEP FIRING",
            "TOUCH AND RELEASE TO FIRE",
            "TAP LEFT OR RIGHT TO FIGHT THAT SIDE",
            "MOVE THE SHIP AND DROP DEPTH CHARGES",
            "HOLD THE BUTTON TO MOVE, DRAG ON THE LEFT TO FIRE",
            "USE THE JOYSTICK TO MOVE AND HIT",
    };
    final CommonScreen screen;

    /**
     * The screen is not current yet while the level is set up, so it is kept here.
     */
    public TutorialLayer(CommonScreen screen) {
        this.screen = screen;
    }

    public TutorialLayer setup(int glv) {
        prepare();
        // Loads the font on demand and blocks until it is ready, so the first setup may stall a
        // frame.
        BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
        // Levels.type(glv) must fall within the six hints; any other value throws
        // ArrayIndexOutOfBoundsException.
        Helper.add(this, new FontActor(fnt, hints[Levels.type(glv)]), 400, 330);
        Helper.add(this, new FontActor(fnt, "TAP TO START"), 400, 90);
        MySimpleButton tap = new MySimpleButton(null) {
            @Override
            public void onClick() {
                dismiss();
            }
        };
        // Anchored at the bottom-left corner and sized to the 800x480 layout, so a tap anywhere on
        // the layer reaches it.
        tap.setAnchor(0, 0);
        tap.setSize(800, 480);
        addActor(tap);
        hintTapPoint(400, 200);
        // Registered on the screen kept in the constructor and removed again in dismiss, so the
        // back key reaches this layer only while it is shown.
        BackKeyObject.push(screen, this);
        return this;
    }

    void dismiss() {
        // Unregistered first, so the back key no longer reaches a layer that has been removed.
        BackKeyObject.pop(screen, this);
        remove();
        // Continues the level start once the layer is gone.
        screen.tryAddWarningLayer();
    }

    @Override
    public void onBack(BaseScreen bs) {
        dismiss();
    }
}

/*
 * Builds a tutorial overlay from two actors: a tinted mask that covers an 800x480 area, and a
 * finger actor driven by a Spine skeleton. The constructor loads the atlas and calls setup, which
 * must run before any other method because every finger method shares the single
 * skeletonComponent. prepare resets the layer so it holds only the mask, and can fade the mask in.
 * hintTapPoint, circle and holdFinger switch the finger's looping animation, and clearFinger
 * detaches it. The static clone helpers build new sprites, buttons or texture-string actors that
 * copy another actor's region and transform.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.SpineData;

public class GuideLayer extends LayerGroup implements Disposable {

    ScalableAnchorActor mask;
    SpineData finger_spine_data;
    ComponentActor finger;
    SkeletonData skeletonData;
    SkeletonComponent skeletonComponent;

    public GuideLayer() {
        TextureAtlas ta = Utils.load_get("guide.atlas");
        setup(ta);
    }

    void setup(TextureAtlas ta) {
        TextureRegion region = ta.findRegion("maskPlane");
        // Takes the single texel at offset (1,1) inside "maskPlane". setSize below stretches it
        // across the whole 800x480 area, so the mask's look comes from that texel tinted by
        // Const.mask_color.
        TextureRegion region1 = new TextureRegion(region, 1, 1, 1, 1);
        mask = new ScalableAnchorActor(region1);
        // Touchable with anchor (0,0) and full layer size, so touches that land anywhere on the
        // mask hit it instead of the actors beneath.
        mask.setTouchable(Touchable.enabled); // as stoper
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);
        mask.setColor(Const.mask_color);

        finger_spine_data = PlatformDC.get().csv().getSpineData("finger");
        skeletonData = PlatformDC.get().getSkeletonData(finger_spine_data, true);

        skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());


        finger = new ComponentActor();
        finger.addComponent(skeletonComponent);
        // Starts the finger in its setup pose, since no animation has been set on it yet.
        skeletonComponent.getSkeleton().setToSetupPose();
    }

    public ScalableAnchorActor getMask() {
        return mask;
    }

    public void prepare() {
        // Empties the layer, which also drops the finger if it was attached, then puts the mask
        // back as the only child.
        clear();
        addActor(mask);
    }

    public void prepare(float dt) {
        prepare();
        // Keeps the mask's configured alpha as the fade target, zeroes it, and animates back to it
        // over dt seconds.
        Color c = mask.getColor();
        float alpha = c.a;
        mask.setColor(c.r, c.g, c.b, 0);
        mask.addAction(Actions.alpha(alpha, dt));
    }

    public ComponentActor getFinger() {
        return finger;
    }

    public void circle() {
        String animation = finger_spine_data.s("circle");
        skeletonComponent.getAnimationState().setAnimation(0, animation, true);
        // Resets slot attachments and colours that the previous animation may have left, so the
        // new loop starts from a clean slot state.
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    public void holdFinger() {
        String animation = finger_spine_data.s("hold");
        skeletonComponent.getAnimationState().setAnimation(0, animation, true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    /**
     * Attaches the finger at (x,y) and loops the "tap" animation. Returns that animation's length
     * in seconds so the caller can time its next step. The animation name from the spine data must
     * exist in the skeleton, because findAnimation returns null for an unknown name.
     */
    public float hintTapPoint(float x, float y) {
        addActor(finger);
        finger.setPosition(x, y);
        String animation;
        animation = finger_spine_data.s("tap");
        skeletonComponent.getAnimationState().setAnimation(0, animation, true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        return skeletonComponent.getSkeleton().getData().findAnimation(animation).getDuration();
    }

    public Action tapAction(float dt) {
        // Runs the tap animation once, without looping, and returns true, so this action finishes
        // on its first frame. The delay that follows holds the sequence open for dt seconds.
        Action tap = new Action() {
            @Override
            public boolean act(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, finger_spine_data.s("tap"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return true;
            }
        };
        Action delay = Actions.delay(dt);
        return Actions.sequence(tap, delay);
    }

    public void setSlideFinger()
    {
        // Returns the skeleton to its setup pose and clears every track, so no animation drives
        // the finger afterwards.
        skeletonComponent.getSkeleton().setToSetupPose();
        skeletonComponent.getAnimationState().clearTracks();
    }

    public void slideFinger(float startX, float startY, float endX, float endY,
                            float duration, float delay) {


    }

    public void clearFinger() {
        // Only acts while the finger is attached. The null check covers calls made after dispose
        // has set finger to null.
        if (finger!=null && finger.getParent()!=null) {
            finger.remove();
            skeletonComponent.getSkeleton().setToSetupPose();
        }
    }

    @Override
    public void dispose() {
        finger = null;
        // Unloads the atlas that the finger's spine data names.
        Utils.unload(finger_spine_data.spineAtlas());
    }

    public static ScalableAnchorActor cloneActor(ScalableAnchorActor from) {
        // The clone shares the source's texture region rather than copying it.
        ScalableAnchorActor to = new ScalableAnchorActor(from.getTextureRegion());
        copyActor(from, to);
        return to;
    }

    public static MyBaseButton cloneButton(MyBaseButton button) {
        MyBaseButton out = null;
        // Only MySimpleButton and MyScaleButton are handled; any other subclass gives null. The
        // sound ID and transform are copied only when a clone was made.
        if (button instanceof MySimpleButton) {
            out = new MySimpleButton(button.getTextureRegion());
        } else if (button instanceof MyScaleButton) {
            MyScaleButton bb = (MyScaleButton)button;
            MyScaleButton b = new MyScaleButton(button.getTextureRegion());
            b.setScaleFactor(bb.getScaleFactor());
            out = b;
        }
        if (out!=null) {
            out.setSoundID(button.getSoundID());
            copyActor(button, out);
        }
        return out;
    }

    static void copyActor(AnchorActor from, AnchorActor to) {
        // Copies position, size, anchor, origin, scale and rotation only. Colour, name,
        // touchability and listeners are not copied.
        to.setPosition(from.getX(), from.getY());
        to.setSize(from.getWidth(), from.getHeight());
        to.setAnchor(from.getAnchorX(), from.getAnchorY());
        to.setOrigin(from.getOriginX(), from.getOriginY());
        to.setPosition(from.getX(), from.getY());
        to.setScale(from.getScaleX(), from.getScaleY());
        to.setRotation(from.getRotation());
    }

    public static TexStringActor cloneActor(TexStringActor from) {
        // The clone uses the same glyph map and string as the source.
        TexStringActor to = new TexStringActor(from.getMap(), from.getString());
        copyActor(from, to);
        return to;
    }
}

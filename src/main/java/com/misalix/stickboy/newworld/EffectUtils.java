/*
 * Creates short-lived visual effects. Spine effects play once on pooled ComponentActors, which are
 * destroyed, detached and returned to the pool when the animation completes. Text and image
 * effects rise and fade at the same time, then remove themselves. Each method returns the actor
 * without adding it anywhere, so the caller must add it to a group or stage.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class EffectUtils {


    public static ComponentActor play(String spine_key, String animation_key) {
        // Looks up the Spine entry by key in the CSV data, then delegates to the SpineData
        // overload.
        SpineData spineData = PlatformDC.get().csv().getSpineData(spine_key);
        return play(spineData, animation_key);
    }

    public static ComponentActor play(SpineData spineData, String animation) {
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        // The skeleton draws with the platform's shared polygon sprite batch.
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        // The actor comes from the pool, so it may have been used by an earlier effect.
        final ComponentActor ca = Objects.getCA();
        ca.addComponent(skeletonComponent);
        // Resets the skeleton to its setup pose so the animation starts from rest positions.
        skeletonComponent.getSkeleton().setToSetupPose();
        final AnimationState state = skeletonComponent.getAnimationState();
        // Plays on track 0 without looping, so complete fires once. The animation name is first
        // mapped through spineData.s.
        state.setAnimation(0, spineData.s(animation), false);
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                // The actor is destroyed and taken off its parent before it goes back to the pool,
                // so a pooled actor is never still on stage.
                ca.destroy();
                ca.remove();
                Objects.putCA(ca);
            }
        });
        return ca;
    }

    public static Actor float_up(String font, CharSequence text, float dY, float duration) {
        BitmapFont fnt=PlatformDC.get().tryGetBMF(font);
        return float_up(fnt,text,dY,duration);
    }

    /**
     * Moves and fades over the same duration, then removes the actor. For example, dY 40 with
     * duration 1 rises 40 units while alpha falls to 0, and the actor is then removed.
     */
    public static Action float_up_action(float dY, float duration) {
        Action up = Actions.moveBy(0, dY, duration);
        Action alpha = Actions.alpha(0, duration);
        Action para = Actions.parallel(up, alpha);
        return Actions.sequence(para, Actions.removeActor());
    }

    public static Actor float_up(BitmapFont fnt, CharSequence text, float dY, float duration) {
        FontActor actor = new FontActor(fnt,text);
        Action seq = float_up_action(dY, duration);
        actor.addAction(seq);
        return actor;
    }

    public static Actor float_up_image(String atlas, String region, float dY, float duration) {
        // Fetches the atlas by file name through Utils.load_get.
        TextureAtlas ta = Utils.load_get(atlas);
        return float_up_image(ta,region,dY,duration);
    }

    public static Actor float_up_image(TextureAtlas ta, String region, float dY, float duration) {
        // findRegion returns null when the atlas has no region with that name.
        TextureRegion reg=ta.findRegion(region);
        return float_up_image(reg,dY,duration);
    }

    public static Actor float_up_image(TextureRegion region, float dY, float duration) {
        ScalableAnchorActor actor = new ScalableAnchorActor(region);
        Action seq = float_up_action(dY, duration);
        actor.addAction(seq);
        return actor;

    }

}

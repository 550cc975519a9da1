/*
 * Adds underwater decoration to a playground group. addWaterweed places four looping waterweed
 * skeletons at fixed spots, each with its own random scale, flip and animation speed. Bubble is a
 * behavior that, after random waits, spawns one bubble at a time at each of four spots in shuffled
 * order; each bubble joins the group that holds the behavior's actor and keeps replaying its
 * animation.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.action.RandomTimeAction;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.SpineData;

public class Effect {


    /**
     * Wraps the skeleton in a new actor and returns the component, so callers reach the actor
     * through getActor; the animation loops and the scale is random between 0.75 and 1.
     */
    private static SkeletonComponent makeWaterweed(PlatformDC dc, SpineData spineData, SkeletonData skeletonData) {
        SkeletonComponent skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);

        skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());

        ComponentActor actor = new ComponentActor();
        actor.addComponent(skeletonComponent);

        skeletonComponent.getSkeleton().setToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("animation"), true);

        actor.setScale(MathUtils.random(0.75f, 1f));

        return skeletonComponent;
    }

    static void addWaterweed(Group pg) {
        PlatformDC dc = PlatformDC.get();
        SpineData spineData = dc.csv().getSpineData("SubWaterweed");
        SkeletonData skeletonData = dc.getSkeletonData(spineData, false);

        // The values are x,y pairs, so n is 8 / 2 = 4 weeds; i = 2 reads pos[4] and pos[5] and
        // places a weed at (450, 40).
        short[] pos = {120, 40, 320, 40, 450, 40, 660, 50};
        int n = pos.length / 2;
        for (int i = 0; i < n; i++) {
            SkeletonComponent skeletonComponent = makeWaterweed(dc, spineData, skeletonData);
            Helper.add(pg, skeletonComponent.getActor(), pos[i * 2], pos[i * 2 + 1]);
            // Roughly 30% of the weeds are mirrored, and each plays at 0.4 to 1.1 times normal
            // speed.
            skeletonComponent.getSkeleton().setFlipX(MathUtils.randomBoolean(0.3f));
            skeletonComponent.getAnimationState().setTimeScale(MathUtils.random(0.4f, 1.1f));
        }
    }



    static class Bubble extends BaseBehavior {
        float d_min = .1f;
        float d_max = 3f;
        /**
         * Spawn spots stored as x,y pairs; order_index gets one entry per pair, four here.
         */
        float[] bubble_pos = new float[]{100, 20, 300, 20, 600, 20, 750, 20};
        /**
         * The first wait is random like every later one, between d_min and d_max in the same units
         * as dt.
         */
        float duration = MathUtils.random(d_min, d_max);
        float elapsed = 0;
        short[] order_index = new short[bubble_pos.length / 2];
        int count;

        public Bubble() {
            // Fills order_index with 0 to 3, then shuffles it: each pass picks idx below k,
            // decrements k and swaps idx with the new k; with k = 4 and a random draw of 0.6, idx
            // is 2 and entries 2 and 3 swap.
            for (int i = 0; i < order_index.length; i++) {
                order_index[i] = (short) i;
            }

            int k = order_index.length;
            while (k > 0) {
                int idx = (int) (k * Math.random());

                k--;
                short tmp = order_index[idx];
                order_index[idx] = order_index[k];
                order_index[k] = tmp;
            }

        }

        @Override
        public void update(float dt) {
            // Once count reaches the number of spots, update does nothing more, so each spot gets
            // exactly one bubble.
            if (count < order_index.length) {
                elapsed += dt;
                if (elapsed >= duration) {
                    // Shifting the pair number left by one gives its x offset; pair 2 reads
                    // bubble_pos[4] = 600 and bubble_pos[5] = 20.
                    addBubble(bubble_pos[order_index[count] << 1], bubble_pos[(order_index[count] << 1) + 1]);
                    duration = MathUtils.random(d_min, d_max);
                    elapsed = 0;
                    count++;
                }
            }
        }

        SpineData spineData;

        /**
         * The behavior's actor must already have a parent group, because the bubble is added there
         * rather than to that actor; the spine data lookup is cached after the first bubble.
         */
        void addBubble(float x, float y) {
            PlatformDC dc = PlatformDC.get();

            if (spineData == null) {
                spineData = dc.csv().getSpineData("SubBubble");
            }
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            final SkeletonComponent sk = Objects.skeletonDataToComponent(skeletonData);
            final ComponentActor ca = Objects.getCA();
            ca.addComponent(sk);
            Group g = getActor().getParent();
            final String name = spineData.s("animation");
            sk.getAnimationState().setAnimation(0, name, false);

            g.addActor(ca);
            // Repeats without end: run a RandomTimeAction(4, 10), then reset the slots to the
            // setup pose and start the animation again.
            Action seq = Actions.sequence(new RandomTimeAction(4, 10), new Action() {
                @Override
                public boolean act(float delta) {
                    sk.getSkeleton().setSlotsToSetupPose();
                    sk.getAnimationState().setAnimation(0, name, false);
                    return true;
                }
            });
            ca.addAction(Actions.repeat(-1, seq));

            ca.setPosition(x, y);
        }

    }
}

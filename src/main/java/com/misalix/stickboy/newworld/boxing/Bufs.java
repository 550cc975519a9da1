/*
 * Supplies the boxing-mode behaviour of buffs: a shield proxy and a stimulant proxy, each of which
 * runs its buff's own start and attaches a visual that follows the figure's centre body, and an HP
 * buff that heals by a percentage of maximum health and plays a following effect. Each visual
 * converts the body position to pixels at 4 per world unit, plus offsets and a scale read from the
 * figure's world-data properties. end removes or fades the visual if start made one.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

public class Bufs {

    /** 无敌护盾. */
    public static class BoxShield implements Buf.ShieldProxy {
        Body centerBody;
        ScalableAnchorActor effect;
        WorldData humanData;
        float phy2pix;

        @Override
        public void start( Buf buf, BufList list ) {
            // The buff list's actor must be a StickHuman. With a null actor, the shield's own
            // start and the visual are both skipped.
            StickHuman human = (StickHuman) list.getActor();
            if (human == null) {
                return;
            }
            centerBody = human.getCenterBody();
            Buf.Shield shield = (Buf.Shield) buf;
            shield.callStart(list);

            humanData = human.worldData;
            Properties properties = humanData.getProperties();
            // Offsets are in pixels and the scale is a percentage: shieldScale 150 gives 1.5, and
            // a missing key gives 1.
            final int off_x = Properties.getInt(properties, "shieldOffx", 0);
            final int off_y = Properties.getInt(properties, "shieldOffy", 0);
            float scale = Properties.getInt(properties, "shieldScale", 100)/100f;
            ScreenBoxing screen = (ScreenBoxing) Utils.getBaseGame().getBaseScreen();
            phy2pix = 4;
            // Overriding act places the effect every frame at the body position times phy2pix plus
            // the offsets; for example, body (10, 20) with offsets (0, 5) gives (40, 85). It
            // follows only while centerBody is non-null.
            effect = new ScalableAnchorActor(null) {
                @Override
                public void act( float delta ) {
                    super.act(delta);
                    if (centerBody != null) {
                        Vector2 p = centerBody.getPosition();
                        setPosition(p.x * phy2pix + off_x, p.y * phy2pix + off_y);
                    }
                }
            };

            // The effect is placed once now so it already sits at the body before its first act.
            Vector2 p = centerBody.getPosition();
            effect.setPosition(p.x * phy2pix + off_x, p.y * phy2pix + off_y);
            effect.setScale(scale);

            TextureAtlas ta = Utils.load_get("bomb.atlas");
            Array<TextureRegion> regions = new Array<TextureRegion>(4);
            // Collects the frames wudi1, wudi2 and so on until the first missing index, so the
            // atlas must number them without gaps. If wudi1 is absent, no frames are collected.
            for (int i = 1; ; i++ ) {
                TextureRegion region = ta.findRegion("wudi"+i);
                if (region != null) {
                    regions.add(region);
                } else {
                    break;
                }
            }

            // repeat(-1) loops the one-second animation until end clears the actions.
            effect.addAction(Actions.repeat(-1, new AnimateAction(1, regions)));

            // A figure inside a PolyGroup has the effect added to that group's parent instead. A
            // figure with no parent gets no visible effect, but effect stays set, so end still
            // works on it.
            Group g = human.getParent();
            if (g instanceof PolyGroup) {
                g = g.getParent();
            }
            if (g != null) {
                g.addActor(effect);
            }
        }

        @Override
        public ScalableAnchorActor getEffect() {
            return effect;
        }

        @Override
        public void end( Buf buf, BufList list ) {
            // start made no effect without a figure.
            if (effect == null) {
                return;
            }
            // Clearing first stops the endless animation; the effect then fades to 0 over 0.15 s
            // and removes itself.
            effect.clearActions();

            Action alpha = Actions.alpha(0, 0.15f);
            Action seq = Actions.sequence(alpha, Actions.removeActor());
            effect.addAction(seq);
        }
    }

    public static class BoxStimulant implements Buf.StimulantProxy {
        StickHuman human;
        SkeletonActor effect;

        @Override
        public void start( Buf buf, BufList list ) {
            // A null actor skips both the stimulant's own start and the visual, leaving effect
            // null for end.
            human = (StickHuman) list.getActor();
            if (human == null) {
                return;
            }
            Buf.Stimulant stimulant = (Buf.Stimulant) buf;
            stimulant.callStart(list);

            Properties properties = human.worldData.getProperties();
            final int ox = Properties.getInt(properties, "xxOffx", 0);
            // By default the effect sits 55 px below the body. The scale is the percentage times
            // 0.7, so xxScale 100 gives 0.7.
            final int oy = Properties.getInt(properties, "xxOffy", -55);
            float scale = Properties.getInt(properties, "xxScale", 100)/100f *0.7f;
            ScreenBoxing screen = (ScreenBoxing) Utils.getBaseGame().getBaseScreen();
            final float phy2pix = 4;

            final Body body = human.getCenterBody();
            SpineData spineData = PlatformDC.get().csv().getSpineData("BufStimulant");
            SkeletonData skeletonData = SpineCharacter.getSkeletonDataBySpineData(spineData);
            // Follows the captured body every frame, using the same conversion as the initial
            // placement below.
            SkeletonActor sa = new SkeletonActor(skeletonData) {
                @Override
                public void act( float delta ) {
                    super.act(delta);
                    Vector2 pos = body.getPosition();
                    float x = pos.x*phy2pix + ox;
                    float y = pos.y*phy2pix + oy;
                    setPosition(x, y);
                }
            };
            effect = sa;
            Vector2 pos = body.getPosition();
            float x = pos.x*phy2pix + ox;
            float y = pos.y*phy2pix + oy;
            sa.setPosition(x, y);
            sa.setScale(scale);
            // Loops, on track 0, the animation named by the spine data's "animation" entry.
            sa.getAnimationState().setAnimation(0, spineData.s("animation"), true);

            Stage g = human.getStage();
            if (g != null) {
                g.addActor(sa);
            }
        }

        @Override
        public void end( Buf buf, BufList list ) {
            // Sends BUF_STIMULANT_END whenever a screen is available, even when start made no
            // visual, then removes any visual at once without a fade.
            StickScreen ss = StickScreen.tryGet();
            if (ss != null) {
                ss.getHub().sendMessage(null, MessageChannels.BUF_STIMULANT_END);
            }
            if (effect != null) {
                effect.clearActions();
                effect.remove();
            }
        }
    }

    /**
     * A heal buff whose first value is a percentage of maximum health.
     */
    public static class BufHP extends Buf {
        public BufHP( int percent ) {
            super(0, percent);
        }
        
        @Override
        public void start( BufList list ) {
            super.start(list);
            StickHuman actor = (StickHuman) list.getActor();
            if(actor != null) {
                Health hp = (Health) actor.getPartComponentByTag("hp");
                if (hp != null) {
                    int x = getValueAt(0);
                    // Integer division drops fractions: max 2000 at 25 gives 500, and max 150 at 5
                    // gives 750 / 100 = 7. The effect plays only when the figure has an "hp"
                    // component.
                    long sub = hp.getMax()*x/100;
                    hp.addHP((int)sub);
                    addEffect(actor);
                }
            }
        }
        
        /**
         * Stored in fields so the following action can read them after addEffect returns.
         */
        float phy2pix;
        float offx, offy;
        
        void addEffect( final StickHuman human ) {
            final Properties properties = human.worldData.getProperties();
            float scale = Properties.getInt(properties, "hpScale", 100)/100f;
            float hpOffx = Properties.getInt(properties, "hpOffx", 0);
            float hpOffy = Properties.getInt(properties, "hpOffy", 0);
            // Adjusts the property values: hpScale 100 becomes a scale of 0.6, and hpOffy 0
            // becomes -10, placing the effect 10 px lower.
            scale *= 0.6f;
            hpOffy -= 10;
            offx = hpOffx;
            offy = hpOffy;
            ScreenBoxing screen = (ScreenBoxing) Utils.getBaseGame().getBaseScreen();
            phy2pix = 4;
            Vector2 pos = human.hitBody.getPosition();
            float x = pos.x*phy2pix + hpOffx;
            float y = pos.y*phy2pix + hpOffy;
            ComponentActor e = EffectUtils.play(PlatformDC.get().csv().getSpineData("BufHp"), "animation");
            // Keeps the effect on hitBody every frame and returns false to keep running. Once
            // hitBody is null, it returns true, so the action finishes and the effect stays where
            // it last was.
            e.addAction(new Action() {
                @Override
                public boolean act( float delta ) {
                    if (human.hitBody == null) {
                        return true;
                    } else {
                        Vector2 p = human.hitBody.getPosition();
                        actor.setPosition(p.x*phy2pix + offx, p.y*phy2pix + offy);
                        return false;
                    }
                }
            });
            e.setPosition(x, y);
            e.setScale(scale);
            // The effect joins the figure's own parent, so the figure must already have one.
            human.getParent().addActor(e);
        }   // end addEffect
    }   // end BufHP
}

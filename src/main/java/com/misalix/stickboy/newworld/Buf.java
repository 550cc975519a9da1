/*
 * Defines timed effects held by a BufList, along with the proxies and position sources that some
 * of them use. A Buf holds a duration and optional int values. start resets its timer, update adds
 * time and reports once the duration has passed, and end is the clean-up hook. The subclasses
 * restore health at once, carry a defence percent, signal the end of freezing, or show a visual
 * that follows the actor. Stimulant and Shield forward start and end to a proxy, whose default
 * version attaches a Spine or frame animation that tracks a PosIntf and removes it at the end.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.misalix.stickboy.SkeletonActor;

/**
 * Buffer, a timed status effect on an actor, kept as an item in
 *  {@link BufList}.
 */
public class Buf
{
    int         id_;
    float       effect_duration = 0f;
    /**
     * Null when built with the no-argument constructor; getValueLength then reports 0.
     */
    int[]       values = null;
    float       elapsed_;

    public Buf()
    {
    }

    /**
     * Constructor Buf.
     * @param d effect duration
     * @param vs values
     */
    public Buf(float d, int ... vs)
    {
        effect_duration = d;
        values = vs;
    }

    public boolean has_effect_duration()
    {
        // A zero duration, as BufHP uses, counts as having none.
        return effect_duration > 0 ;
    }

    public void start(BufList list)
    {
        elapsed_ = 0f;
    }

    public void end(BufList list)
    {

    }

    public int getValueLength()
    {
        return values == null ? 0 : values.length;
    }

    /**
     * No bounds check is made; idx must be below getValueLength().
     */
    public int getValueAt(int idx)
    {
        return values[idx];
    }

    /**
     *  Count time when BufList updates
     *
     * @param dt
     * @return  true if buffer is end .
     */
    public boolean update(float dt)
    {
        elapsed_ += dt;
        // The comparison is strictly greater, so with duration 2.0 and steps of 0.5 the buffer
        // ends on the fifth call (elapsed 2.5); a zero duration ends on the first call with a
        // positive dt.
        return elapsed_ > effect_duration;
    }

    public static class BufHP extends Buf
    {
        public BufHP(int percent)
        {
            super(0f, percent);
        }

        @Override
        public void start(BufList list)
        {
            super.start(list);
            ComponentActor actor = list.getActor();
            if(actor != null)
            {
                Health hp = (Health) actor.getPartComponentByTag(Health.TAG);
                if(hp != null)
                {
                    // Heals a percentage of max health in integer math, e.g. max 150 at 15 percent
                    // gives 2250 / 100 = 22.
                    int x = (hp.getMax() * getValueAt(0) / 100);
                    hp.addHP(x);
                    ObjectPart<CharacterData> data =
                            (ObjectPart<CharacterData>) actor.
                            getPartComponentByTag(CharacterData.TAG);

                    // The healing visual takes its offset and scale from the actor's character
                    // data.
                    play_buf_hp(actor, data.attachment());
                }
            }
        }
    }

    public static void play_buf_hp(ComponentActor actor, CharacterData characterData)
    {
        // hpScale is a percentage, so the default of 100 gives scale 1.0; hpOffx and hpOffy are
        // added to the actor's position.
        float scale = characterData.getInt("hpScale", 100)/100f;
        float x = actor.getX() + characterData.getInt("hpOffx", 0);
        float y = actor.getY() + characterData.getInt("hpOffy", 0);

        ComponentActor e = EffectUtils.play(PlatformDC.get().csv().getSpineData(
                "BufHp"), "animation");
        e.setPosition(x, y);
        e.setScale(scale);
        // Added to the actor's parent, so the effect uses the same coordinate space as the actor
        // position read above.
        actor.getParent().addActor(e);
    }

    /**
     * Keeps its percent as value 0 and adds no start or end behaviour of its own.
     */
    public static class Defence extends Buf
    {
        public Defence(float duration, int percent)
        {
            super(duration, percent);
        }
    }

    /**
     * Lets a buffer hand its start and end to a separate object, which can be swapped for each
     * buffer.
     */
    public interface BufProxy
    {
        void start(Buf buf, BufList list);
        void end(Buf buf, BufList list);
    }


    //----
    // 结冰（Buf）效果
    public static class Ice extends Buf
    {
        public Ice(float duration)
        {
            super(duration);
        }

        /**
         * Overrides the base start without calling it, so the elapsed timer is not reset here.
         */
        @Override
        public void start(BufList list)
        {
            // do nothing
        }

        @Override
        public void end(BufList list)
        {
            StickScreen ss = StickScreen.tryGet();
            if (ss != null)
            {
                // Ending only broadcasts BUF_ICE_END on the current screen's hub, and only if a
                // screen exists.
                ss.getHub().sendMessage(null, MessageChannels.BUF_ICE_END);
            }
        }
    }

    //----
    // 兴奋（Buf）效果
    public static class Stimulant extends Buf
    {
        StimulantProxy proxy;
        /**
         * Defaults to a new StimulantOld, so each buffer gets its own effect state.
         */
        public Stimulant(float duration)
        {
            this(duration, new StimulantOld());
        }

        public Stimulant(float duration, StimulantProxy proxy)
        {
            super(duration);
            this.proxy = proxy;
        }
        
        public StimulantProxy getProxy()
        {
            return proxy;
        }

        /**
         * callStart and callEnd expose the base behaviour, because start and end themselves are
         * forwarded to the proxy; the proxy calls callStart to reset the timer.
         */
        public void callStart(BufList list)
        {
            super.start(list);
        }
        
        public void callEnd(BufList list)
        {
            super.end(list);
        }

        @Override
        public void start(BufList list)
        {
            proxy.start(this, list);
        }
        
        @Override
        public void end(BufList list)
        {
            proxy.end(this, list);
        }
    }

    public static interface StimulantProxy extends BufProxy {}
    
    public static class StimulantOld implements StimulantProxy
    {
        /**
         * The position the effect follows; if it is unset when start runs, it becomes the buffed
         * actor.
         */
        PosIntf pos;

        public void setPos(PosIntf pos)
        {
            this.pos = pos;
        }

        SkeletonActor effect;
        SpineData spineData;
        public StimulantOld()
        {
        }
        

        @Override
        public void start(Buf buf, BufList list)
        {
            ComponentActor actor = list.getActor();
            Stimulant stimulant = ((Stimulant) buf);
            stimulant.callStart(list);

            if (pos == null)
            {
               pos = new ActorWrapper(actor);
            }

            ObjectPart<CharacterData> charData = (ObjectPart<CharacterData>) actor
                    .getPartComponentByTag(CharacterData.TAG);

            if (charData != null)
            {
                CharacterData characterData = charData.attachment();
                                
                // The offsets are final so the anonymous actor below can capture them; xxScale is
                // a percentage, and the default of 100 gives 1.0.
                final int ox = characterData.getInt("xxOffx", 0);
                final int oy = characterData.getInt("xxOffy", 0);
                float scale = characterData.getInt("xxScale", 100) / 100f;
                spineData = PlatformDC.get().csv()
                        .getSpineData("BufStimulant");
                SkeletonData skeletonData = SpineCharacter
                        .getSkeletonDataBySpineData(spineData);
                // Overrides act so that, after the animation advances, the effect moves each frame
                // to the tracked position plus the offsets.
                SkeletonActor sa = new SkeletonActor(skeletonData)
                {
                    @Override
                    public void act(float delta)
                    {
                        super.act(delta);
                        pos.beginGetPos();
                        float x = pos.getX()+ox;
                        float y = pos.getY()+oy;
                        setPosition(x, y);
                        pos.endGetPos();
                    }
                };
                effect = sa;
                // Also placed here once, so the effect is in position before its first act call.
                sa.setPosition(pos.getX()+ox, pos.getY()+oy);
                sa.setScale(scale);
                // Plays on track 0 with looping on, so the animation repeats until end removes the
                // actor.
                sa.getAnimationState().setAnimation(0,// TrackIndex, Spine 中的属性
                        spineData.s("animation"), true);

                // Added to the stage root rather than to the actor's parent; if the actor is not
                // on a stage, the effect is built but never shown.
                Stage g = actor.getStage();
                if (g != null)
                    g.addActor(sa);
            }
        }
        
        @Override
        public void end(Buf buf, BufList list)
        {
            StickScreen ss = StickScreen.tryGet();
            if (ss != null)
            {
                ss.getHub().sendMessage(null, MessageChannels.BUF_STIMULANT_END);
            }
            
            // effect stays null when start found no character data, and then removal is skipped.
            if(effect != null)
            {
                effect.clearActions();
                effect.remove();
            }
        }
    }
    
    //----
    // 保护罩（Buf）效果
    public static class Shield extends Defence
    {
        ShieldProxy proxy;

        /**
         * Defaults to a new ShieldOld as the proxy.
         */
        public Shield(float duration)
        {
            this(duration, new ShieldOld());
        }

        public Shield(float duration, ShieldProxy proxy)
        {
            // A shield is a Defence with its percent fixed at 100.
            super(duration, 100);
            this.proxy = proxy;
        }

        @Override
        public void start(BufList list)
        {
            proxy.start(this, list);
        }

        /**
         * Exposes the base start for the proxy, because start itself is forwarded.
         */
        public void callStart(BufList list)
        {
            super.start(list);
        }

        @Override
        public void end(BufList list)
        {
            proxy.end(this, list);
        }

        public ShieldProxy getProxy()
        {
            return proxy;
        }
        
        public ScalableAnchorActor getEffect()
        {
            return proxy.getEffect();
        }
    }
    
    public static interface ShieldProxy extends BufProxy
    {
        abstract ScalableAnchorActor getEffect();
    }

    public static class ShieldOld implements ShieldProxy
    {
        ScalableAnchorActor effect;
        PosIntf pos;

        public PosIntf getPos()
        {
            return pos;
        }

        public void setPos(PosIntf pos)
        {
            this.pos = pos;
        }

        @Override
        public void start(Buf buf, BufList list)
        {
            ComponentActor actor = list.getActor();
            if (actor != null)
            {
                Shield shield = (Shield) buf;
                shield.callStart(list);
                
                if (pos == null)
                {
                    pos = new ActorWrapper(actor);
                }
                
                ObjectPart<CharacterData> data = (ObjectPart<CharacterData>) actor
                        .getPartComponentByTag(CharacterData.TAG);
                // Without character data no effect is made, as for the stimulant.
                CharacterData characterData = data != null ? data.attachment() : null;
                if (characterData != null)
                {
                    final int off_x = characterData.getInt("shieldOffx", 0);
                    final int off_y = characterData.getInt("shieldOffy", 0);
                    float scale = characterData.getInt("shieldScale", 100) / 100f;
                    // The position is refreshed in draw rather than act, so the shield follows the
                    // tracked position at render time.
                    effect = new ScalableAnchorActor(null)
                    {
                        @Override
                        public void draw(Batch batch, float parentAlpha)
                        {
                            ShieldOld.this.pos.beginGetPos();
                            setPosition(ShieldOld.this.pos.getX()+off_x, ShieldOld.this.pos.getY()+off_y);
                            ShieldOld.this.pos.endGetPos();
                            super.draw(batch, parentAlpha);
                        }
                    };
                    effect.setPosition(pos.getX()+off_x, pos.getY()+off_y);
                    effect.setScale(scale);

                    TextureAtlas ta = Utils.load_get("bomb.atlas");
                    Array<TextureRegion> regions = new Array<TextureRegion>(4);
                    // Collects regions wudi1, wudi2 and so on until the first missing name; with
                    // three frames present, the loop stops at i = 4.
                    for(int i = 1; ; i++)
                    {
                        TextureRegion region = ta.findRegion("wudi" + i);
                        if(region == null)
                            break;
                        regions.add(region);
                    }
                    // A repeat count of -1 loops the one-second animation until end clears it.
                    effect.addAction(
                            Actions.repeat(-1, new AnimateAction(1.0f, regions))
                            );

                    // When the actor sits inside a PolyGroup, the effect is attached one level up,
                    // to that group's parent.
                    Group g = actor.getParent();
                    if (g instanceof PolyGroup)
                        g = g.getParent();
                    if (g != null)
                        g.addActor(effect);
                }
            }

        }
        
        @Override
        public ScalableAnchorActor getEffect()
        {
            return effect;
        }

        /**
         * The effect, if start made one, fades to alpha 0 over 0.15 seconds, then removes itself.
         */
        @Override
        public void end(Buf buf, BufList list)
        {
            if (effect == null)
                return;
            // Clearing first stops the endless frame loop, so the fade and removal run alone.
            effect.clearActions();
            Action alpha = Actions.alpha(0.0f, 0.15f);
            Action seq    = Actions.sequence(alpha, Actions.removeActor());
            effect.addAction(seq);
        }
    }
    
    //----
    public static interface PosIntf
    {
        /**
         * The effects' per-frame updates call beginGetPos before reading getX and getY and
         * endGetPos after.
         */
        public abstract void beginGetPos();
        public abstract void endGetPos();
        public abstract float getX();
        public abstract float getY();
    }
    
    /**
     * Reads the wrapped actor's current position on every call; its begin and end hooks do
     * nothing.
     */
    public static class ActorWrapper implements PosIntf
    {
        Actor actor;
        
        public ActorWrapper(Actor actor)
        {
            this.actor = actor;
        }

        @Override
        public float getX()
        {
            return actor.getX();
        }

        @Override
        public float getY()
        {
            return actor.getY();
        }

        @Override
        public void beginGetPos()
        {            
        }

        @Override
        public void endGetPos()
        {
        }
    } 
}

/*
 * Drives a weapon actor. The constructor attaches the behavior to a ComponentActor from
 * Objects.getCA(). setRegion then gives that actor an Image and a HitBoxComponent sized from the
 * texture, and one of the make_ methods picks the motion stored in bc. Each update spins the actor
 * by rotation_speed and then ticks bc, so spin and motion run together. The type value decides
 * whether getSpeedX reports the stored speed, and toRectangle and fade let callers test overlap or
 * remove the weapon.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSequence;

public class WeaponBehavior extends BaseBehavior {

    /**
     * Values for type; in this class only WEAPON_DROP changes behavior, by zeroing getSpeedX.
     */
    public static final int WEAPON_PLAYER = 1;
    public static final int WEAPON_ENEMY = 2;
    public static final int WEAPON_DROP = 3;

    int type;
    /**
     * Assigned only by make_speed_x and stays 0 otherwise.
     */
    float speed;
    int power;
    /**
     * Degrees per second added to the actor's rotation in update; 0 means no spin.
     */
    float rotation_speed;
    /**
     * Target height that the make_speed_x adjuster eases the actor toward.
     */
    float destY;
    String name;

    public WeaponBehavior(String name) {
        this.name = name;
        // The later setters all read the actor through getActor(), so the behavior is attached
        // here at construction.
        init();
    }

    private void init() {
        ComponentActor ca = Objects.getCA();
        ca.addComponent(this);
    }

    /**
     * Motion behavior chosen by the make_ methods; each call replaces the previous one, and while
     * it is null the weapon only spins.
     */
    BehaviorComponent bc;

    /**
     * Reuses the actor's existing Image and hit box when present, otherwise adds pooled ones from
     * Objects, then refits the box to the new region; returns this for chaining.
     */
    public WeaponBehavior setRegion(TextureRegion region) {
        ComponentActor actor = getActor();
        Image ic = actor.getComponentByType(Image.class);
        if (ic == null) {
            ic = Objects.getComponent(Image.class);
            actor.addComponent(ic);
        }
        ic.setRegion(region);

        HitBoxComponent hc = actor.getComponentByType(HitBoxComponent.class);
        if (hc == null) {
            hc = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hc);
        }

        adjustSize(ic, hc);
        return this;
    }

    /**
     * Adds an Image if none exists so the flip is kept; setRegion later reuses that same Image.
     */
    public void setFlipX(boolean flipX) {
        ComponentActor actor = getActor();
        Image ic = actor.getComponentByType(Image.class);
        if (ic == null) {
            ic = new Image();
            actor.addComponent(ic);
        }
        ic.setFlipX(flipX);
    }

    public void setFlipY(boolean flipY) {
        ComponentActor actor = getActor();
        Image ic = actor.getComponentByType(Image.class);
        if (ic == null) {
            ic = new Image();
            actor.addComponent(ic);
        }
        ic.setFlipY(flipY);
    }

    public void setFlip(boolean flipX, boolean flipY) {
        ComponentActor actor = getActor();
        Image ic = actor.getComponentByType(Image.class);
        if (ic == null) {
            ic = new Image();
            actor.addComponent(ic);
        }
        ic.setFlipX(flipX);
        ic.setFlipY(flipY);
    }


    public int getType() {
        return type;
    }

    /*********************************************************
     *
     * Input
     *
     *********************************************************/

    public void setType(int type) {
        this.type = type;
    }

    public WeaponBehavior setPower(int power) {
        this.power = power;
        return this;
    }

    public WeaponBehavior setRotateSpeed(float rotateSpeed) {
        this.rotation_speed = rotateSpeed;
        return this;
    }

    /**
     * Centres the hit box on the actor's origin, using the region size times the actor scale with
     * each side capped at 65. Example: an 80 by 40 region at scale 1 gives w 65 and h 40, so the
     * box is (-32, -20, 65, 40) because the int casts truncate the halves. With no region the box
     * is left unchanged.
     */
    void adjustSize(Image ic, HitBoxComponent box) {
        final ComponentActor actor = ic.getActor();
        final TextureRegion region = ic.getRegion();
        if (region != null) {
            float w = region.getRegionWidth() * actor.getScaleX();
            float h = region.getRegionHeight() * actor.getScaleY();

            final float MAX_W = 65, MAX_H = 65;
            if (w > MAX_W) w = MAX_W;
            if (h > MAX_H) h = MAX_H;

            box.set(-(int) (w / 2), -(int) (h / 2), (int) w, (int) h);
        }
    }

    /**
     * Looks both components up again, so setRegion must already have added them.
     */
    void adjust() {
        ComponentActor actor = getActor();

        HitBoxComponent box = actor.getComponentByType(HitBoxComponent.class);
        Image ic = actor.getComponentByType(Image.class);
        adjustSize(ic, box);
    }
    /*********************************************************
     *
     * Output
     *
     *********************************************************/

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    public float getSpeedX() {
        return (type == WEAPON_DROP) ? 0 : speed;
    }

    /**
     * Launches the weapon on an arc with downward acceleration 400, a random upward speed from 150
     * to 320 and a sideways speed of 10 whose sign depends on the distance from x 400. Tracing it:
     * x 350 gives dx -50 and vx 10, x 390 gives vx -10, x 420 gives vx 10 and x 450 gives vx -10.
     * Beyond 30 of 400 the weapon heads toward 400; within 30 it heads away.
     */
    void make_drop() {
        ComponentActor actor = getActor();
        MoveAccBehavior move = new MoveAccBehavior(actor);
        float x = actor.getX();
        float dx = x - 400;
        float vx;
        if (dx < -30) {
            vx = 10f;
        } else if (dx < 0) {
            vx = -10f;
        } else if (dx < 30) {
            vx = 10f;
        } else {
            vx = -10;
        }
        move.setAcc(0f, -400);
        move.setVelocity(vx, MathUtils.random(150f, 320f));
        bc = move;
    }

    /**
     * Same arc as make_drop but with a 240 to 280 launch speed, run beside a fader that maps
     * height to alpha: opaque at or above y1, invisible at or below y0, linear in between. With
     * 120 and 240, y 180 gives alpha 0.5.
     */
    void make_drop2(final float y0, final float y1) {
        final ComponentActor actor = getActor();
        MoveAccBehavior move = new MoveAccBehavior(actor);
        float x = actor.getX();
        float dx = x - 400;
        float vx;
        if (dx < -30) {
            vx = 10f;
        } else if (dx < 0) {
            vx = -10f;
        } else if (dx < 30) {
            vx = 10f;
        } else {
            vx = -10;
        }
        move.setAcc(0f, -400);
        move.setVelocity(vx, MathUtils.random(240f, 280f));
        BehaviorComponent alpha = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                float y = actor.getY();
                Color c = actor.getColor();
                if (y >= y1) {
                    c.a = 1;
                } else if (y <= y0) {
                    c.a = 0;
                } else {
                    c.a = (y - y0) / (y1 - y0);
                }
                actor.setColor(c);
                // Always Running, so the fader never ends the parallel sequence by itself.
                return ReturnCode.Running;
            }
        };//move alpha
        bc = new ParallelSequence(move, alpha);
    }


    void make_drop2() {
        make_drop2(120, 240);
    }

    /**
     * Moves at a constant horizontal speed while an adjuster closes 5% of the gap to destY on each
     * update, regardless of dt. Example: y 100 with destY 200 becomes 105, then 109.75.
     */
    void make_speed_x(float speed) {
        this.speed = speed;
        ComponentActor actor = getActor();
        MoveBehavior move = new MoveBehavior(actor);
        move.setVelocity(speed, 0);
        final BehaviorComponent adjust = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                //move toward destY
                float y = actor.getY();
                y = y * 0.95f + destY * 0.05f;
                actor.setY(y);
                return ReturnCode.Running;
            }
        };
        bc = new ParallelSequence(move, adjust);
    }

    /**
     * Fades alpha to 0 over 0.1 seconds, and the sequence removes the actor only after the fade
     * ends.
     */
    void fade() {
        ComponentActor actor = getActor();
        actor.addAction(Actions.sequence(Actions.alpha(0, 0.1f), Actions.removeActor()));
    }

    /**
     * Writes into the caller's rectangle and returns it, treating the actor position as the
     * centre. Example: width 40 at scale 2 gives an 80 wide rectangle starting 40 left of x. It
     * uses the actor's width and height, not the hit box.
     */
    Rectangle toRectangle(Rectangle rect) {
        ComponentActor actor = getActor();
        float w = actor.getWidth() * actor.getScaleX();
        float h = actor.getHeight() * actor.getScaleY();

        float ox = w * 0.5f;
        float oy = h * 0.5f;
        float x = actor.getX() - ox;
        float y = actor.getY() - oy;
        rect.x = x;
        rect.y = y;
        rect.width = w;
        rect.height = h;
        return rect;
    }

    /**
     * Does nothing while detached; the spin is applied before the motion step.
     */
    @Override
    public void update(float dt) {
        ComponentActor actor = getActor();
        if (actor != null) {
            float r = actor.getRotation();
            r += rotation_speed * dt;
            actor.setRotation(r);
            if (bc != null) {
                bc.behave(dt);
            }
        }
    }
}

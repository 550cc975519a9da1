/*
 * Drives an object that swings around a pivot far above it. Each frame it advances the actor's
 * rotation at a fixed degree speed, and once marked dead it is removed only inside a set arc of
 * the turn. The constructor wires the behaviour and a custom image onto one pooled actor. The
 * image draws the sprite with its rotation origin rotate_radius units above the sprite's bottom
 * edge, which turns the actor's plain rotation into a wide orbit.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;

/** 绕远处旋转中心转动的物体 **/
public class Jz extends BaseBehavior {

    float rotate_radius = 620;
    float degree_speed;
    boolean flipX;
    boolean dead;

    @Override
    public void update(float dt)
    {
        ComponentActor actor = getActor();

        float rot = actor.getRotation();

        // The angle is wrapped by a single add or subtract, so it stays in [0, 360) only while one
        // frame's step is under 360 degrees. For example, 350 + 90 * 0.2 = 368 becomes 8.
        rot += degree_speed * dt;
        if(rot >= 360){
            rot -= 360;
        }
        else if(rot < 0)
        {
            rot += 360;
        }
        actor.setRotation(rot);

        // 死亡后只在转到 (100, 260) 角度区间时才移除
        if(dead && rot > 100 && rot < 260){
            // Removal is scheduled through an action, so it happens on the actor's next act rather
            // than in the middle of this update.
            actor.addAction(Actions.removeActor());
        }

    }

    Jz(float degree_speed)
    {
        this.degree_speed = degree_speed;
        dead = false;

        ComponentActor actor = Objects.getCA();
        actor.addComponent(this);

        Image image = new Image(){
            @Override
            public void drawRegion(Batch batch, float parentAlpha) {

                TextureRegion region = getRegion();
                ComponentActor actor = getActor();

                float w = actor.getWidth();
                float h = actor.getHeight();
                float ox = w * getAnchorX();
                // The origin's y is the radius rather than a fraction of the height, so the sprite
                // pivots around a point 620 units above its drawn bottom.
                float oy = Jz.this.rotate_radius;
                float x = actor.getX() - ox;
                float y = actor.getY() - h * getAnchorY();

                if(Jz.this.flipX){
                    // The region is flipped only for this draw and flipped back right after, so it
                    // is left unflipped for anything else that draws it.
                    region.flip(true, false);
                }

                batch.draw(region, x, y, ox, oy, w, h,
                        actor.getScaleX(), actor.getScaleY(), actor.getRotation());

                if(Jz.this.flipX){
                    region.flip(true, false);
                }
            }
        };

        TextureRegion region = com.misalix.common.Utils.load_get("kongfu.atlas").findRegion("gouzi2");

        image.setRegion(region);
        image.setAnchor(0.5f, 0f);
        actor.addComponent(image);

        // The actor always starts at (400, 14) at 0.7 scale, with its anchor at the bottom centre.
        actor.setPosition(400, 14);

        actor.setScale(0.7f);
    }

    boolean isDead(){
        return dead;
    }

    void setDead()
    {
        dead = true;
    }
}

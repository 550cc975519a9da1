/*
 * Sets up a zero-gravity physics test: a triangular rack of 15 identical balls with a cue ball
 * below it. After a 3-second stage delay, the cue ball is kicked straight up toward the rack.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;

public class ScreenBall extends BoxScreen {
    Body ball;
    /**
     * Scratch vector, reused to pass positions and gravity without allocating.
     */
    final Vector2 v2 = new Vector2();

    public ScreenBall(BaseGame game) {
        super(game);
    }

    /**
     * The same BodyDef and FixtureDef are reused for every ball. Only the position is overwritten,
     * so all balls share radius, damping and material.
     */
    Body addBall(BodyDef bodyDef, FixtureDef fixtureDef, float x, float y) {
        bodyDef.position.set(x, y);
        Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        return body;
    }

    /**
     * 子类在这个方法里面创建刚体，并做一些特殊的设置
     */
    @Override
    void initPhysicsWorld() {
        // The radius is 2, so neighbouring balls sit 4 apart. Rows stacked sqrt(3) * 2 ≈ 3.46
        // apart make each touching trio an equilateral triangle of side 4.
        float dy = (float) (2 * Math.sqrt(3)); // 相邻两行球心的垂直距离
        float y = 35;

        BodyDef bodyDef = new BodyDef();
        bodyDef.angle = 0;
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.bullet = true;
        bodyDef.angularDamping = 0.35f;
        bodyDef.linearDamping = 0.35f;

        CircleShape circle = new CircleShape();
        circle.setPosition(v2.set(0f, 0f));
        circle.setRadius(2);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = 0.1f;
        fixtureDef.friction = 0.3f;
        fixtureDef.restitution = 0.95f;

        // Row i holds i + 1 balls starting at x = -2i, spaced 4 apart. Row 2 gives x = -4, 0, 4,
        // which keeps every row centred on x = 0. The total is 1 + 2 + 3 + 4 + 5 = 15 balls.
        for (int i = 0; i < 5; i++) {
            float x = -i * 2f;
            for (int k = 0; k <= i; k++) {
                addBall(bodyDef, fixtureDef, x, y);
                x += 4;
            }
            y += dy;
        }
        // The cue ball sits at x = 0 below the apex ball, which is at (0, 35).
        ball = addBall(bodyDef, fixtureDef, 0f, 4f);

        world.setGravity(v2.set(0, 0)); // 无重力

        // Box2D copies the shape into each fixture, so the shape can be disposed once all fixtures
        // exist.
        circle.dispose();

        pos_iter = 16;
        v_iter = 32;
    }

    void kick() {
        Vector2 wp = ball.getWorldCenter();
        float v = 20000000000f;
        // Multiplying by the ball's mass makes the impulse change the velocity by v, whatever the
        // density.
        float impulse = ball.getMass() * v;
        // The impulse is applied at the centre of mass with only a y component, so the ball moves
        // straight up without spin.
        ball.applyLinearImpulse(0, impulse, wp.x, wp.y, true);
    }

    /**
     * 子类在这个方法里面添加 Actor 给 stage
     */
    @Override
    void addHandle() {
        // Actions.delay runs the inner action after 3 seconds. Because act returns true, it runs
        // once and is then removed.
        stage.getRoot().addAction(Actions.delay(3, new Action() {

            @Override
            public boolean act(float delta) {
                kick();
                return true;
            }
        }));
    }
}

/*
 * A scene2d group whose act runs super.act first, so children act before checkCollision and
 * cleanup, both with empty bodies, run in the same frame.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.scenes.scene2d.Group;

public class Manager extends Group {


    void cleanup(float delta) {

    }

    void  checkCollision() {

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        checkCollision();
        cleanup(delta);
    }



}

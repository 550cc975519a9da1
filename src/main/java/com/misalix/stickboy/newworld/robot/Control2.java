/*
 * Routes scene2d touches for the player to two sub-controllers. A circular back button on the
 * right moves the player, and a touch on the left part of the screen aims and fires. Control2 owns
 * one ControlFire and one ControlMove and gives both the same player. It dispatches each event by
 * comparing the event's pointer with the pointer each sub-controller has claimed, where -1 means
 * unclaimed. update must run every frame to advance the fire emitter and to slide the player while
 * the back button is held.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.components.ComponentActor;

public class Control2 extends InputListener {
  PlayerBehavior player;
  ControlFire controlFire;
  ControlMove controlMove;
  /**
   * Only gates new touches in touchDown; drags and releases of already claimed pointers still
   * reach the sub-controllers.
   */
  boolean enable;

  Control2(PlayerBehavior player) {
    this.player = player;
    controlFire = new ControlFire();
    controlMove = new ControlMove();
    controlFire.player = player;
    controlMove.player = player;
    enable = true;
  }

  float toScreenX(float stageX){
    // Stage x minus the camera centre plus 400, so the camera centre always maps to screen x 400
    // however far the view has scrolled.
    return stageX - player.getCamera().position.x + 400;
  }

  @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    return enable && player.health.isAlive() ? down2(event, pointer) : false;
  }

  boolean isTouchingFire(InputEvent event){
    return toScreenX(event.getStageX()) < 380;
  }

  boolean isTouchBack(InputEvent event){
    // True inside a circle of radius 48 centred at screen (690, 50); e.g. a touch at (700, 60)
    // gives 100 + 100 = 200, which is within 2304.
    float ox = toScreenX(event.getStageX()) - 690;
    float dy = event.getStageY() - 50;
    final float max_square_len = 48 * 48;
    return ox * ox + dy * dy <= max_square_len;
  }

  boolean down2(InputEvent event, int pointer){
    boolean ok = false;
    // A successful move touch cancels any fire in progress, while a fire touch instead clears
    // showMoveAnimation so update stops sliding the player during aiming.
    if(isTouchBack(event)){
      ok = controlMove.touchDown(event, pointer);
      if(ok){
        if(controlFire.pointer != -1){
          controlFire.cancelFire();// stop fire
        }
      }
    }else if(isTouchingFire(event)){
      ok = controlFire.touchDown(event, pointer);
      if(ok) {
        if (controlMove.pointer != -1) {
          controlMove.showMoveAnimation = false;
        }
      }
    }
    return ok;
  }

  @Override public void touchDragged(InputEvent event, float x, float y, int pointer) {
    // After death, dragging or releasing a claimed pointer only frees it, without firing or
    // changing the animation.
    if(!player.health.isAlive()){
      if(pointer == controlMove.pointer){
        controlMove.cancelMove();
      }else if(pointer == controlFire.pointer){
        controlFire.cancelFire();
      }
    }else {
      if (pointer == controlFire.pointer) {
        controlFire.touchDragged(event, pointer);
      } else if (pointer == controlMove.pointer) {
        // move only when fire touch up
        if (controlFire.pointer == -1) {
          controlMove.touchDragged(event, pointer);
        }
      }
    }
  }

  @Override public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    if(!player.health.isAlive()){
      if(pointer == controlMove.pointer){
        controlMove.cancelMove();
      }else if(pointer == controlFire.pointer){
        controlFire.cancelFire();
      }
    }else {
      if (pointer == controlMove.pointer) {
        controlMove.touchUp(event, pointer);
      } else if (pointer == controlFire.pointer) {
        controlFire.touchUp(event, pointer);
        if (controlMove.pointer != -1) {
          // showMoveAnimation was cleared when the fire touch went down, so forceChange switches
          // the back animation on again and the player resumes moving after the shot.
          controlMove.move(event, true);
        }
      }
    }
  }

  void update(float dt){
    controlFire.fire_emit.update(dt);
    // move the player while moving and not aiming-fire
    if(controlFire.pointer == -1 && controlMove.pointer != -1
       && controlMove.showMoveAnimation){
      ComponentActor actor = player.getActor();
      // Moves left; e.g. move_speed 100 and dt 0.02 shift the actor 2 units before the result
      // passes through wrapX.
      float new_x = actor.getX() - player.move_speed * dt;
      actor.setX(player.wrapX(new_x));
    }
  }

  /**
   * Frees both pointers without firing; ControlMove keeps whatever animation it was playing.
   */
  void cancel() {
    if(controlMove.pointer != -1) {
      controlMove.cancelMove();
    }
    if(controlFire.pointer != -1) {
      controlFire.cancelFire();
    }
  }
}

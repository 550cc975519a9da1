/*
 * Turns one fire touch into a slingshot-style shot. Touch down records an anchor point, plays the
 * gather animation and shows the aim path. Each drag recomputes player.gunRotate and
 * player.bullet_speed from the offset to that anchor. Release fires if the touch travelled far
 * enough and the emitter allows it. Only one pointer is tracked at a time, with -1 meaning none,
 * and cancelFire must run before the next touch can be accepted.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

public class ControlFire {
  /**
   * take() gates each shot in touchUp, and Control2.update advances the emitter every frame.
   */
  final EmitterSimulator2 fire_emit = new EmitterSimulator2(0.1f).setEnabled(true);
  PlayerBehavior player;
  int pointer = -1;
  float touchX, touchY;
  /**
   * Anchor in screen coordinates; touchX always equals it after initDownAngle.
   */
  float initScreenX;

  public boolean touchDown(InputEvent event, int pointer) {
    if(this.pointer != -1) {
      return false;
    }
    this.pointer = pointer;
    // Returns true whenever the pointer is claimed.
    return initDownAngle(event, event.getStageX());
  }

  public void touchDragged(InputEvent event, int pointer) {
    player.gunRotate = calculateAngle(event);
    player.bullet_speed = calculateSpeed(toScreenX(event.getStageX()), event.getStageY());
  }

  // do fireAction
  public void touchUp(InputEvent event, int pointer) {
    float dx = toScreenX(event.getStageX()) - touchX;
    float dy = touchY - event.getStageY();
    // Requires more than 4 units of travel from the anchor, so a plain tap does not fire; the path
    // is hidden and the pointer freed either way.
    boolean far_enough = dx*dx+dy*dy > 16;
    if(far_enough && fire_emit.take()) {
      player.fire_action();
    }
    cancelFire();
  }

  /**
   * screenX receives a stage x and is converted to screen space here.
   */
  boolean initDownAngle(InputEvent event, float screenX){
    ComponentActor actor = player.getActor();
    SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
    Skeleton skeleton = skeletonComponent.getSkeleton();
    AnimationState state = skeletonComponent.getAnimationState();
    skeleton.updateWorldTransform();
    setPathVisible(true);
    state.setAnimation(0, player.getSpineData().s("gather"), false);
    player.bullet_speed = initSpeed();
    initScreenX = toScreenX(screenX);
    touchX = initScreenX;
    touchY = event.getStageY();
    player.gunRotate = calculateAngle(event);
    return true;
  }

  float initSpeed(){ return 200; }

  float toScreenX(float stageX){
    return stageX - player.getCamera().position.x + 400;
  }

  void setPathVisible(boolean visible){
    Actor pathActor = player.path_actor;
    if(pathActor != null)
      pathActor.setVisible(visible);
  }

  float calculateAngle0(InputEvent event){
    ComponentActor actor = player.getActor();
    CharacterData characterData = player.getCharacterData();
    float dx = event.getStageX() - actor.getX();
    float dy = event.getStageY() - (actor.getY() + characterData.hit_height * actor.getScaleY() / 2);
    // Negating both components gives the direction from the touch toward the actor's mid-height.
    float degree = (float)(Math.atan2(-dy, -dx)*180.0/Math.PI);
    return PlayerBehavior.wrap_degree(10 + degree);
  }

  float calculateAngle(InputEvent event){
    float ts = toScreenX(event.getStageX());
    float dx, dy;
    float stageY = event.getStageY();
    // Because touchX equals initScreenX, dx is never negative, so dragging left or down points the
    // gun the opposite way like pulling a slingshot. For example, dragging 50 left and 50 down
    // gives dx=50 and dy=50, which is 45 degrees, and the 10-degree offset makes 55 before
    // wrap_degree.
    if(ts > initScreenX) {
      dx = ts - touchX;
      dy = stageY - touchY;
    }else{
      dx = touchX - ts;
      dy = touchY - stageY;
    }
    float degree = (float)(Math.atan2(dy, dx)*180.0/Math.PI);
    return PlayerBehavior.wrap_degree(10 + degree);
  }

  float calculateSpeed(float screenX, float stageY){
    float new_w = 0;
    ComponentActor pa = player.getActor();
    if(pa != null){
      float dx = screenX - touchX;
      float dy = stageY - touchY;
      float d = (float)Math.sqrt(dx*dx+dy*dy);
      float max_len = 100;
      // Speed grows linearly from 200 at the anchor to 1100 at 100 units or more; a 50-unit drag
      // gives 200 + 450 = 650.
      float alpha = Math.min(d / max_len, 1);
      float min_w = initSpeed();
      new_w = min_w + 900*alpha;
    }
    return new_w;
  }

  float calculateSpeed0(float screenX, float stageY){
    float new_w = 0;
    ComponentActor pa = player.getActor();
    if(pa != null){
      float dx = screenX - initScreenX;
      float dy = stageY - pa.getY() - 50;
      float d = (float)Math.sqrt(dx*dx+dy*dy);
      float max_len = 100;
      float alpha = Math.min(d / max_len, 1);
      float min_w = initSpeed();
      new_w = min_w + 900*alpha;
    }
    return new_w;
  }

  void cancelFire() {
    // player.gunRotate and bullet_speed keep their last values.
    setPathVisible(false);
    pointer = -1;
  }
}

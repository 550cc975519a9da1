/*
 * Tracks the single touch holding the back button and keeps the player's looping Spine animation
 * in step with it: "back" while the touch is on the right half of the screen, "idle" otherwise. It
 * only flips showMoveAnimation and the animation, and Control2.update reads that flag to move the
 * actor.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;

public class ControlMove {
  PlayerBehavior player;
  int pointer = -1;
  /**
   * True while the back animation plays; Control2 also clears it directly when firing starts.
   */
  boolean showMoveAnimation;

  public boolean touchDown(InputEvent event, int pointer) {
    boolean ok = this.pointer == -1;
    if(ok) {
      this.pointer = pointer;
      showMoveAnimation = false;
      move(event);
    }
    return ok;
  }

  float toScreenX(float stageX){
    return stageX - player.getCamera().position.x + 400;
  }

  void move(InputEvent event){
    move(event, false);
  }

  void move(InputEvent event, boolean forceChange){
    if(pointer >= 0) {
      float screen_x = toScreenX(event.getStageX());
      boolean rightHalf = screen_x > 400;
      // XOR sets an animation only when the wanted state differs from the current one, so repeated
      // drags on the same side do not restart the loop; with forceChange the wanted state is
      // always on.
      boolean change = (forceChange || rightHalf) ^ showMoveAnimation;
      if (change) {
        if (!showMoveAnimation) {
          showMoveAnimation = true;
          ComponentActor actor = player.getActor();
          SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
          AnimationState state = skeletonComponent.getAnimationState();
          Skeleton skeleton = skeletonComponent.getSkeleton();
          state.setAnimation(0, player.getSpineData().s("back"), true);
          // Resets slots to their setup pose after switching to the back loop.
          skeleton.setSlotsToSetupPose();
        } else {
          showMoveAnimation = false;
          ComponentActor actor = player.getActor();
          SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
          AnimationState state = skeletonComponent.getAnimationState();
          Skeleton skeleton = skeletonComponent.getSkeleton();
          state.setAnimation(0, player.getSpineData().s("idle"), true);
          skeleton.setSlotsToSetupPose();
        }
      }
    }
  }

  public void touchDragged(InputEvent event, int pointer) {
    move(event);
  }

  public void touchUp(InputEvent event, int pointer) {
    upMove();
  }

  /**
   * Used on death or cancel: frees the pointer but leaves the current animation playing.
   */
  void cancelMove(){
    showMoveAnimation = false;
    pointer = -1;
  }

  void upMove() {
    pointer = -1;
    showMoveAnimation = false;
    ComponentActor actor = player.getActor();
    SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
    AnimationState state = skeletonComponent.getAnimationState();
    state.setAnimation(0, player.getSpineData().s("idle"), true);
    Skeleton skeleton = skeletonComponent.getSkeleton();
    // Unlike move, this resets bones as well as slots.
    skeleton.setToSetupPose();
  }
}

/*
 * Turns touch input into player walking and slingshot-style aiming and firing. ControlMove and
 * ControlFire each hold at most one pointer, with -1 when free. A touch right of screen x 300
 * claims the move pointer; otherwise a touch on the player's body claims the fire pointer, and the
 * two cancel or pause each other when both are down. While aiming, drags set gunRotate and
 * bullet_speed, and release fires if fire_emit allows. update must run each frame: it advances
 * fire_emit and walks the actor toward smaller x while only the move pointer is active.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

@Deprecated
public class Control extends InputListener {
    PlayerBehavior player;
    ControlMove controlMove = new ControlMove();
    ControlFire controlFire = new ControlFire();

    /**
     * When false, touchDown claims no pointers; drags and releases of pointers already held are
     * still handled.
     */
    boolean enable = true;

    /**
     * A release fires only when this emitter's take() returns true; update advances it each frame.
     */
    EmitterSimulator2 fire_emit = new EmitterSimulator2( 1).setEnabled(true);


    Control(PlayerBehavior player) {
        this.player = player;
    }

    void setPathVisible( boolean visible) {
        if( player.path_actor != null) {
            player.path_actor.setVisible( visible);
        }
    }

    float toScreenX( float stageX) {
        // Converts stage x to a position on the 800-wide screen with the camera centred; a camera
        // at 1000 and stage x 1100 give 500.
        return stageX - player.getCamera().position.x + 400;
    }

    @Override
    public boolean touchDown( InputEvent event, float x, float y, int pointer, int button) {
        // Returning true makes scene2d send this pointer's later drag and up events here; a dead
        // player or a disabled control claims nothing.
        return enable && player.health.isAlive() ? down2(event, pointer) : false;
    }

    boolean isTouchingFire( InputEvent event) {
        boolean result = false;
        ComponentActor actor = player.getActor();
        if( actor != null) {
            CharacterData characterData = player.getCharacterData();
            float w = 80;
            float x = actor.getX();
            float y = actor.getY();

            float sx = event.getStageX();
            float sy = event.getStageY();
            // The hit box spans 80 either side of the actor's x and runs from its y up to
            // hit_height. An actor at (500, 100) with hit_height 120 accepts stage x 420 to 580
            // and y 100 to 220.
            result =  x - w <= sx && sx <= x + w && sy >= y && sy <= y + characterData.hit_height;
        }
        return result;
    }

    boolean isTouchBack(InputEvent event) {
        return toScreenX( event.getStageX()) > 300;
    }

    boolean down2( InputEvent event, int pointer) {
        boolean ok = false;
        // Move wins when the touch is right of screen x 300, even if it is also on the player.
        if( isTouchBack( event)) {
            ok = controlMove.touchDown( event, pointer);
            if( ok && controlFire.pointer != -1) {
                // A new move touch drops an aim in progress without firing.
                controlFire.cancelFire();
            }
        } else if( isTouchingFire(event)) {
            ok = controlFire.touchDown( event, pointer);
            if( ok && controlMove.pointer != -1) {
                // Stops update from walking while aiming; the fire pointer's touchUp turns walking
                // back on.
                controlMove.showMoveAnimation = false; // no animation were taken.
            }
        }
        return ok;
    }


    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        // player dead
        if( !player.health.isAlive()) {
            // After death, the pointer's control is released without firing or changing animation.
            if( pointer == controlMove.pointer) {
                controlMove.cancelMove();
            } else if( pointer == controlFire.pointer) {
                controlFire.cancelFire();
            }
            return;
        }

        if( pointer == controlFire.pointer) {
            controlFire.touchDragged( event, pointer);
        } else if( pointer == controlMove.pointer && controlFire.pointer == -1) {
            controlMove.touchDragged( event, pointer);
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if( !player.health.isAlive()) {
            if( pointer == controlMove.pointer) {
                controlMove.cancelMove();
            } else if( pointer == controlFire.pointer) {
                controlFire.cancelFire();
            }
            return;
        }
        if( pointer == controlMove.pointer) {
            controlMove.touchUp( event, pointer);
        } else if( pointer == controlFire.pointer) {
            controlFire.touchUp(event, pointer);
            if( controlMove.pointer != -1) {
                // Forcing the change restarts the back animation and walking for a move pointer
                // still held, since showMoveAnimation was cleared when aiming began.
                controlMove.move( event, true);
            }
        }
    }

    void update( float dt) {
        fire_emit.update(dt);

        // Walks only while the move pointer is held, no fire pointer is held and the move state is
        // on. For example, move_speed 120 at dt 0.02 shifts the actor 2.4 toward smaller x before
        // wrapX.
        if( controlFire.pointer == -1 && controlMove.pointer != -1 && controlMove.showMoveAnimation) {
            ComponentActor actor = player.getActor();

            float dx = player.move_speed *dt;
            float x = actor.getX() - dx;
            actor.setX( player.wrapX( x));
        }
    }

    void cancel() {
        // Releases both pointers without firing and without touching the animation.
        if( controlMove.pointer != -1) {
            controlMove.cancelMove();
        }
        if( controlFire.pointer != -1) {
            controlFire.cancelFire();
        }
    }

    class ControlFire {
        int pointer = -1;
        float initScreenX; // record to calculate bullet speed

        public boolean touchDown(InputEvent event, int pointer) {
            // Only one fire pointer at a time; a second touch on the player is refused.
            if( this.pointer != -1) {
                return false;
            }

            this.pointer = pointer;
            return initDownAngle(event, event.getStageX());
        }

        public void touchDragged( InputEvent event, int pointer) {
            player.gunRotate = calculateAngle(event);

            float sx = toScreenX(event.getStageX());
            player.bullet_speed = calculateSpeed(sx, event.getStageY());
        }

        public void touchUp( InputEvent event, int pointer) {
            // Fires only when fire_emit.take() allows it; the aim is cleared either way.
            if( fire_emit.take()) {
            player.fire_action();
            }
            cancelFire();
        }

        boolean initDownAngle( InputEvent event, float screenX) {
            ComponentActor actor = player.getActor();
            SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            AnimationState state = skeletonComponent.getAnimationState();

            skeleton.updateWorldTransform();

            setPathVisible(true);

            {
                // Plays gather once on track 0, replacing walking or idle.
                state.setAnimation( 0, player.getSpineData().s("gather"), false);
            }

            {
                // initScreenX anchors calculateSpeed, so the bullet starts at 200 and speeds up as
                // the finger moves away from where the aim began.
                initScreenX = toScreenX(screenX);
                player.bullet_speed = initSpeed();

                player.gunRotate = calculateAngle(event);

            }

            return true;
        }

        float initSpeed() {
            return 200;
        }

        float calculateAngle(InputEvent event) {
            ComponentActor actor = player.getActor();
        float angle;
        {
            CharacterData characterData = player.getCharacterData();
            float dx = event.getStageX() - actor.getX();
            float dy = event.getStageY() - (actor.getY() + characterData.hit_height / 2);
            // atan2 of the negated offsets points from the touch back through the body centre, so
            // dragging one way aims the other. A touch straight left of centre gives 0 and one
            // straight below gives 90, each then plus 10 before wrap_degree.
            float degree = (float) (Math.atan2( -dy, -dx) * 180 / Math.PI);
            degree = 10 + degree;
            angle = PlayerBehavior.wrap_degree(degree);
        }

        return angle;
    }

        float calculateSpeed( float screenX, float screenY) {
            ComponentActor pa = player.getActor();
            if( pa == null) {
                return 0;
            } else {
                final float dx = screenX - initScreenX;
                // screenY receives the stage y; dy is measured from 50 above the actor's y.
                final float dy = screenY - pa.getY() - 50;
                final float bias = 100;
                float l = (float) Math.sqrt(dx*dx + dy*dy);
                // Speed rises with distance up to 100 and then stays at 1100; dx 30 and dy 40 give
                // l 50, alpha 0.5 and a speed of 650.
                float alpha = Math.min( l / bias, 1);
                return initSpeed() + 900*alpha;
            }
        }

        void cancelFire() {
            setPathVisible(false);
            pointer = -1;
        }
    }

    class ControlMove {
        int pointer = -1;
        /**
         * True while the back animation runs and update walks the actor; move keeps the animation
         * in step with this flag.
         */
        boolean showMoveAnimation;

        public boolean touchDown(InputEvent event, int pointer) {
            boolean result = false;
            if( this.pointer == -1) {
                this.pointer = pointer;
                showMoveAnimation = false;
                move(event);
                result = true;
            }
            return result;
        }

        void move( InputEvent event) {
            move( event, false);
        }

        void move( InputEvent event, boolean forceChange) {
            if( pointer>=0) {
                float x = toScreenX(event.getStageX());
                // Moving means forced, or a touch right of screen x 400. A touch at 350 is claimed
                // as move but leaves the player idle until dragged past 400.
                final boolean moving = forceChange || x > 400;
                // The XOR is true only when the wanted state differs from the current one, so the
                // animation is reset on a change rather than on every drag event.
                boolean change = moving ^ showMoveAnimation;
                if( change) { // active change
                    if( !showMoveAnimation) {
                        showMoveAnimation = true;

                        ComponentActor actor = player.getActor();
                        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
                        AnimationState state = skeletonComponent.getAnimationState();
                        Skeleton skeleton = skeletonComponent.getSkeleton();
                        state.setAnimation(0, player.getSpineData().s("back"), true);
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

        void cancelMove() {
            // Unlike upMove, leaves the animation and pose as they are.
            showMoveAnimation = false;
            pointer = -1;
        }

        void upMove(){
            pointer = -1;
            showMoveAnimation = false;
            ComponentActor actor = player.getActor();
            SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
            AnimationState state = skeletonComponent.getAnimationState();
            state.setAnimation(0, player.getSpineData().s("idle"), true);

            Skeleton skeleton = skeletonComponent.getSkeleton();
            // setToSetupPose resets bones as well as slots, so no pose left over from back carries
            // into idle.
            skeleton.setToSetupPose();
        }
    }
}

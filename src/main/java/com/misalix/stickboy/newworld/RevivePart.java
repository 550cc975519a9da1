/*
 * Part that revives its actor when entered. It refills Health to max, then resets the skeleton to
 * its setup pose and loops idle on track 0. The actor needs the "hp" and "spine-data" parts and a
 * SkeletonComponent. No HUD message is sent.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

public class RevivePart extends PartComponent {
    @Override
    public void enter() {
        super.enter();
        ComponentActor actor = getActor();
        // Base::Health
        Health health = (Health) actor.getPartComponentByTag(Health.TAG);
        health.setHP_unsafe(health.getMax());
        // Base::Skeleton
        ObjectPart<SpineData> objectPart = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
        SkeletonComponent sc = actor.getComponentByType(SkeletonComponent.class);
        sc.getSkeleton().setToSetupPose();
        sc.getAnimationState()
                .setAnimation(0, objectPart.attachment().s("idle"), true);
    }
}

/*
 * Static helpers that bring a dead actor back. They refill its Health to max and tell the HUD,
 * reset the skeleton to its setup pose with a looping idle animation, and add a Shield buf.
 * SkeletonPart and HealthPart do the skeleton and health steps when entered as parts. Each assumes
 * the actor already has the "hp" or "spine-data" part and a SkeletonComponent.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

public class Revive {
    public static Health reviveHealth(Health health) {
        // Sets hp directly, because addHP ignores every change while hp is 0 or below.
        health.setHP_unsafe(health.getMax());
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            // Sent only when a screen exists. f = 1 is a full bar, the same as getPercent at max.
            MessageChannels.Message message = screen.getShareMessage();
            message.f = 1;
            screen.getHub().sendMessage(message, MessageChannels.UPDATE_HP_f);
        }
        return health;
    }

    public static Health reviveHealth(ComponentActor actor) {
        Health health = (Health) actor.getPartComponentByTag(Health.TAG);
        return reviveHealth(health);
    }

    public static SkeletonComponent resetSkeleton(ComponentActor actor) {
        ObjectPart<SpineData> objectPart = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
        SkeletonComponent sc = actor.getComponentByType(SkeletonComponent.class);
        // Plays idle looping on track 0, then snaps the skeleton to its setup pose.
        sc.getAnimationState()
                .setAnimation(0, objectPart.attachment().s("idle"), true);
        sc.getSkeleton().setToSetupPose();
        return sc;
    }

    public static Buf.Shield addShield(ComponentActor actor) {
        BufList bl = actor.getComponentByType(BufList.class);
        // Creates the BufList if the actor has none, so the shield always has somewhere to go.
        if (null == bl) {
            bl = new BufList();
            actor.addComponent(bl);
        }
        // While this Shield is in the BufList, Health.dec ignores damage.
        Buf.Shield shield = new Buf.Shield(3.f);
        bl.addBuf(shield);
        return shield;
    }

    public static class SkeletonPart extends PartComponent {
        public SkeletonPart() {
            setTag("reset-skeleton");
        }

        @Override
        public void enter() {
            super.enter();
            ComponentActor actor = getActor();
            ObjectPart<SpineData> objectPart = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
            SkeletonComponent sc = actor.getComponentByType(SkeletonComponent.class);
            // Here the pose is reset before the idle animation is set, the reverse of the order in
            // resetSkeleton.
            sc.getSkeleton().setToSetupPose();
            sc.getAnimationState()
                    .setAnimation(0, objectPart.attachment().s("idle"), true);
        }
    }

    public static class HealthPart extends PartComponent {
        public HealthPart() {
            setTag("health-part");
        }

        @Override
        public void enter() {
            super.enter();
            ComponentActor actor = getActor();
            Health health = (Health) actor.getPartComponentByTag(Health.TAG);
            // Refills hp without sending the HUD message that reviveHealth sends.
            health.setHP_unsafe(health.getMax());
        }
    }
}

/*
 * Gives the weapon-creation helpers for skeleton slots in this package. createWeapon turns a
 * slot's region attachment into a separate WeaponBehavior actor placed at the attachment's world
 * position, scale and angle, with a rotate speed of 200. The shared static vector is reused on
 * each call.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;

public class Utils {
    public static final Vector2 v = new Vector2();

    static WeaponBehavior createWeapon(Slot slot)
    {
        return createWeapon(slot, 1);
    }

    static WeaponBehavior createWeapon(Slot slot,
                                       float scale)
    {
        WeaponBehavior wb;
        // A missing slot or empty slot yields null, so callers must handle having no weapon.
        if(slot == null || slot.getAttachment() == null){
            wb = null; // 武器都没有
        }
        else{
            // The cast assumes a region attachment, and any other attachment type throws
            // ClassCastException.
            RegionAttachment ra = (RegionAttachment)slot.getAttachment();
            Skeleton skeleton = slot.getSkeleton();
            Bone bone = slot.getBone();
            // 更新骨骼世界数据
            Bone root = skeleton.getRootBone();
            // The root scale is set before the world update so the read values include it. The
            // skeleton keeps this scale after the call returns.
            root.setScale(scale);
            skeleton.updateWorldTransform();
            // 创建武器行为
            wb = new WeaponBehavior(skeleton.getSkin().getName());
            wb.setRegion(ra.getRegion());

            // 计算位置、旋转角度、缩放系数，都是世界坐标系
            float scaleX = ra.getScaleX() * bone.getWorldScaleX();
            float scaleY = ra.getScaleY() * bone.getWorldScaleY();
            float rot = ra.getRotation() + bone.getWorldRotation(); // 武器角度+骨骼角度
            if(skeleton.getFlipX())
            {
                // On a flipped skeleton the computed angle is replaced by a fixed -180, and the
                // weapon is drawn flipped vertically further down.
                rot = -180;
            }
            ComponentActor actor = wb.getActor();
            actor.setScale(scaleX, scaleY);
            actor.setRotation(rot);
            wb.setRotateSpeed(200);
            // 计算位置
            bone.localToWorld(v.set(ra.getX(), ra.getY()).scl(ra.getScaleX(), ra.getScaleY()).rotate(ra.getRotation()))
                    .add(skeleton.getX(), skeleton.getY());
            actor.setPosition(v.x, v.y);

            if(skeleton.getFlipX())
            {
                wb.setFlipY(true);
            }
        }
        return wb;
    }
}

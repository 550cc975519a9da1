/*
 * Tests a rotated rectangle against the boxes of chosen Spine skeleton slots, which serve as the
 * player's hit areas. The constructor resolves each name to a slot once and keeps names and slots
 * in matching order. prepareCheck must run first each time, with actor set, so bone world
 * transforms reflect the actor's current scale. check then builds a centred box per slot and
 * returns the first name that intersects. The box and vector are reused scratch fields, so calls
 * must not overlap.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;
import com.misalix.components.ComponentActor;

/** 用slot包围盒做碰撞检测
 **/
public class PlayerBody {
    Skeleton skeleton;
    String[] names;
    Slot[]  slots;
    ComponentActor actor;

    /**
     * These are scratch objects overwritten on every slot, so a returned value never depends on an
     * earlier one.
     */
    final Rectangle box = new Rectangle();
    final Vector2 v = new Vector2();

    public PlayerBody(Skeleton skeleton, String[] names)
    {
        this.skeleton = skeleton;
        this.names = names;
        slots = new Slot[names.length];
        int n = names.length;
        for(int i=0; i<n; i++){
            slots[i] = skeleton.findSlot(names[i]);
        }
    }

    void prepareCheck()
    {
        // The actor's scale is copied onto the root bone so every world position and size below
        // includes it.
        skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        skeleton.updateWorldTransform();
    }

    /**@return 返回碰撞slot名称，null表示没有碰撞**/
    String check(Rectangle rect, float rotation)
    {
        int n = slots.length;
        // Slots are tested in the order of names, so an earlier name wins when several overlap.
        for(int i=0; i<n; ++i){
            Slot slot = slots[i];
            Bone bone = slot.getBone();
            Attachment attachment = slot.getAttachment();
            float rot = bone.getWorldRotation();
            float scaleX = bone.getWorldScaleX();
            float scaleY = bone.getWorldScaleY();
            // A slot with no attachment fails both instanceof tests and is skipped.
            if(attachment instanceof RegionAttachment){
                RegionAttachment ra = (RegionAttachment)slot.getAttachment();
                // The attachment's x, y is its centre in bone space; its own rotation and scale
                // turn and size the region about that centre.
                v.set(ra.getX(), ra.getY());
                bone.localToWorld(v).add(skeleton.getX(), skeleton.getY());
                rot += ra.getRotation();
                // Size multiplies the region size, its own scale and the bone's world scale. For
                // example, a 40x20 region with a bone at 2x1 gives an 80x20 box.
                box.width = ra.getWidth() * ra.getScaleX() * scaleX;
                box.height = ra.getHeight() * ra.getScaleY() * scaleY;
            }
            else if(attachment instanceof SkinnedMeshAttachment){
                SkinnedMeshAttachment sm = (SkinnedMeshAttachment)attachment;
                // 网格附件取骨骼原点作为位置
                bone.localToWorld(v.set(0, 0)).add(skeleton.getX(), skeleton.getY());
                // Mesh boxes keep the bone's world rotation, because only region attachments add
                // their own angle.
                box.width = sm.getWidth() * scaleX;
                box.height = sm.getHeight() * scaleY;
            }
            else continue;
            box.x = v.x - box.width/2;
            box.y = v.y - box.height/2;
            // Both boxes use a 0.5 anchor, so each is rotated about its centre.
            boolean ok = com.misalix.common.Utils.isIntersect(rect, 0.5f, 0.5f, rotation, box, 0.5f, 0.5f, rot);

            if(ok) return names[i];
        }
        return null;
    }
}

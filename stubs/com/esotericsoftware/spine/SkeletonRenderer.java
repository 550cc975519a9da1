// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.SkeletonRenderer (no registry serves that API):
// draws the region attachments of the slots in order, at their bones plus the skeleton position, tinted by
// skeleton colour x slot colour x batch colour. It never calls begin/end; a PolygonSpriteBatch is drawn to the same way.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkeletonRenderer {
	final float[] vertices = new float[20];
	final Color color = new Color();
	final Vector2 corner = new Vector2();

	/**
	 * Every slot is drawn with the batch's current blend function, while the Spine runtime's
	 * renderer switches the blend function for slots that use additive blending.
	 */
	public void draw(Batch batch, Skeleton skeleton) {
		for (int i = 0; i < skeleton.slots.size; i++) {
			Slot slot = skeleton.slots.get(i);
			if (!(slot.attachment instanceof RegionAttachment)) continue;
			RegionAttachment attachment = (RegionAttachment)slot.attachment;
			TextureRegion region = attachment.getRegion();
			float packed = color.set(skeleton.color).mul(slot.color).mul(batch.getColor()).toFloatBits();
			float[] offset = attachment.getOffset();
			for (int c = 0, v = 0; c < 8; c += 2, v += 5) {
				slot.bone.localToWorld(corner.set(offset[c], offset[c + 1]));
				vertices[v] = corner.x + skeleton.x;
				vertices[v + 1] = corner.y + skeleton.y;
				vertices[v + 2] = packed;
				vertices[v + 3] = c < 4 ? region.getU() : region.getU2();
				vertices[v + 4] = c == 0 || c == 6 ? region.getV2() : region.getV();
			}
			batch.draw(region.getTexture(), vertices, 0, 20);
		}
	}
}

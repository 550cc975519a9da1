// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.attachments.AtlasAttachmentLoader (no registry
// serves that API): a region attachment gets the atlas region named by its path.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Skin;

public class AtlasAttachmentLoader implements AttachmentLoader {
	final TextureAtlas atlas;

	public AtlasAttachmentLoader(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
		TextureRegion region = atlas.findRegion(path);
		if (region == null) throw new RuntimeException("Region not found in atlas: " + path);
		RegionAttachment attachment = new RegionAttachment();
		attachment.setRegion(region);
		return attachment;
	}

	public SkinnedMeshAttachment newSkinnedMeshAttachment(Skin skin, String name, String path) {
		// The path is ignored and a missing region never throws, unlike the runtime loader.
		return new SkinnedMeshAttachment();
	}
}

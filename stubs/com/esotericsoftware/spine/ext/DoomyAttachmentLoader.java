// Stand-in for the author's addition com.esotericsoftware.spine.ext.DoomyAttachmentLoader to the Spine runtime 2.x:
// gives every attachment one placeholder region, so skeleton files can be read off the GL thread before their
// atlases are loaded.
package com.esotericsoftware.spine.ext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

public class DoomyAttachmentLoader implements AttachmentLoader {
	final TextureRegion region;

	public DoomyAttachmentLoader(TextureRegion region) {
		this.region = region;
	}

	public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
		RegionAttachment attachment = new RegionAttachment();
		attachment.setRegion(region);
		return attachment;
	}

	public SkinnedMeshAttachment newSkinnedMeshAttachment(Skin skin, String name, String path) {
		return new SkinnedMeshAttachment();
	}
}

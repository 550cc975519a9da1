// Stand-in for the Spine runtime 2.x interface com.esotericsoftware.spine.attachments.AttachmentLoader (no registry
// serves that API): makes the attachments SkeletonJson reads and gives each its region.
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.Skin;

public interface AttachmentLoader {
	RegionAttachment newRegionAttachment(Skin skin, String name, String path);

	/** May return null to skip the attachment. */
	SkinnedMeshAttachment newSkinnedMeshAttachment(Skin skin, String name, String path);
}

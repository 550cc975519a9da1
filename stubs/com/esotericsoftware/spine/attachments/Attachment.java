// Stand-in for the Spine runtime 2.x class com.esotericsoftware.spine.attachments.Attachment (no registry serves
// that API).
package com.esotericsoftware.spine.attachments;

/**
 * Holds no name, unlike the runtime class.
 */
public abstract class Attachment {
}

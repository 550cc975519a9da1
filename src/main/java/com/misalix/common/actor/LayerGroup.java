/*
 * Children are drawn without a batch flush or matrix change, so this group's own scale and
 * rotation have no effect.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A plain layer: a group drawn without its own transform.
 */
public class LayerGroup extends Group {
	public LayerGroup() {
		setTransform(false);
	}
}

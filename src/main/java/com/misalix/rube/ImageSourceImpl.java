/*
 * Adapts a libGDX TextureAtlas to TextureMapper so images are found as atlas regions by name; a
 * missing name yields null from findRegion.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class ImageSourceImpl {
	private ImageSourceImpl(){}
	
	public static class AtlasMap implements TextureMapper{
		// of the atlas, not dispose here
		TextureAtlas ta;
		
		public AtlasMap(TextureAtlas ta){
			this.ta = ta;
		}

		@Override
		public TextureRegion mapR(String lcName) {
			return ta.findRegion(lcName);
		}
	}
}

package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** 由图片名称(不带路径和扩展名)查找纹理
 */
public interface TextureMapper {
	/** @return null when the name is unknown */
	TextureRegion mapR(String lcName);
}

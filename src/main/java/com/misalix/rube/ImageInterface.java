/*
 * Adds to the image vertex contract the file name, opacity and owning body index that an image
 * drawer needs.
 */
package com.misalix.rube;

/** ImageDrawer 绘制一张图片所需的数据
 */
public interface ImageInterface extends Drawer.ImageVertex {
	String getFilename();
	float getOpacity();
	int getBodyIndex();
}

package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

/** 对应数据层，JSON格式 "image" 项
 */
public class ImageData implements ImageInterface,Drawer.ImageVertex{
	// RAW
	/// 图片名称
	String name;
	//RAW
	/// 图片路径
	String file; 
	/**
	 * Stays null until cacheFileName runs.
	 */
	@Override
	public String getFilename() { return filename;}
	/// 去除路径和扩展名后的文件名称，用于查找skin的纹理地图
	String filename;
	// RAW
	/// 中心坐标
	float centerX, centerY; 
	// RAW
	/** the image size (not used)*/
	float scale; 
	// RAW
	/** the opacity between, 0-1. 1 for Opaque*/
	float opacity; 
	// RAW
	float angle;
	// RAW  对应的body在WorldData中的索引
	/// the body index in WorldData
	int bodyIndex; 
	// RAW
	float[] cornerX; // image corners,local coord
	// RAW
	float[] cornerY; // image corners
	// JSON
	boolean flipX;
	
	/**
	 * 图片名称
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 图片路径
	 * @return
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * 中心坐标 X
	 * @return
	 */
	public float getCenterX() {
		return centerX;
	}
	
	/**
	 * 中心坐标 Y
	 * @return
	 */
	public float getCenterY() {
		return centerY;
	}
	
	/** 中心坐标，在目标out中赋值
	 * @param out
	 * @return out
	 */
	public Vector2 getCenter(Vector2 out){
		return out.set(centerX,centerY);
	}
	
	/**
	 * 图片size (not used)
	 * @return
	 */
	public float getScale() {
		return scale;
	}
	
	/**
	 * opacity [0-1], 1 is opaque.
	 * @return
	 */
	@Override
	public float getOpacity() {
		return opacity;
	}
	
	/**
	 * 旋转角
	 * @return
	 */
	public float getAngle() {
		return angle;
	}

	/**
	 * 记录图片在RUBE导出文件中的BODY索引 从0开始
	 * @return
	 */
	@Override
	public int getBodyIndex() {
		return bodyIndex;
	}
	
	/**
	 * Has 4 corner of the image, each with a pair (x,y).<br/>
	 * {@link Drawer}
	 * @return
	 */
	@Override
	public float[] getCornerX() {
		return cornerX;
	}

	@Override
	public float[] getCornerY() {
		return cornerY;
	}
	
	/**
	 * @return 是否在水平方向镜像 flipped on X-axis
	 */
	@Override
	public boolean getFlipX(){
		return flipX;
	}
	
	@Override
	public String name() {
		// Returns the cached filename, not the name field. Texture lookup uses this value.
		return getFilename();
	}
	
	/** 缓存图片名称到 filename */
	void cacheFileName(){
		// Must run after file is set. A null file leaves filename null.
		filename = getFileName(file);
	}
	
	/** 获取不带路径，不带扩展名的文件名
	 * @param file
	 * @return
	 */
	public static String getFileName(String file){
		// Examples: "a/b/c.png" gives "c", "c.png" gives "c", "c" gives "c", and null gives null.
		String lcfile_name = null;
		if(file != null){
			int slash_index = file.lastIndexOf('/');
			int dot_index   = file.lastIndexOf('.');
			// Start just past the last slash, or at 0 when there is none.
			if(slash_index < 0 ) slash_index=0;else slash_index+=1;
			// A dot before the name, as in "../img/c", is no extension.
			if(dot_index   < slash_index ) dot_index =file.length();
			lcfile_name = file.substring(slash_index, dot_index);
		}
		return lcfile_name;
	}
	
	// -------Test------------
	public static void main(String[] args) {
		// Checks that every byte value survives i/255 followed by round(×255).
		for(int i=0;i<256;i++){
			float ff = i/255f;
			int back = Math.round(ff*255);
			if(i != back)
				System.out.println("not equal when i="+i);
		}
	}
}

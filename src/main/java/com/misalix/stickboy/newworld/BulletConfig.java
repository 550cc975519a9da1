/*
 * One row of the bullet table: the lcsv Column annotations map columns A to G onto these fields.
 * It holds the bullet's look, its crash effect and its size. The builder methods turn a
 * "source:name" string into an Image or into a SkeletonComponent ready for rendering.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.components.Image;
import com.misalix.components.RenderComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.smilerlee.util.lcsv.Column;

public class BulletConfig
{
	/**
	 * 子弹的类型：
	 * Image - 静态不可碎图片
	 * Spine - 动画可碎效果
	 */
	public static enum BulletType
	{
		Image,
		Spine
	}
	//
	@Column(name = "A") String tag;
	@Column(name = "B") String resource_name;
	@Column(name = "C") String effect_name;
	/**
	 * Sets whether resource_name is built as an image or as a Spine skeleton.
	 */
	@Column(name = "D") BulletType resource_type;
	@Column(name = "E") BulletType effect_type;
	/**
	 * Box size in pixels; BulletBox multiplies it by its own scale.
	 */
	@Column(name = "F") int width;
	@Column(name = "G") int height;
	//
	public String getTag()
	{
		return tag;
	}
	public BulletType getResource_type()
	{
		return resource_type;
	}

	public BulletType getEffect_type()
	{
		return effect_type;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public String getResourceName()
	{
		return resource_name;
	}

	public String getEffectName()
	{
		return effect_name;
	}

	public Image buildImage(String name_string)
	{
		Image image = null;
		if(name_string != null)
		{
			// 将相应的静态图片构造成 Image 对象
			// 格式: atlas 名字：纹理名字
			String[] strs = name_string.split(":");
			// The first part names the atlas file and the second names the region inside it.
			TextureAtlas ta = Utils.load_get(strs[0]);
			TextureRegion texture = ta.findRegion(strs[1]);
			image = new Image();
			image.setRegion(texture);
		}
		return image;
	}

	public SkeletonComponent buildSkeleton(String name_string)
	{
		SkeletonComponent sc = null;
		if(name_string != null)
		{
			// 将相应的动画配置成 SkeletonComponent 对象
			// 目前不做预读取。
			// 格式: data 名字：动画名字
			String[] strs = name_string.split(":");
			PlatformDC pdc = PlatformDC.get();
			SpineData spd = pdc.csv().getSpineData(strs[0]);
			SkeletonData sd = pdc.getSkeletonData(spd, false);
			//
			sc = Objects.skeletonDataToComponent(sd);
			// The skeleton draws through the platform's polygon sprite batch.
			sc.setPolygonSpriteBatch(pdc.getPolygonSpriteBatch());
		}
		return sc;
	}

	public RenderComponent buildComponent(String name_string, BulletType type)
	{
		RenderComponent rc = null;
		// Returns null when the type is neither Image nor Spine, for example when it is null.
		if(type == BulletType.Image)
			rc = buildImage(name_string);
		else if(type == BulletType.Spine)
			rc = buildSkeleton(name_string);
		return rc;
	}
}

/*
 * Supplies the game's BitmapFont, preferring one from the platform layer and otherwise falling
 * back to font/font.fnt in the game's AssetManager.
 */
package com.misalix.common.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;

public class BitMapFontCenter {
	
	/**
	 * 尝试去获取 BitMapFont
	 */
	public static BitmapFont tryGet() {
		BitmapFont tmp = PlatformDC.get().tryGetBMF();
		if (tmp == null) {
			// Unlike getNormalFont, this does not queue the asset, so it relies on font/font.fnt
			// being loaded already; AssetManager.get throws if it is not.
			tmp = Utils.getBaseGame().getAssetManager().get("font/font.fnt");
		}
		return tmp;
	}
	
	
	/**
	 * 获取普通的 BitmapFont；若平台未提供，则加载 font/font.fnt。
	 */
	public static BitmapFont getNormalFont() {
		BitmapFont bf = PlatformDC.get().tryGetBMF();
		if (bf == null) {
			AssetManager am = Utils.getBaseGame().getAssetManager();
			am.load("font/font.fnt", BitmapFont.class);
			// finishLoading blocks until queued assets, including this font, are loaded, so the
			// get below can succeed.
			am.finishLoading();
			bf = am.get("font/font.fnt");
			// Linear filtering is applied only to this fallback font, not to a platform-provided
			// one.
			bf.getRegion().getTexture().setFilter(
					Texture.TextureFilter.Linear,
					Texture.TextureFilter.Linear
					);
		}
		return bf;
	}
}

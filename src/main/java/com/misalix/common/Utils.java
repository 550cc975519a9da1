/*
 * Static helpers reached through BaseGame.instance. The asset part wraps the game's AssetManager,
 * and load_get blocks until one atlas is ready. The geometry part tests whether rotated rectangles
 * overlap by turning each into a four-vertex Polygon and passing both to Intersector's convex
 * overlap test.
 */
package com.misalix.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Asset helpers and small geometry helpers. Each asset name holds one reference at most: load
 * skips a name that is loaded or queued, and unload skips a name that is not, so repeated calls
 * are safe and one unload frees what any number of loads brought in.
 */
public final class Utils {
	/**
	 * Two reused polygons, so isIntersect allocates nothing; every call rewrites them, so calls
	 * must not overlap across threads.
	 */
	private static final Polygon pa = new Polygon(new float[8]), pb = new Polygon(new float[8]);

	public static BaseGame getBaseGame() {
		return BaseGame.instance;
	}

	public static AssetManager getAssetManager() {
		return getBaseGame().getAssetManager();
	}

	/**
	 * Queues the asset; AssetManager.update or finishLoading loads it.
	 */
	public static <T> void load(String name, Class<T> type) {
		AssetManager am = getAssetManager();
		if (!am.contains(name))
			am.load(name, type);
	}

	public static void unload(String name) {
		AssetManager am = getAssetManager();
		if (am.contains(name))
			am.unload(name);
	}

	public static void finishLoading() {
		getAssetManager().finishLoading();
	}

	/**
	 * Loads the atlas now if needed (render thread only) and returns it.
	 */
	public static TextureAtlas load_get(String name) {
		load(name, TextureAtlas.class);
		// finishLoadingAsset blocks until this asset and what it depends on are loaded, then
		// returns it.
		return getAssetManager().finishLoadingAsset(name);
	}

	public static TextureAtlas getTextureAtlas(String name) {
		return load_get(name);
	}

	/**
	 * The region from the first atlas that has it, or null.
	 */
	public static TextureRegion findRegion(String name, TextureAtlas[] atlases) {
		for (TextureAtlas atlas : atlases) {
			TextureRegion region = atlas.findRegion(name);
			if (region != null)
				return region;
		}
		return null;
	}

	/**
	 * The region without n px on its left and right, e.g. 100 wide and n 2 gives 96.
	 */
	public static TextureRegion cropX(TextureRegion r, int n) {
		return new TextureRegion(r, n, 0, r.getRegionWidth() - 2 * n, r.getRegionHeight());
	}

	/**
	 * Whether two rotated rectangles overlap (touching counts). Each rectangle's x, y is its
	 * bottom-left corner before rotation; it turns by rot degrees about (x + ax * w, y + ay * h).
	 */
	public static boolean isIntersect(Rectangle a, float aax, float aay, float arot, Rectangle b, float bax, float bay, float brot) {
		return Intersector.overlapConvexPolygons(place(pa, a, aax, aay, arot), place(pb, b, bax, bay, brot));
	}

	/**
	 * Same, with b not rotated.
	 */
	public static boolean isIntersect(Rectangle a, float aax, float aay, float arot, Rectangle b) {
		return isIntersect(a, aax, aay, arot, b, 0, 0, 0);
	}

	/**
	 * Rewrites the local vertices as (0,0), (w,0), (w,h), (0,h); the entries that stay 0 were zero
	 * from construction. The origin is the anchor in local units and the position is the
	 * bottom-left corner, so the polygon turns about (x + ax * w, y + ay * h).
	 */
	private static Polygon place(Polygon p, Rectangle r, float ax, float ay, float rot) {
		float[] v = p.getVertices();
		v[2] = v[4] = r.width;
		v[5] = v[7] = r.height;
		p.setOrigin(ax * r.width, ay * r.height);
		p.setPosition(r.x, r.y);
		p.setRotation(rot);
		// The vertices were edited in place, so dirty forces the transformed vertices to be
		// recomputed.
		p.dirty();
		return p;
	}

	/**
	 * s x v, written into v and returned.
	 */
	public static Vector2 cross(float s, Vector2 v) {
		// With s 2 and v (3, 4) this gives (-8, 6), which is perpendicular to v.
		return v.set(-s * v.y, s * v.x);
	}

	/**
	 * v x s, written into v and returned.
	 */
	public static Vector2 cross(Vector2 v, float s) {
		return v.set(s * v.y, -s * v.x);
	}

	public static float cross(float ax, float ay, float bx, float by) {
		// The z part of the 3D cross product. (1, 0) x (0, 1) is 1, and the result is positive
		// when b lies counter-clockwise of a.
		return ax * by - ay * bx;
	}
}

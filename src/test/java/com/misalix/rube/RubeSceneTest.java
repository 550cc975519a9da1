/*
 * Parses a small RUBE JSON scene with JsonLoader, builds it into a Box2D world with Box2dLoader,
 * and checks the bodies' sleep flags and the image's stored name. It then attaches that image to a
 * new body and draws it through a Batch proxy that captures the vertex array. The drawn x must
 * come from the body's position plus the image corner.
 */
package com.misalix.rube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonReader;

import org.junit.Test;

import java.lang.reflect.Proxy;

/** A RUBE scene read by JsonLoader, built by Box2dLoader and drawn by ImageDrawer. */
public class RubeSceneTest {
	/**
	 * Body 0 is static and awake at the origin, and body 1 is dynamic and asleep. The image is an
	 * 8 by 8 square around its centre on body 1, with a path that carries a directory.
	 */
	static final String SCENE = "{\"body\": ["
			+ "{\"name\": \"ground\", \"type\": 0, \"awake\": true, \"position\": {\"x\": 0, \"y\": 0}},"
			+ "{\"name\": \"gear\", \"type\": 2, \"awake\": false, \"position\": {\"x\": 5, \"y\": 5}}],"
			+ "\"image\": [{\"name\": \"gear\", \"file\": \"../img/gear\", \"body\": 1, \"center\": {\"x\": 0, \"y\": 0},"
			+ " \"corners\": {\"x\": [-4, 4, 4, -4], \"y\": [-4, -4, 4, 4]}}]}";

	@Test
	public void sceneKeepsSleepStateAndImageNamesAndAnAddedImageDrawsOnItsBody() {
		// Loads the Box2D natives, which must happen before a World is created.
		Box2D.init();
		World world = new World(new Vector2(0, -10), true);
		WorldData wd = new JsonLoader().loadWorld(new JsonReader().parse(SCENE));
		Box2dLoader loader = new Box2dLoader();
		loader.load(world, wd, new Vector2());
		assertTrue(loader.getBodies().get(0).isAwake());
		assertFalse(loader.getBodies().get(1).isAwake());
		ImageData gear = wd.getImageList().get(0);
		// The directory part of the file path is dropped from the stored name.
		assertEquals("gear", gear.getFilename());

		Body body = world.createBody(new BodyDef());
		// Placing the body at x 20 makes the expected vertex x equal 20 plus the corner x.
		body.setTransform(20, 0, 0);
		ImageDrawer drawer = new ImageDrawer();
		drawer.clear();
		drawer.addDrawable(body, gear, new TextureRegion());
		float[] drawn = new float[20];
		// Only the four-argument call whose second argument is a float array, the vertex form of
		// draw, is copied. Its first 20 floats are 4 vertices of 5 floats each. Every other Batch
		// call returns null.
		Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
				(proxy, method, args) -> {
					if (args != null && args.length == 4 && args[1] instanceof float[])
						System.arraycopy(args[1], 0, drawn, 0, drawn.length);
					return null;
				});
		drawer.draw(batch, 1);
		// corner x -4 on the body at x 20
		assertEquals(16, drawn[0], 1e-4f);
		// Frees the native world.
		world.dispose();
	}
}

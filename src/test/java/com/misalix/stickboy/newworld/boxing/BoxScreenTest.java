package com.misalix.stickboy.newworld.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.misalix.GdxTestSupport;
import com.misalix.common.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Box2D screen with two built stick figures, and the figures that StickBuilder and Stickman build. */
public class BoxScreenTest {
	static GdxTestSupport app;

	@BeforeClass
	public static void start() throws Exception {
		app = GdxTestSupport.startGame();
	}

	@AfterClass
	public static void exit() throws Exception {
		app.exit();
	}

	/** Every joint of the world joins its bodies where they stand: its two anchors meet. */
	static void assertJointsMeet(World world) {
		Array<Joint> joints = new Array<>();
		world.getJoints(joints);
		for (Joint j : joints)
			assertEquals(0, j.getAnchorA().dst(j.getAnchorB()), 1e-3f);
	}

	/** Where the screen's listener puts a touch at (x, y) in its world. */
	static Vector3 worldAt(BoxScreen s, int x, int y) {
		Vector2 v = s.getStage().screenToStageCoordinates(new Vector2(x, y));
		return s.getOrthoCamera().unproject(new Vector3(v, 0));
	}

	@Test
	public void aTouchedBodyFollowsTheDragOnAJointThatGoesOnRelease() throws Exception {
		app.run(() -> {
			BoxScreen s = new BoxScreen(Utils.getBaseGame()).setup(0);
			s.getOrthoCamera().update();
			assertJointsMeet(s.world);
			int joints = s.world.getJointCount();
			Vector3 at = worldAt(s, 400, 240);
			s.body0.setTransform(at.x, at.y, 0);
			Stage stage = s.getStage();
			stage.touchDown(400, 240, 0, 0);
			assertSame(s.body0, s.mouseJoint.getBodyB());
			stage.touchDragged(420, 230, 0);
			Vector3 to = worldAt(s, 420, 230);
			assertEquals(0, s.mouseJoint.getTarget().dst(to.x, to.y), 1e-3f);
			stage.touchUp(420, 230, 0, 0);
			assertNull(s.mouseJoint);
			assertEquals(joints, s.world.getJointCount());
			s.dispose();
		});
	}

	@Test
	public void aStickmansLegsHangFromItsHips() throws Exception {
		app.run(() -> {
			World world = new World(new Vector2(0, -10), true);
			new Stickman(world).setup(0, 10);
			assertJointsMeet(world);
			world.dispose();
		});
	}
}

/*
 * Builds a WorldData tree from a parsed RUBE scene. loadWorld first reads the world settings, then
 * walks the body, image, joint and object arrays in that order, handing each element to a per-kind
 * loader that fills a fresh data object. Bodies load their fixtures, and each fixture picks one
 * shape kind. Custom properties at world, body, fixture, joint and object level all go through
 * loadProperties. Every vector read shares one scratch Vector2, so one JsonLoader must not be used
 * by two threads at once, and each caller copies the vector before the next read.
 */
package com.misalix.rube;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Loads a RUBE JSON scene into a {@link WorldData}, whose instances are pure data.
 * 
 * <h1>how to load Json</h1>
 * 
 * <pre>
 * JsonReader reader = new JsonReader();
 * JsonValue root = reader.parse(Gdx.files.internal(&quot;data/test.json&quot;));
 * JsonLoader loader = new JsonLoader();
 * WorldData world = loader.loadWorld(root);
 * </pre>
 * 
 * @see WorldData
 */
public class JsonLoader {

	/**
	 * Scratch vector reused by every loadVec2 call; its contents change on the next read.
	 */
	final Vector2 v2 = new Vector2();

	/**
	 * Reads x and y into the shared v2 and returns it, with a missing coordinate becoming 0, so
	 * {"x":3} yields (3, 0). Callers must copy the result with set or new Vector2 before the next
	 * call overwrites it.
	 */
	Vector2 loadVec2(JsonValue root) {
		v2.x = root.getFloat("x", 0);
		v2.y = root.getFloat("y", 0);
		return v2;
	}

	/**
	 * Returns null when the key is absent, which lets callers keep their existing vector instead
	 * of zeroing it.
	 */
	Vector2 tryLoadVec2(JsonValue root, String key) {
		JsonValue value = root.get(key);
		return value == null ? null : loadVec2(value);
	}

	public WorldData loadWorld(JsonValue root) {
		WorldData worldData = new WorldData();
		// Gravity stays (0, 0) from WorldData's field initializer when the scene omits it.
		Vector2 v = tryLoadVec2(root, "gravity");
		if (v != null) {
			worldData.gravity.set(v);
		}

		// Absent flags become false and absent iteration counts become 1.
		worldData.allowSleep = root.getBoolean("allowSleep", false);
			worldData.autoClearForces = root.getBoolean("autoClearForces", false);
			worldData.positionIterations = root.getInt("positionIterations", 1);
			worldData.velocityIterations = root.getInt("velocityIterations", 1);

		// Load bodies
		for (JsonValue bodyMap = root.getChild("body"); bodyMap != null; bodyMap = bodyMap.next) {
			// Bodies are appended in file order, so the n-th element of the JSON body array is at
			// index n of getBodyList(). The integer body references read by loadImageData and
			// loadJoint are stored as they appear in the file.
			BodyData bodyData = loadBody(bodyMap);
			worldData.appendBody(bodyData);
		}

		// Load images
		for (JsonValue imageMap = root.getChild("image"); imageMap != null; imageMap = imageMap.next) {
			ImageData imageData = loadImageData(imageMap);
			worldData.appendImage(imageData);
		}

		// Load joints
		for (JsonValue jointsMap = root.getChild("joint"); jointsMap != null; jointsMap = jointsMap.next) {
			JointData jointData = loadJoint(jointsMap);
			worldData.appendJoint(jointData);
		}

		// Load objects
		for (JsonValue map = root.getChild("object"); map != null; map = map.next) {
			ObjectData objectData = loadObjectData(map);
			worldData.appendObject(objectData);
		}

		// The scene may have no customProperties, and then null is passed on, so getProperties()
		// can return null.
		Properties properties = loadProperties(root.get("customProperties"));
		worldData.setProperties(properties);

		return worldData;
	}

		/**
		 * Absent keys get defaults: gravityScale 1, massData-I 0.1, name and path empty,
		 * everything else 0 or false. The type is kept as the raw integer from the file.
		 */
		BodyData loadBody(JsonValue root) {
		BodyData bodyData = new BodyData();
		bodyData.name = root.getString("name", "");
		bodyData.path = root.getString("path", "");
		bodyData.type = root.getInt("type", 0);
		bodyData.gravityScale = root.getFloat("gravityScale", 1);
		bodyData.awake = root.getBoolean("awake", false);
		bodyData.bullet = root.getBoolean("bullet", false);
		bodyData.fixedRotation = root.getBoolean("fixedRotation", false);
		bodyData.massDataI = root.getFloat("massData-I", 0.1f);
		bodyData.angle = root.getFloat("angle", 0);
		bodyData.angularDamping = root.getFloat("angularDamping", 0);
		bodyData.angularVelocity = root.getFloat("angularVelocity", 0);
		bodyData.linearDamping = root.getFloat("linearDamping", 0);

		Vector2 v = tryLoadVec2(root, "linearVelocity");
		if (v != null) {
			bodyData.linearVelocity.set(v);
		}

		// Each vector is copied out of the shared scratch vector straight away, which is why v can
		// be reused for both reads.
		v = tryLoadVec2(root, "position");
		if (v != null) {
			bodyData.position.set(v);
		}

		// read fixtures
		for (JsonValue fixtureMap = root.getChild("fixture"); fixtureMap != null; fixtureMap = fixtureMap.next) {
			// Fixtures keep file order. A fixture with no recognised shape throws from loadShape
			// and aborts the whole load.
			FixtureData fixtureData = loadFixture(fixtureMap);
			bodyData.appendFixture(fixtureData);
		}

		bodyData.properties = loadProperties(root.get("customProperties"));

		return bodyData;
	}

	/**
	 * Unlike the other loaders, name, file and body are read without defaults, and center is
	 * passed to loadVec2 without a null check, so an image entry must carry all four. The file key
	 * flip maps to flipX.
	 */
	ImageData loadImageData(JsonValue root) {
		ImageData imageData = new ImageData();

		imageData.name = root.getString("name");
		imageData.file = root.getString("file");
		imageData.opacity = root.getFloat("opacity", 1);
		imageData.scale = root.getFloat("scale", 1);
		imageData.angle = root.getFloat("angle", 0);
		imageData.bodyIndex = root.getInt("body");
		imageData.flipX = root.getBoolean("flip", false);
		Vector2 tmp = loadVec2(root.get("center"));
		imageData.centerX = tmp.x;
		imageData.centerY = tmp.y;

		// corners is optional; without it this method leaves cornerX and cornerY unassigned.
		JsonValue vertices = root.get("corners");
		if (vertices != null) {
			imageData.cornerX = JsonUtil.asFloatArray(vertices.get("x"));
			imageData.cornerY = JsonUtil.asFloatArray(vertices.get("y"));
		}

		imageData.cacheFileName();

		return imageData;
	}

	ObjectData loadObjectData(JsonValue root) {
		ObjectData objectData = new ObjectData();
		objectData.name = root.getString("name", "");
		objectData.scale = root.getFloat("scale", 1);
		// position is required for objects, because root.get goes straight to loadVec2 with no
		// tryLoadVec2 fallback.
		Vector2 v = loadVec2(root.get("position"));
		objectData.position.set(v);
		objectData.properties = loadProperties(root.get("customProperties"));
		return objectData;
	}

	/**
	 * The joint type stays a string. Type-specific settings have no fields of their own; they are
	 * collected into jointData by key through add, so only keys present in the file are stored.
	 */
	JointData loadJoint(JsonValue root) {
		JointData jointData = new JointData();
		jointData.name = root.getString("name", "");
		jointData.type = root.getString("type", "");
		jointData.bodyA = root.getInt("bodyA");
		jointData.bodyB = root.getInt("bodyB");

		jointData.anchorA.set(loadVec2(root.get("anchorA")));
		jointData.anchorB.set(loadVec2(root.get("anchorB")));

		// bool
		String[] bool_keys = { "collideConnected", "enableLimit", "enableMotor" };
		// Boolean flags are added only when true, so to readers of jointData an absent flag and a
		// false one look the same.
		for (String s : bool_keys) {
			if (root.getBoolean(s, false)) {
				jointData.add(s, true);
			}
		}

		// float
		String[] float_keys = { "jointSpeed", "lowerLimit", "upperLimit", "refAngle", "motorSpeed", "maxMotorForce", "maxMotorTorque",
			"maxForce", "maxTorque", "length", "maxLength", "dampingRatio", "frequency", "correctionFactor" };
		// Each alias pair maps a spring key from the file onto the name used in float_keys.
		String[][] float_keys_alias = { { "springDampingRatio", "dampingRatio" }, { "springFrequency", "frequency" } };
		for (String s : float_keys) {
			// NaN marks absence, so a key with no value adds nothing. For example, a joint
			// carrying only lowerLimit = -0.5 adds just that one float.
			float f = root.getFloat(s, Float.NaN);
			if (!Float.isNaN(f)) {
				jointData.add(s, f);
			}
		}

		// Aliases run after the plain keys. If a file had both dampingRatio and
		// springDampingRatio, add would be called twice with dampingRatio, with the spring value
		// coming last.
		for (String[] ss : float_keys_alias) {
			float f = root.getFloat(ss[0], Float.NaN);
			if (!Float.isNaN(f)) {
				jointData.add(ss[1], f);
			}
		}

		Vector2 localAxisA = tryLoadVec2(root, "localAxisA");
		if (localAxisA != null) {
			jointData.setLocalAxisA(localAxisA);
		}

		Properties properties = loadProperties(root.get("customProperties"));
		if (properties != null) {
			jointData.setProperties(properties);
		}
		return jointData;
	}

	/**
	 * radius has no default and must be present; center stays (0, 0) when absent.
	 */
	ShapeData.Circle loadCircle(JsonValue root) {
		ShapeData.Circle circle = new ShapeData.Circle();
		circle.radius = root.getFloat("radius");
		Vector2 v = tryLoadVec2(root, "center");
		if (v != null) {
			circle.center.set(v);
		}
		return circle;
	}

	/**
	 * Vertices are kept as parallel x and y arrays, and both stay null when there is no vertices
	 * entry.
	 */
	ShapeData.Polygon loadPolygon(JsonValue root) {
		ShapeData.Polygon polygon = new ShapeData.Polygon();
		JsonValue vertices = root.get("vertices");
		if (vertices != null) {
			polygon.vertices_x = JsonUtil.asFloatArray(vertices.get("x"));
			polygon.vertices_y = JsonUtil.asFloatArray(vertices.get("y"));
		}
		return polygon;
	}

	ShapeData.Chain loadChain(JsonValue root) {
		ShapeData.Chain chain = new ShapeData.Chain();
		JsonValue vertices = root.get("vertices");
		if (vertices != null) {
			chain.vertices_x = JsonUtil.asFloatArray(vertices.get("x"));
			chain.vertices_y = JsonUtil.asFloatArray(vertices.get("y"));
		}
		// The optional neighbour vertices are stored only when their has-flag is true; a
		// nextVertex entry without hasNextVertex is ignored.
		if (root.getBoolean("hasNextVertex", false)) {
			chain.setNextVertex(loadVec2(root.get("nextVertex")));
		}
		if (root.getBoolean("hasPrevVertex", false)) {
			chain.setPrevVertex(loadVec2(root.get("prevVertex")));
		}
		return chain;
	}

	/**
	 * Checks circle, polygon and chain in that order and takes the first one present, so an entry
	 * holding both circle and polygon becomes a circle.
	 */
	ShapeData loadShape(JsonValue root) {
		ShapeData data;
		JsonValue value;
		if ((value = root.get("circle")) != null) {
			data = loadCircle(value);
		} else if ((value = root.get("polygon")) != null) {
			data = loadPolygon(value);
		} else if ((value = root.get("chain")) != null) {
			data = loadChain(value);
		} else {
			throw new IllegalArgumentException("unknown fixture shape");
		}
		return data;
	}

	FixtureData loadFixture(JsonValue root) {
		FixtureData fixtureData = new FixtureData();
		fixtureData.name = root.getString("name");
		fixtureData.density = root.getFloat("density", 0);
		fixtureData.friction = root.getFloat("friction", 0);
		fixtureData.restitution = root.getFloat("restitution", 0);
		// Filter values are cast to short. The default mask -1 has all 16 bits set, and a file
		// value of 65535 also truncates to -1.
		fixtureData.filter_categoryBits = (short) root.getInt("filter-categoryBits", 1);
		fixtureData.filter_maskBits = (short) root.getInt("filter-maskBits", -1);
		fixtureData.filter_groupIndex = (short) root.getInt("filter-groupIndex", 0);
		fixtureData.sensor = root.getBoolean("sensor", false);
		fixtureData.shapeData = loadShape(root);
		fixtureData.properties = loadProperties(root.get("customProperties"));
		return fixtureData;
	}

	/**
	 * Returns null rather than an empty Properties when the customProperties array is absent; an
	 * empty array yields an empty Properties.
	 */
	Properties loadProperties(JsonValue root) {
		// supported property types: string, int, float, bool and vec2
		Properties prop = null;
		if (root != null) {
			prop = new Properties();
			for (JsonValue value = root.child(); value != null; value = value.next) {
				// Within one entry the type keys are tried as string, int, float, bool, vec2, and
				// only the first one found is stored. A later entry with the same name replaces
				// the earlier one in the map.
				String name = value.getString("name");
				JsonValue s = value.get("string");
				if (s != null) {
					prop.put(name, s.asString());
					continue;
				}
				s = value.get("int");
				if (s != null) {
					prop.put(name, s.asInt());
					continue;
				}
				s = value.get("float");
				if (s != null) {
					prop.put(name, s.asFloat());
					continue;
				}
				s = value.get("bool");
				if (s != null) {
					prop.put(name, s.asBoolean());
					continue;
				}
				s = value.get("vec2");
				if (s != null) {
					prop.put(name, loadVec2(s));
					continue;
				}
				// An entry with none of the five type keys is reported on standard output and
				// skipped.
				System.out.println("bla ...");
			}
		}
		return prop;
	}

	/**
	 * Parses an internal file with a fresh reader and loader on each call, so nothing is shared
	 * between loads.
	 */
	public static WorldData load(String file) {
		JsonReader reader = new JsonReader();
		JsonValue root = reader.parse(Gdx.files.internal(file));
		JsonLoader jsonLoader = new JsonLoader();
		return jsonLoader.loadWorld(root);
	}
}

/*
 * Holds fixture geometry as an empty base class with three subclasses. The circle has a radius and
 * center; polygon and chain outlines are stored as parallel x and y arrays, and the chain also
 * keeps optional neighbour vertices.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

public class ShapeData {

	public static class Circle extends ShapeData {
		public float radius;
		public final Vector2 center = new Vector2();
	}

	public static class Polygon extends ShapeData {
		float[] vertices_x;
		float[] vertices_y;

		public float[] getVerticesX() {
			return vertices_x;
		}

		public float[] getVerticesY() {
			return vertices_y;
		}
	}

	public static class Chain extends ShapeData {
		float[] vertices_x;
		float[] vertices_y;
		Vector2 nextVertex;
		Vector2 prevVertex;

		/**
		 * Allocates its own vector on first use and copies into it, so the caller may reuse the
		 * vector it passed. hasNextVertex turns true only after this call.
		 */
		void setNextVertex(Vector2 nextVertex) {
			if (this.nextVertex == null) {
				this.nextVertex = new Vector2();
			}
			this.nextVertex.set(nextVertex);
		}

		/**
		 * Same lazy allocate-and-copy as setNextVertex; a null prevVertex means none was set.
		 */
		void setPrevVertex(Vector2 prevVertex) {
			if (this.prevVertex == null) {
				this.prevVertex = new Vector2();
			}
			this.prevVertex.set(prevVertex);
		}

		public boolean hasNextVertex() {
			return nextVertex != null;
		}

		public boolean hasPrevVertex() {
			return prevVertex != null;
		}

		public Vector2 getNextVertex() {
			return nextVertex;
		}

		public Vector2 getPrevVertex() {
			return prevVertex;
		}

		public float[] getVerticesX() {
			return vertices_x;
		}

		public float[] getVerticesY() {
			return vertices_y;
		}
	}

}

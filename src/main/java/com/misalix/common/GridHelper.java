/*
 * Cell centres, worked through: with x 0, w 300 and 3 cols, xAt(0) is 50 and xAt(2) is 250. yAt
 * counts down from the top edge, y + h.
 */
package com.misalix.common;

/**
 * Cell centres of a rows x cols grid laid over a rectangle; row 0 is the top row.
 */
public class GridHelper {
	final float x, y, w, h;
	int rows = 1, cols = 1;

	public GridHelper(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public void setSize(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
	}

	public float xAt(int col) {
		return x + (col + .5f) * w / cols;
	}

	public float yAt(int row) {
		return y + h - (row + .5f) * h / rows;
	}
}

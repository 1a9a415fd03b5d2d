package com.android.base.graphics;

/**
 * A mutable point on the drawing. Identity equality on purpose: instances are map keys while
 * their values change.
 */
public class Coordinate {

	public float x;
	public float y;

	public Coordinate() {
	}

	public Coordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

package com.seltezo.pipcam;

/**
 * A point, or the vector between two points, in view pixels; the gesture state of SandboxView
 * and of the stickers.
 */
public class TouchPoint {

	private float x, y;

	public TouchPoint() {
	}

	public TouchPoint(float x, float y) {
		set(x, y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setFrom(TouchPoint point) {
		set(point.x, point.y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float length() {
		return (float) Math.hypot(x, y);
	}

	/**
	 * The signed angle in radians that turns a onto b, between -PI and PI. With the y axis
	 * pointing down, a positive angle is clockwise on the screen.
	 */
	public static float angleBetween(TouchPoint a, TouchPoint b) {
		// The raw difference can reach nearly 2 PI, and one wrap brings it back. A small turn
		// across the negative x axis gives -0.02, not about 6.26.
		double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
		if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		} else if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		}
		return (float) angle;
	}
}

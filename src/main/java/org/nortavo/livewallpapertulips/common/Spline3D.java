/*
 * Wraps the position into [0, 1), turns it into a segment and a local t, and blends the four
 * neighbouring points per axis.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * A closed Catmull-Rom curve through its control points. Position 0 is the first point, and the
 * curve passes the others in order and returns to the first at position 1.
 */
public class Spline3D {
	private final Point3D[] points;

	public Spline3D(Point3D... points) {
		this.points = points;
	}

	/**
	 * @param position along the curve; values outside [0, 1] wrap around
	 */
	public Point3D getCurrentPoint(double position) {
		int n = points.length;
		// With 4 points, position 1.3 wraps to 0.3 and scales to 1.2, so segment i = 1 runs from
		// points[1] to points[2] at t = 0.2.
		double scaled = (position - Math.floor(position)) * n;
		int i = (int) scaled % n;
		float t = (float) (scaled - Math.floor(scaled));

		Point3D p0 = points[(i + n - 1) % n];
		Point3D p1 = points[i];
		Point3D p2 = points[(i + 1) % n];
		Point3D p3 = points[(i + 2) % n];
		return new Point3D(interpolate(p0.x, p1.x, p2.x, p3.x, t), interpolate(p0.y, p1.y, p2.y, p3.y, t),
				interpolate(p0.z, p1.z, p2.z, p3.z, t));
	}

	private static float interpolate(float p0, float p1, float p2, float p3, float t) {
		// Gives p1 at t = 0 and p2 at t = 1, so the curve passes every control point.
		return 0.5f * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t
				+ (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
	}
}

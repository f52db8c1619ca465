/*
 * Moves an insect along a 3D spline and turns it to face along the curve. tick dispatches on
 * currentState: Flying advances until the point's z drops below HEIGHT_THRESHOLD, Sitting waits a
 * random time, and TakingOff flies until z rises above it again. Spline position is the elapsed
 * fraction of rotationInterval on the internal clock currTimeMillis, which only fly advances.
 */
package org.nortavo.livewallpaperbamboo;

import java.util.Random;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class Dragonfly {

	/**
	 * Sitting lasts between one and two of these, in milliseconds.
	 */
	protected static final float SIT_DURATION = 2000; 
	protected static final float HEIGHT_THRESHOLD = 1.0f;

	protected int diffuseTexture;
	protected Spline3D spline;

	// Duration of a rotation
	protected long rotationInterval = 10000;

	// The last rotation timer value
	protected long rotationTimer = 0;

	/**
	 * Internal clock read by getRotation; it stands still while sitting.
	 */
	protected long currTimeMillis = 0;
	protected long lastSystemTimeMillis = 0;

	protected Point3D currentPoint;
	protected Point3D currentRotation;

	protected float scale;

	protected enum State {
		Flying, StoppedFlying, Sitting, TakingOff
	}

	protected State currentState;

	/**
	 * Absolute system time at which sitting ends.
	 */
	protected long pauseTimer = 0;

	protected long sitDuration;

	public Dragonfly() {
		this.currentState = Dragonfly.State.Flying;		
	}
	
	public Dragonfly(Spline3D spline, long rotationInterval, float scale) {
		this.currentRotation = new Point3D();
		
		this.spline = spline;
		this.rotationInterval = rotationInterval;
		this.scale = scale;
		this.currentState = Dragonfly.State.Flying;		

	}

	public void setSpline(Spline3D spline) {
		this.spline = spline;
	}

	/**
	 * Fraction of the current cycle in [0,1]; an unset timer or a finished interval restarts the
	 * cycle at the current clock. E.g. interval 10000, timer 5000, clock 12500 gives 0.75.
	 */
	protected double getRotation() {
		if (rotationTimer == 0 || currTimeMillis - rotationTimer > rotationInterval) {
			rotationTimer = currTimeMillis;
		}
		return Math.max(Math.min(((double) currTimeMillis - rotationTimer) / rotationInterval, 1.0), 0.0);
	}

	public Point3D getCurrentPoint() {
		return currentPoint;
	}

	public double getCurrentSplinePosition() {
		return getRotation();
	}

	/**
	 * A zero timer makes the next getRotation start a fresh cycle.
	 */
	public void reset() {
		this.rotationTimer = 0;
		this.currTimeMillis = 0;
	}

	public Point3D getCurrentRotation() {
		return currentRotation;
	}

	public void tick(long systemTimeMillis) {

		switch (currentState) {
		case Flying:
			fly(systemTimeMillis);
			break;
			
		case TakingOff:
			fly(systemTimeMillis, true);
			break;

		case Sitting:
			sit(systemTimeMillis);
			break;
		}

	}

	/**
	 * lastSystemTimeMillis keeps moving so the sitting gap is never added to the clock; on waking,
	 * clock and rotationTimer both shift by sitDuration, keeping progress where it stopped.
	 */
	protected void sit(long systemTimeMillis) {
		// Check if we must take off
		lastSystemTimeMillis = systemTimeMillis;
		if (systemTimeMillis > this.pauseTimer) {
			currTimeMillis = pauseTimer;
			rotationTimer += sitDuration;
			currentState = State.TakingOff;
		}
	}

	protected void fly(long systemTimeMillis) {
		fly(systemTimeMillis, false);
	}
	
	protected void fly(long systemTimeMillis, boolean takingOff) {
		// correct current rotation time
		currTimeMillis += systemTimeMillis - lastSystemTimeMillis;
		lastSystemTimeMillis = systemTimeMillis;

		this.currentPoint = spline.getCurrentPoint(getRotation());

		// calculate the dragonfly rotation to match the curve
		double x = currentPoint.x;
		double y = currentPoint.y;
		double z = currentPoint.z;
		double xDist = 0.0001;
		
		// The look-ahead point wraps past the end, e.g. 0.99995 becomes 0.00005.
		double checkPos = getRotation() + xDist;
		if (checkPos > 1.0)
			checkPos = checkPos - 1.0;
		
		Point3D check = spline.getCurrentPoint(checkPos);
		// Degrees of the vector from the look-ahead point to the current point, projected on each
		// plane.
		currentRotation.x = (float) (Math.atan2(z-check.z, y-check.y) * 180 / Math.PI);
		currentRotation.y = (float) (Math.atan2(z-check.z, x-check.x) * 180 / Math.PI);
		currentRotation.z = (float) (Math.atan2(y-check.y, x-check.x) * 180 / Math.PI);


		currentPoint = spline.getCurrentPoint(getRotation());

		if (takingOff) {
			// If we are taking off - check if we reached the height threshold
			if (currentPoint.z > HEIGHT_THRESHOLD)
				currentState = Dragonfly.State.Flying;
		}
		else {
			// Check if we took a rest
			if (currentPoint.z < HEIGHT_THRESHOLD) {
				// Uniform in [2000, 4000) ms.
				sitDuration = (long) (new Random().nextFloat() * SIT_DURATION + SIT_DURATION);
				pauseTimer = (lastSystemTimeMillis + sitDuration);
				currentState = Dragonfly.State.Sitting;
			}
		}

	}

	public float getScale() {
		return scale;
	}

	public int getDiffuseTexture() {
		return diffuseTexture;
	}

	public void setDiffuseTexture(int diffuseTexture) {
		this.diffuseTexture = diffuseTexture;
	}
}

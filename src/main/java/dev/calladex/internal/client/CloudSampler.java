/*
 * Places the orbs of a cloud on a sphere. Each index gets a fixed height band and an angle step,
 * rotated by the phase. A cube-root radius spreads the points evenly through the volume rather
 * than bunching them at the centre. sample(index) writes the local offset into x, y and z and the
 * velocity into dx, dy and dz, to be read before the next call.
 */
package dev.calladex.internal.client;

import dev.calladex.api.animation.MistCloud;
import dev.calladex.api.animation.OrbVector;

public final class CloudSampler {
	private final MistCloud cloud;
	private final MistCloud.Motion motion;
	private final double phase;
	public double x;
	public double y;
	public double z;
	public double dx;
	public double dy;
	public double dz;
	public CloudSampler(MistCloud cloud, MistCloud.Motion motion, double phase) {
		if (!Double.isFinite(phase)) {
			throw new IllegalArgumentException("Invalid cloud phase");
		}
		this.cloud = cloud;
		this.motion = motion;
		// Only the fractional part of the phase is kept, so phases 1.25 and 0.25 give the same
		// cloud.
		this.phase = phase - Math.floor(phase);
	}
	public void sample(int index) {
		// Heights are spaced evenly from near 1 to near -1; with count 4, index 0 gets 1 - 2*0.5/4
		// = 0.75 and a horizontal radius of sqrt(1 - 0.5625) ≈ 0.66.
		double height = 1.0 - 2.0 * (index + 0.5) / cloud.count();
		double angle = index * 2.399963229728653 + phase * Math.TAU;
		double horizontal = Math.sqrt(1.0 - height * height);
		double fraction = (index + 1) * 0.7548776662466927 + phase;
		double unitDistance = Math.cbrt(fraction - Math.floor(fraction));
		double distance = cloud.radius() * unitDistance;
		double unitX = Math.cos(angle) * horizontal;
		double unitZ = Math.sin(angle) * horizontal;
		OrbVector stretch = motion.stretch();
		x = unitX * distance * stretch.x();
		y = height * distance * stretch.y();
		z = unitZ * distance * stretch.z();
		dx = 0.0 + unitX * unitDistance * stretch.x() * motion.spread();
		// Velocity points outward along the same direction, scaled by spread, and rise adds a
		// vertical drift.
		dy = motion.rise() + height * unitDistance * stretch.y() * motion.spread();
		dz = 0.0 + unitZ * unitDistance * stretch.z() * motion.spread();
	}
}

/*
 * Turns a per-second emission rate into a whole count per tick, assuming 20 ticks per second and
 * carrying the fraction between calls.
 */
package dev.calladex.internal.client;

public final class EmissionClock {
	private double fraction;
	public int tick(double perSecond, double quality, int maximum) {
		if (!Double.isFinite(perSecond) || perSecond < 0.0 || perSecond > 640.0 || !Double.isFinite(quality) || quality < 0.0 || quality > 1.0 || maximum < 0) {
			throw new IllegalArgumentException("Emission needs rate 0\u2013640, quality 0\u20131 and a nonnegative maximum");
		}
		if (quality == 0.0) {
			reset();
			return 0;
		}
		fraction += perSecond * quality / 20.0;
		// The small epsilon lets a rounding error such as 0.9999999999 still count as one. With 30
		// per second at quality 0.5, ticks yield 0, 1, 1, 0...
		int due = (int) Math.floor(fraction + 1.0E-9);
		fraction = Math.max(0.0, fraction - due);
		// Any count above the maximum is dropped, not carried.
		return Math.min(due, maximum);
	}
	public void reset() {
		fraction = 0.0;
	}
	public static double distanceScale(double squaredDistance, double range, boolean scale) {
		if (squaredDistance >= range * range) {
			return 0.0;
		}
		if (!scale || squaredDistance <= range * range * 0.25) {
			return 1.0;
		}
		// Falls linearly from 1 at half the range to 0 at the full range; range 10 at distance 7.5
		// gives 0.5.
		return Math.max(0.0, 2.0 - 2.0 * Math.sqrt(squaredDistance) / range);
	}
}

package dev.calladex.api.animation;

/**
 * Flames expand from the nozzle through broad, divergent lanes.
 */
public final class FlameCone {
	public static final int DIRECTIONS = 7;

	private FlameCone() {}

	/**
	 * Returns the offset of a point along one of the cone's lanes at the given
	 * progress, with turbulence that fades in shortly after the base.
	 */
	public static OrbVector point(
			int lane,
			double progress,
			double time,
			double length,
			double seed
	) {
		// Progress is clamped, so values outside 0 to 1 pin to the base or the tip.
		double p = Math.clamp(progress, 0.0, 1.0);
		// A point at the nozzle or a cone with no length always sits at the origin.
		if (p == 0.0 || length <= 0.0) return OrbVector.ZERO;

		// Lanes are spaced TAU / 7 apart. Lane numbers outside 0 to 6 wrap onto the same circle.
		double baseAngle = lane * Math.TAU / DIRECTIONS;
		double angle = baseAngle + seed * 1.7 + 0.18 * Math.sin(p * 8.0 - time * 0.2 + seed);
		double lobe = 0.5 + 0.5 * Math.sin(seed * 2.31 + lane * 0.73);
		// Ranges from sqrt(0.08), about 0.28, up to 1, so some lanes hug the axis and others reach
		// the rim.
		double flameDirection = Math.sqrt(0.08 + 0.92 * lobe);
		// The cone widens with progress; its radius is capped at 2.35 blocks.
		double radius = Math.min(2.35, length * 0.26) * p;
		// Turbulence ramps in over the first 12% of progress, so the flame leaves the nozzle
		// clean.
		double bodyPhase = smooth(p / 0.12);
		double turbulenceX = Math.sin(p * 19.0 - time * 0.31 + seed * 1.7)
				+ 0.4 * Math.sin(p * 31.0 + time * 0.21 + seed);
		double turbulenceY = Math.sin(p * 17.0 - time * 0.38 + seed)
				+ 0.45 * Math.sin(p * 29.0 + time * 0.23 + seed * 2.1);
		double sideways = Math.cos(angle) * flameDirection + bodyPhase * 0.14 * turbulenceX;
		double height = Math.sin(angle) * flameDirection + bodyPhase * 0.14 * turbulenceY;
		// The divisor is at least 1, so turbulence can shrink the lateral offset but never push it
		// beyond radius.
		double magnitude = Math.max(1.0, Math.hypot(sideways, height));
		return new OrbVector(radius * sideways / magnitude, radius * height / magnitude, length * p);
	}

	/** Returns a per-seed speed factor that grows slightly with particle progress. */
	public static double speed(double seed, double particleProgress) {
		// Ranges from 0.7 up to 1.3: 0.35 comes from the seed and 0.25 from progress.
		return 0.7 + 0.35 * (0.5 + 0.5 * Math.sin(seed * 1.37))
				+ 0.25 * Math.clamp(particleProgress, 0.0, 1.0);
	}

	public static float opacity(double progress) {
		double p = Math.clamp(progress, 0.0, 1.0);
		// Fades in over the first 3.5% of progress and out over the last 12%.
		return (float) (smooth(p / 0.035) * smooth((1.0 - p) / 0.12));
	}

	private static double smooth(double value) {
		double x = Math.clamp(value, 0.0, 1.0);
		return x * x * (3.0 - 2.0 * x);
	}
}

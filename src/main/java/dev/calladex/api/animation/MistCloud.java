package dev.calladex.api.animation;

import java.util.Objects;

/**
 * A cluster of soft spherical puffs. Sampling uses the golden-angle spiral, so
 * puff positions are deterministic and individually animatable without storing
 * per-particle data.
 */
public record MistCloud(int count, double radius) {
	public static final int MAX_PUFFS = 32;
	public static final MistCloud DEFAULT = new MistCloud(12, 0.65);

	/**
	 * Per-axis stretch, outward spread and rise for directional cloud shapes,
	 * such as flat gas mats and tall rising plumes.
	 */
	public record Motion(OrbVector stretch, double spread, double rise) {
		public static final Motion DEFAULT = new Motion(new OrbVector(1.0, 1.0, 1.0), 0.035, 0.012);

		public Motion(OrbVector stretch, double spread, double rise) {
			Objects.requireNonNull(stretch, "stretch");
			if (stretch.x() < 0.0 || stretch.y() < 0.0 || stretch.z() < 0.0
					|| stretch.x() > 4.0 || stretch.y() > 4.0 || stretch.z() > 4.0) {
				throw new IllegalArgumentException("Cloud stretch factors must be 0 to 4");
			}
			if (!Double.isFinite(spread) || spread < 0.0 || spread > 0.25
					|| !Double.isFinite(rise) || Math.abs(rise) > 0.25) {
				throw new IllegalArgumentException("Cloud spread must be 0 to .25 and rise -.25 to .25 blocks/tick");
			}
			this.stretch = stretch;
			this.spread = spread;
			this.rise = rise;
		}

		public Motion withStretch(double x, double y, double z) {
			return new Motion(new OrbVector(x, y, z), spread, rise);
		}

		public Motion withSpread(double speed) {
			return new Motion(stretch, speed, rise);
		}

		public Motion withRise(double speed) {
			return new Motion(stretch, spread, speed);
		}

		public OrbVector offset(OrbVector sample) {
			return new OrbVector(
					sample.x() * stretch.x(),
					sample.y() * stretch.y(),
					sample.z() * stretch.z()
			);
		}

		public OrbVector velocity(OrbVector unitSample) {
			return new OrbVector(
					unitSample.x() * stretch.x() * spread + 0.0,
					unitSample.y() * stretch.y() * spread + rise,
					unitSample.z() * stretch.z() * spread + 0.0
			);
		}
	}

	/**
	 * Rejects NaN and infinite radii as well as values outside 0 to 4.
	 */
	public MistCloud {
		if (count < 1 || count > MAX_PUFFS
				|| !Double.isFinite(radius) || radius < 0.0 || radius > 4.0) {
			throw new IllegalArgumentException("Cloud needs 1 to 32 puffs and a radius from 0 to 4 blocks");
		}
	}

	/** Stable, evenly distributed offset for puff {@code index}. */
	public OrbVector offset(int index, double phase) {
		if (index < 0 || index >= count || !Double.isFinite(phase)) {
			throw new IllegalArgumentException("Invalid cloud sample");
		}
		// Only the fractional part of phase matters, so 1.25 animates exactly like 0.25.
		phase -= Math.floor(phase);
		// Spaces puffs in even height bands. With 4 puffs, y is 0.75, 0.25, -0.25 and -0.75.
		double y = 1.0 - 2.0 * (index + 0.5) / count;
		double angle = index * 2.399963229728653 + phase * Math.TAU;
		double horizontal = Math.sqrt(1.0 - y * y);
		// Each index gets a scattered depth that phase shifts together; the floor keeps it within
		// 0 to 1.
		double normalizedRadius = (index + 1.0) * 0.7548776662466927 + phase;
		normalizedRadius -= Math.floor(normalizedRadius);
		// The cube root spreads puffs evenly by volume. A fraction of 0.125 lands at half the
		// radius.
		double distance = radius * Math.cbrt(normalizedRadius);
		return new OrbVector(
				Math.cos(angle) * horizontal * distance,
				y * distance,
				Math.sin(angle) * horizontal * distance
		);
	}

	/** Quick fade-in followed by a long fade-out. */
	public static float opacity(double progress) {
		// smooth clamps its input, so progress outside 0 to 1 still yields 0 to 1 opacity.
		return (float) (smooth(progress / 0.12) * smooth((1.0 - progress) / 0.85));
	}

	/** Gaseous bodies grow substantially while they dissipate. */
	public static float scale(double progress) {
		// Grows from 0.65 at the start to 1.75 at the end.
		return (float) (0.65 + 1.1 * smooth(progress));
	}

	private static double smooth(double value) {
		double x = Math.clamp(value, 0.0, 1.0);
		return x * x * (3.0 - 2.0 * x);
	}
}

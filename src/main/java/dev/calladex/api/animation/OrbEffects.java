/*
 * Ready-made effect presets, each built with OrbEffect.builder from layers tinted with the
 * caller's color. None of the layers calls at(), so all of them spawn in the gather phase and
 * count toward initialParticles.
 */
package dev.calladex.api.animation;

import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

public final class OrbEffects {
	/**
	 * Uses the standard timeline; at stride 1 it starts with 1 + 16 + 4 = 21 particles, and only
	 * the satellite layer adds a ribbon trail style.
	 */
	public static OrbEffect orbit(int color) {
		return OrbEffect.builder()
				.layer(OrbEffect.Layer.of(OrbEffect.Role.CORE, 1).size(0.50F).color(color).build())
				.layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 16).radius(1.2).size(0.12F).color(color).build())
				.layer(OrbEffect.Layer.of(OrbEffect.Role.SATELLITE, 4)
						.radius(1.6)
						.size(0.16F)
						.color(color)
						.style(OrbStyle.GLOW.withTrail(TrailStyle.RIBBON))
						.build())
				.build();
	}

	/**
	 * Passes explicit values to OrbTimeline.standard; its two rings use opposite signs for tilt
	 * and spin, giving 1 + 18 + 12 = 31 initial particles at stride 1.
	 */
	public static OrbEffect vortex(int color) {
		return OrbEffect.builder(OrbTimeline.standard(16, 32, 24, 10, 28))
				.layer(OrbEffect.Layer.of(OrbEffect.Role.CORE, 1)
						.size(0.40F)
						.color(color)
						.style(OrbStyle.GLOW)
						.build())
				.layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 18)
						.radius(1.4)
						.tilt(0.9)
						.spin(0.12, 0.002)
						.size(0.14F)
						.color(color)
						.style(OrbStyle.SPARK.withTrail(TrailStyle.RIBBON))
						.build())
				.layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 12)
						.radius(0.9)
						.tilt(-0.9)
						.spin(-0.10, -0.001)
						.size(0.18F)
						.color(color)
						.style(OrbStyle.RING)
						.build())
				.build();
	}

	/**
	 * Both layers override the default 1200-tick life (28 and 20 ticks), and the shockwave sets
	 * outward acceleration 0.035 and drag 0.030; at stride 1 all 32 + 20 = 52 particles spawn at
	 * tick zero.
	 */
	public static OrbEffect burst(int color) {
		return OrbEffect.builder(OrbTimeline.standard(1, 1, 1, 1, 24))
				.layer(OrbEffect.Layer.of(OrbEffect.Role.SPARK, 32)
						.radius(0.05)
						.size(0.13F)
						.color(color)
						.style(OrbStyle.SPARK)
						.life(28)
						.build())
				.layer(OrbEffect.Layer.of(OrbEffect.Role.SHOCKWAVE, 20)
						.radius(0.05)
						.size(0.18F)
						.color(color)
						.style(OrbStyle.GLOW)
						.burst(0.035, 0.030)
						.life(20)
						.build())
				.build();
	}

	private OrbEffects() {}
}

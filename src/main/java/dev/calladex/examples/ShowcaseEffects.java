/*
 * Defines two ready-made orb animations as constants, each put together from a timeline and a
 * stack of layers. Each layer gives a role, a particle count and its own size, color and style,
 * and some layers also set a radius, tilt, spin or lifetime.
 */
package dev.calladex.examples;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.animation.OrbTimeline;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

/** Reusable showcase animations. */
public final class ShowcaseEffects {
    /**
     * Combines a single core and halo, three rings of 40, 32 and 24 particles with different radii
     * and tilts, six spring-driven satellites and twelve charge particles. The second ring's spin
     * values are negative, so it turns opposite to the other two. Each ring and the satellites add
     * a trail to their style.
     */
    public static final OrbEffect CELESTIAL_ENGINE = OrbEffect.builder(
                    OrbTimeline.standard(24, 100, 1, 20, 60))
            .layer(OrbEffect.Layer.of(OrbEffect.Role.CORE, 1)
                    .size(0.62f).color(0xFFF5D5).style(OrbStyle.GLOW).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.HALO, 1)
                    .size(1.30f).color(0x78FFE3).style(OrbStyle.GLOW).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 40)
                    .radius(2.70).tilt(1.04).spin(0.042, 0.0002).size(0.11f)
                    .color(0x65FFE1).style(OrbStyle.GLOW.withTrail(TrailStyle.WISP)).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 32)
                    .radius(3.15).tilt(-0.82).spin(-0.034, -0.00015).size(0.12f)
                    .color(0xFFD279).style(OrbStyle.SPARK.withTrail(TrailStyle.WISP)).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 24)
                    .radius(2.05).tilt(0.18).spin(0.065, 0.0003).size(0.13f)
                    .color(0xBEA0FF).style(OrbStyle.GLOW.withTrail(TrailStyle.RIBBON)).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.SATELLITE, 6)
                    .radius(3.70).tilt(0.70).spin(0.085, 0.0004).spring(0.075, 0.28).size(0.17f)
                    .color(0xE9FCFF).style(OrbStyle.SPARK.withTrail(TrailStyle.RIBBON)).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.CHARGE, 12)
                    .radius(4.20).life(25).size(0.08f).color(0x75FFFF).build())
            .build();

    /**
     * A lighter variant with just a core, a halo and one ring of 32, where every layer shares a
     * life of 65.
     */
    public static final OrbEffect STELLAR_BLOOM = OrbEffect.builder(
                    OrbTimeline.standard(20, 30, 1, 14, 80))
            .layer(OrbEffect.Layer.of(OrbEffect.Role.CORE, 1)
                    .size(0.72f).color(0xFFF0C9).life(65).style(OrbStyle.GLOW).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.HALO, 1)
                    .size(1.40f).color(0xFFA4D5).life(65).style(OrbStyle.GLOW).build())
            .layer(OrbEffect.Layer.of(OrbEffect.Role.RING, 32)
                    .radius(2.30).tilt(0.35).spin(0.090, 0.0010).size(0.10f)
                    .color(0xFFF1BA).life(65).style(OrbStyle.GLOW).build())
            .build();

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ShowcaseEffects() { }
}

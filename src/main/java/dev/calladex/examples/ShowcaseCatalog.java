/*
 * Supplies the fixed data and pure math behind the showcase animations: sharpness modes,
 * per-variant particle counts and endpoint colors, and functions that map a variant, particle
 * index, age in ticks and seed to a style, a color and a Sample. The functions keep no state, so
 * the same inputs give the same result and a caller can recompute any tick directly. sample
 * combines a shared timeline (a rotation angle, a grow-in and a fade envelope) with a per-variant
 * shape, then clamps opacity to 0..1. style, color and sample all validate the variant and index
 * through check before computing anything.
 */
package dev.calladex.examples;

import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

import java.util.Objects;

/**
 * Defines the showcase demonstrations: their sharpness modes, variants, styles, colors and
 * deterministic per-tick samples expressed with {@link OrbVector}.
 */
public final class ShowcaseCatalog {
    /**
     * Length in ticks of one demonstration; envelope reaches zero at this age, and SPLASH finishes
     * its own fade 15 ticks earlier.
     */
    public static final int DURATION = 160;

    /**
     * Ticks given to each variant in a tour; because it is 20 more than DURATION, tourIndex leaves
     * a short gap between variants.
     */
    public static final int SLOT = 180;
    public static final int SEED = 43789;
    /**
     * Equals the largest Variant.count (48, used by ORBITS and SIGIL).
     */
    public static final int MAX_PARTICLES = 48;

    public static final double COMPARISON_SPACING = 6.4;

    /**
     * Distance along the player's look direction at which ShowcaseDebug centers a preview.
     */
    public static final double PREVIEW_DISTANCE = 13.0;

    /**
     * The sharpness value is applied last in style through OrbStyle.withSharpness; label is
     * display text.
     */
    public enum Mode {
        SOFT("soft", "SOFT 0.5", 0.5F),
        NORMAL("normal", "ORIGINAL 1", 1.0F),
        SHARP("sharp", "SHARP 3", 3.0F);

        public final String id;
        public final String label;
        public final float sharpness;

        Mode(String id, String label, float sharpness) {
            this.id = id;
            this.label = label;
            this.sharpness = sharpness;
        }
    }

    /**
     * count is the particle count and the exclusive index bound enforced by check; from and to are
     * 0xRRGGBB endpoints blended by color. The index ranges used in style and sample (ORBITS bands
     * of 16, SIGIL groups 0-31, 32-41 and 42-47) depend on these counts.
     */
    public enum Variant {
        ORBITS("orbits", "Orbital Rings", "Three tilted orbits: flowing pearls, glow and sparks.", 48, 0x69EED5, 0xFFCB89),
        HELIX("helix", "Aurora Weave", "Counter-rotating helices with continuous colored ribbons.", 40, 0x70F6D8, 0xC79AFF),
        VORTEX("vortex", "Arcane Vortex", "A twisting funnel pulls luminous currents into its core.", 40, 0x9B8BFF, 0x79E8F2),
        COMETS("comets", "Casting Comets", "Flowing projectile materials and curved native wakes.", 24, 0xFFD69A, 0xFF9BBE),
        RIPPLE("ripple", "Resonance", "Expanding ring profiles with drifting glints.", 20, 0x82DFFF, 0xC3A3FF),
        STARBURST("starburst", "Prismatic Release", "A three-dimensional starburst with colored spark trails.", 40, 0xFFC37B, 0xF79FD7),
        FOUNTAIN("fountain", "Starlight Fountain", "Staggered rising arcs, gravity-like falls and soft wakes.", 36, 0x75E9D4, 0xC7E8FF),
        FIREFLIES("fireflies", "Firefly Garden", "Independent wandering glows with a gentle twinkle.", 28, 0xD4F58B, 0x7EE3D9),
        NEBULA("nebula", "Nebula Bloom", "Billowing colored mist with a constellation of glints.", 24, 0xA690E5, 0x7AD9D4),
        SMOKE("smoke", "Wraith Fumes", "Rising, curling smoke with widening translucent billows.", 24, 0x799CA8, 0xB399D6),
        SPLASH("splash", "Alchemical Splash", "Colored mist droplets and sparks fan outward and fall.", 32, 0x86E3D1, 0xECA0CA),
        SIGIL("sigil", "Astral Convergence", "Twin particle spirals gather around a pulsing core with orbiting sparks.", 48, 0xB99AF7, 0xFFE1AB);

        public final String id;
        public final String title;
        public final String description;
        public final int count;
        public final int from;
        public final int to;

        Variant(String id, String title, String description, int count, int from, int to) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.count = count;
            this.from = from;
            this.to = to;
        }
    }

    /** A deterministic position plus rendering size and opacity for one animation tick. */
    public record Sample(OrbVector position, float size, float opacity) {}

    /**
     * Maps an age to the variant playing in a tour, or -1 outside it; with 12 variants the tour
     * spans 2160 ticks, so age 400 gives 400/180 = 2 (VORTEX) and age 2160 gives -1.
     */
    public static int tourIndex(int age) {
        return age < 0 || age >= Variant.values().length * SLOT ? -1 : age / SLOT;
    }

    /**
     * Eases in over the first 18 ticks and out over the last 28 before DURATION; the product is 1
     * from age 18 to 132 and 0 at age 0 and at DURATION.
     */
    public static float envelope(double age) {
        return (float) (smooth(age / 18.0) * smooth((DURATION - age) / 28.0));
    }

    /** Stable per-material seed. */
    public static int materialSeed(Variant variant, int index, int seed) {
        // Multiplication and addition bind tighter than XOR, so this is seed ^ (ordinal * 4099 +
        // index * 97); HELIX index 2 gives seed ^ 4293.
        return seed ^ variant.ordinal() * 4099 + index * 97;
    }

    public static OrbStyle style(Variant variant, int index, Mode mode) {
        Objects.requireNonNull(mode, "mode");
        check(variant, index, 0.0);
        // Index ranges split a variant into layers; ORBITS uses index / 16 for the same three
        // bands as sample, and the first 18 NEBULA or 20 SMOKE and SPLASH indices are mist.
        OrbStyle base = switch (variant) {
            case ORBITS -> index / 16 == 0 ? OrbStyle.DEFAULT.withTrail(TrailStyle.WISP)
                    : index / 16 == 1 ? OrbStyle.GLOW.withTrail(TrailStyle.RIBBON) : OrbStyle.SPARK.withTrail(TrailStyle.WISP);
            case HELIX -> OrbStyle.GLOW.withTrail(TrailStyle.RIBBON);
            case VORTEX -> index % 5 == 0 ? OrbStyle.DEFAULT : OrbStyle.GLOW.withTrail(TrailStyle.WISP);
            case COMETS -> OrbStyle.GLOW.withTrail(index % 8 == 0 ? TrailStyle.RIBBON : TrailStyle.WISP);
            case RIPPLE -> index < 4 ? OrbStyle.RING : OrbStyle.GLOW.withTrail(TrailStyle.NONE);
            case STARBURST -> OrbStyle.SPARK.withTrail(TrailStyle.RIBBON);
            case FOUNTAIN -> index % 3 == 0 ? OrbStyle.SPARK : OrbStyle.GLOW.withTrail(TrailStyle.WISP);
            case FIREFLIES -> OrbStyle.GLOW.withTrail(TrailStyle.NONE);
            case NEBULA -> index < 18 ? OrbStyle.MIST.withOpacity(0.32F) : OrbStyle.SPARK.withTrail(TrailStyle.NONE);
            case SMOKE -> index < 20 ? OrbStyle.MIST.withOpacity(0.42F) : OrbStyle.GLOW.withTrail(TrailStyle.NONE);
            case SPLASH -> index < 20 ? OrbStyle.MIST.withOpacity(0.40F) : OrbStyle.SPARK;
            case SIGIL -> index < 32 ? OrbStyle.GLOW.withTrail(TrailStyle.WISP)
                    : index < 42 ? OrbStyle.SPARK.withTrail(TrailStyle.WISP) : OrbStyle.DEFAULT.withTrail(TrailStyle.NONE);
        };
        return base.withSharpness(mode.sharpness);
    }

    public static int color(Variant variant, int index) {
        check(variant, index, 0.0);
        // t runs from 0 at the first index to 1 at the last, so the endpoints get from and to
        // exactly; RIPPLE index 19 of 20 gives t = 1.
        float t = (float) index / (variant.count - 1);
        int rgb = 0;
        // Shifts 16, 8 and 0 select red, green and blue; each channel is blended, rounded and ORed
        // back into its byte.
        for (int shift = 16; shift >= 0; shift -= 8) {
            rgb |= Math.round((variant.from >> shift & 0xFF) * (1 - t) + (variant.to >> shift & 0xFF) * t) << shift;
        }
        return rgb;
    }

    public static Sample sample(Variant variant, int index, double age, int seed) {
        check(variant, index, age);
        // One full turn every 120 ticks.
        double time = age * Math.TAU / 120.0;
        double u = (double) index / variant.count;
        double a = u * Math.TAU;
        // Per-index fraction in [0, 1); the long product avoids int overflow and floorMod keeps it
        // nonnegative for negative seeds.
        double noise = Math.floorMod(seed * 31L + index * 73, 65_521) / 65_521.0;
        // Eases from 0 to 1 over the first 24 ticks, scaling shapes out from the center.
        double grow = smooth(age / 24.0);
        double opacity = envelope(age);
        Sample sample = switch (variant) {
            case ORBITS -> {
                int band = index / 16;
                // Sixteen particles per band, evenly spaced; band 1 counter-rotates, and radii are
                // 1.15, 1.63 and 2.11 at full growth.
                double theta = (index % 16 * Math.TAU / 16) + time * (band == 1 ? -1 : 1);
                double r = (1.15 + band * 0.48) * grow;
                yield new Sample(new OrbVector(Math.cos(theta) * r, Math.sin(theta) * r, 0)
                        .rotateX(band == 0 ? 0.35 : band == 1 ? 1.05 : -0.72).rotateY(0.23 * Math.sin(time)),
                        band == 0 ? 0.19F : 0.14F, (float) opacity);
            }
            case HELIX -> {
                double t = (index % 20) / 19.0;
                // Two strands of 20, chosen by index / 20, offset by half a turn and turning in
                // opposite directions; height spans -2.05 to 2.05.
                double theta = t * Math.TAU * 1.6 + index / 20 * Math.PI + time * (index / 20 == 0 ? 1 : -1);
                yield new Sample(new OrbVector(Math.cos(theta) * 0.95, (t - 0.5) * 4.1, Math.sin(theta) * 0.95).scale(grow), 0.15F, (float) opacity);
            }
            case VORTEX -> {
                // Radius widens from 0.18 to 1.93 up the funnel while size shrinks from 0.22 to
                // 0.10.
                double t = (double) index / (variant.count - 1);
                double theta = a * 2.0 - time * 1.6; double r = (0.18 + 1.75 * t) * grow;
                yield new Sample(new OrbVector(Math.cos(theta) * r, (t - 0.5) * 3.7, Math.sin(theta) * r * 0.6), (float) (0.10 + 0.12 * (1 - t)), (float) opacity);
            }
            case COMETS -> {
                // Three comets of 8, a third of a turn apart; index % 8 == 0 is the head, and each
                // follower lags 0.12 radians and loses 8.5% opacity, so the seventh keeps 40.5%.
                double theta = index / 8 * Math.TAU / 3 + time - (index % 8) * 0.12;
                yield new Sample(new OrbVector(Math.cos(theta) * 2.05, Math.sin(theta * 2) * 1.25, Math.sin(theta) * 0.65).scale(grow), (index % 8) == 0 ? 0.16F : 0.09F, (float) (opacity * (1 - (index % 8) * 0.085)));
            }
            case RIPPLE -> {
                if (index < 4) {
                    // The first four indices are rings a quarter cycle apart, growing from size
                    // 0.4 to 3.0 over 75 ticks, fading in over the first 12% and out linearly.
                    double t = fract(age / 75.0 + index / 4.0);
                    yield new Sample(new OrbVector(0, 0, index * 0.02), (float) (0.4 + 2.6 * t), (float) (opacity * smooth(t / 0.12) * (1 - t) * 0.8));
                }
                // The remaining 16 are glints on a circle whose radius breathes between 1.2 and
                // 1.8.
                double theta = (index - 4) * Math.TAU / 16 + time * 0.3; double r = (1.5 + 0.3 * Math.sin(time * 2)) * grow;
                yield new Sample(new OrbVector(Math.cos(theta) * r, Math.sin(theta) * r, 0), 0.09F, (float) opacity);
            }
            case STARBURST -> {
                // floorMod(seed, 31) shifts the sphere argument by 0..30 even for negative seeds;
                // the radius grows from 0.08 to 2.38 with a downward sag of 0.35 t².
                double t = smooth(age / 95.0); OrbVector direction = OrbVector.sphere(index + Math.floorMod(seed, 31), variant.count);
                yield new Sample(direction.scale(0.08 + 2.3 * t).add(new OrbVector(0, -0.35 * t * t, 0)), (float) (0.13 + 0.09 * noise), (float) opacity);
            }
            case FOUNTAIN -> {
                // Six lanes 60 degrees apart, each holding six particles staggered by a sixth of
                // the 65-tick cycle; height -1.25 + 10t(1 - t) peaks at 1.25 when t = 0.5.
                double t = fract(age / 65.0 + (index % 6) / 6.0); double lane = index / 6 * Math.TAU / 6; double r = 1.05 * Math.sin(Math.PI * t);
                yield new Sample(new OrbVector(Math.cos(lane) * r, -1.25 + 10 * t * (1 - t), Math.sin(lane) * r), (float) (0.11 + 0.045 * Math.sin(Math.PI * t)), (float) (opacity * Math.pow(Math.sin(Math.PI * t), 0.6)));
            }
            // Each axis uses a different frequency; the twinkle factor ranges from 0.4 to 1.0.
            case FIREFLIES -> new Sample(new OrbVector(1.8 * Math.sin(a + time * 0.33 + noise), 1.5 * Math.sin(a * 3 + time * 0.57), 0.9 * Math.cos(a * 2 - time * 0.41)).scale(grow), (float) (0.09 + 0.04 * noise), (float) (opacity * (0.4 + 0.6 * Math.pow(0.5 + 0.5 * Math.sin(time * 2.3 + index), 2))));
            // The first 18 indices are mist on a 1.05 shell; the rest are glints on a 1.9 shell.
            case NEBULA -> new Sample(OrbVector.sphere(index + seed % 17, variant.count).scale((index < 18 ? 1.05 : 1.9) * grow).rotateY(time * 0.2).rotateX(0.2 * Math.sin(time * 0.7)), (float) (index < 18 ? 0.48 + 0.12 * noise : 0.12), (float) (opacity * (index < 18 ? 0.8 : 0.4 + 0.6 * Math.pow(Math.sin(time + index), 2))));
            case SMOKE -> {
                // Each particle rises from -1.45 to 1.45 over 110 ticks, staggered by index / 24,
                // with a sway that widens and drifts toward +x as t² grows.
                double t = fract(age / 110.0 + index / 24.0);
                yield new Sample(new OrbVector((0.2 + 0.5 * t) * Math.sin(t * 5 + time * 0.3) + t * t * 0.45, -1.45 + 2.9 * t, 0.3 * Math.cos(a + time * 0.4)), (float) (index < 20 ? 0.27 + 0.32 * t : 0.07), (float) (opacity * Math.pow(Math.sin(Math.PI * t), 0.9)));
            }
            case SPLASH -> {
                // Clamping t freezes the motion after 90 ticks.
                double t = Math.clamp(age / 90.0, 0, 1); OrbVector direction = OrbVector.sphere(index + Math.floorMod(seed, 31), variant.count);
                // Fades out a little before the end of the shared envelope.
                yield new Sample(new OrbVector(direction.x() * 2.15 * t, -0.7 + 1.7 * Math.sin(Math.PI * t) + direction.y() * 0.4 * t, direction.z() * 1.3 * t), (float) (index < 20 ? 0.35 + 0.12 * t : 0.13), (float) (opacity * smooth((DURATION - 15.0 - age) / 38.0)));
            }
            case SIGIL -> {
                // Ranges 0..1 with a period of about 67 ticks.
                double pulse = 0.5 + 0.5 * Math.sin(time * 1.8);
                if (index < 32) {
                    // Two spiral arms of 16, chosen by index / 16 and offset by half a turn,
                    // reaching from radius 0.28 to 1.93.
                    double t = (index % 16) / 15.0; double theta = t * Math.TAU * 1.1 + index / 16 * Math.PI - time * 0.85;
                    double r = (0.28 + 1.65 * t) * grow * (0.88 + 0.12 * pulse);
                    yield new Sample(new OrbVector(Math.cos(theta) * r, Math.sin(theta) * r, 0.3 * Math.sin(theta * 1.5 + time) * grow), (float) (0.1 + 0.065 * (1 - t)), (float) (opacity * (0.65 + 0.35 * (1 - t))));
                }
                if (index < 42) {
                    // Ten sparks on a near-circular ellipse of 2.05 by 1.95.
                    double theta = (index - 32) * Math.TAU / 10 + time * 0.45;
                    yield new Sample(new OrbVector(Math.cos(theta) * 2.05, Math.sin(theta) * 1.95, 0.35 * Math.cos(theta + time)).scale(grow), 0.13F, (float) (opacity * (0.65 + 0.35 * Math.pow(Math.sin(time + index), 2))));
                }
                // The last six indices form a core ring whose radius pulses between 0.10 and 0.25.
                double theta = (index - 42) * Math.TAU / 6 - time; double r = (0.10 + 0.15 * pulse) * grow;
                yield new Sample(new OrbVector(Math.cos(theta) * r, Math.sin(theta) * r, 0.1 * Math.sin(theta + time)), (float) (0.17 + 0.06 * pulse), (float) opacity);
            }
        };
        // Rebuilds the sample with opacity clamped to 0..1, whichever branch produced it.
        return new Sample(sample.position, sample.size, Math.clamp(sample.opacity, 0, 1));
    }

    private static void check(Variant variant, int index, double age) {
        Objects.requireNonNull(variant, "variant");
        // style and color pass age 0.0, so only sample can fail on a NaN or infinite age.
        if (index < 0 || index >= variant.count || !Double.isFinite(age)) {
            throw new IllegalArgumentException("Invalid showcase sample");
        }
    }

    private static double fract(double value) {
        // Gives a value in [0, 1) for negative input too: -0.25 gives 0.75.
        return value - Math.floor(value);
    }

    private static double smooth(double value) {
        double t = Math.clamp(value, 0, 1);
        // Smoothstep 3t² - 2t³ on the clamped value: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero
        // slope at both ends.
        return t * t * (3 - 2 * t);
    }

    private ShowcaseCatalog() {}
}

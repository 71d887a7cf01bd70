/*
 * Spawns a 140-tick formation of five orb groups around a center, each group chosen by a kind
 * index. Kind 0 is a ring whose style is swapped every tick from the precomputed SWEEP table. Kind
 * 1 is a counter-rotating ring, and kinds 2 to 4 keep fixed styles from FIXED. spawn rejects null
 * or non-finite centers, then applies the same level, sprite, particle-setting and 32-block checks
 * as the helix example. Each orb sets its position, size and alpha from its age in tick.
 */
package dev.calladex.examples;

import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

/**
 * One bounded example comparing sharpness values. The outer ritual animates sharpness
 * 0.50 → 3.50; fixed inner rows compare 0.55, 0.65, 2.50, and 3.25 directly.
 */
public final class SharpnessBloom implements AutoCloseable {
    public static final int DURATION = 140;
    /**
     * Indexed by kind; the count also divides the full circle in tick so each group is spaced
     * evenly, and kind 4's single orb sits at radius 0.
     */
    private static final int[] COUNTS = {24, 24, 8, 8, 1};
    /**
     * Indexed by kind; kind 0 takes its style from SWEEP instead.
     */
    private static final OrbStyle[] FIXED = {
            OrbStyle.GLOW,
            OrbStyle.SPARK.withSharpness(3.25f).withTrail(TrailStyle.RIBBON),
            OrbStyle.MIST.withSharpness(0.55f).withOpacity(0.22f),
            OrbStyle.RING.withSharpness(2.50f),
            OrbStyle.GLOW.withSharpness(0.65f)
    };
    /**
     * DURATION + 1 entries, so every age from 0 to 140 inclusive has a style.
     */
    private static final OrbStyle[] SWEEP = new OrbStyle[DURATION + 1];

    static {
        TrailStyle wake = new TrailStyle(12, 0.45f, 0.30f, 1.5f);
        for (int age = 0; age <= DURATION; age++) {
            // At age 70 the pulse is 1, giving sharpness 3.5; at age 35 the pulse squared is 0.5,
            // giving 2.0. Precomputing means tick only does a lookup.
            double pulse = Math.sin(Math.PI * age / DURATION);
            // Sharpness rises from 0.50 to 3.50 at mid-life and falls back.
            SWEEP[age] = OrbStyle.GLOW.withTrail(wake).withSharpness((float) (0.5 + 3.0 * pulse * pulse));
        }
    }

    private final List<SoftOrbParticle> particles = new ArrayList<>();

    public static SharpnessBloom spawn(Vec3 center) {
        Objects.requireNonNull(center, "center");
        // Summing the coordinates catches NaN or infinity in any one of them.
        if (!Double.isFinite(center.x + center.y + center.z)) {
            throw new IllegalArgumentException("Center must be finite");
        }
        SharpnessBloom bloom = new SharpnessBloom();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || SoftOrbParticle.sprites() == null
                || mc.options.particles().get() == ParticleStatus.MINIMAL
                || mc.player.position().distanceToSqr(center) > 32 * 32) return bloom;
        // Stride 2 halves each ring (24 to 12, 8 to 4), and kind 4 still keeps its single orb at
        // index 0.
        int stride = mc.options.particles().get() == ParticleStatus.DECREASED ? 2 : 1;
        for (int kind = 0; kind < COUNTS.length; kind++) {
            for (int i = 0; i < COUNTS[kind]; i += stride) {
                BloomOrb orb = new BloomOrb(mc.level, center, kind, i);
                bloom.particles.add(orb);
                mc.particleEngine.add(orb);
            }
        }
        return bloom;
    }

    public int liveParticles() { return (int) particles.stream().filter(Particle::isAlive).count(); }

    @Override
    public void close() {
        particles.forEach(Particle::remove);
        particles.clear();
    }

    private static final class BloomOrb extends SoftOrbParticle {
        private final Vec3 center;
        private final int kind;
        private final int index;
        private final float baseSize;

        BloomOrb(ClientLevel level, Vec3 center, int kind, int index) {
            super(level, center.x, center.y, center.z, 0, 0, 0, sprites());
            this.center = center;
            this.kind = kind;
            this.index = index;
            lifetime = DURATION;
            baseSize = switch (kind) { case 0 -> 0.15f; case 1 -> 0.14f; case 2 -> 0.55f; case 3 -> 0.22f; default -> 0.48f; };
            quadSize = baseSize;
            style(kind == 0 ? SWEEP[0] : FIXED[kind]);
            int rgb = switch (kind) {
                // index / 23 lets the last of the 24 orbs reach the end colour exactly.
                case 0 -> blend(0x54ead8, 0x9dcfff, index / 23f);
                case 1 -> blend(0xffd48b, 0xff9eb6, index / 23f);
                case 2 -> 0xa795e7;
                case 3 -> 0xf3a6dc;
                default -> 0xd7fff2;
            };
            setColor(((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f);
        }

        @Override
        public void tick() {
            super.tick();
            // Returns early once the orb is no longer alive, so the placement math and the SWEEP
            // lookup run only for live orbs.
            if (!isAlive()) return;
            // One full turn every 120 ticks; kind 1 subtracts the spin to turn the other way.
            double spin = age * Math.PI * 2 / 120.0;
            double theta = index * Math.PI * 2 / COUNTS[kind] + (kind == 1 ? -spin : spin);
            // The radius grows smoothly from 0 to full size over the first 28 ticks.
            double grow = smooth(age / 28.0);
            // Kinds 0 and 1 wobble with three lobes, kind 2 stays at 0.72, kind 3 at 3.20, and
            // kind 4 stays at the center.
            double radius = switch (kind) {
                case 0 -> 2.05 + 0.38 * Math.sin(theta * 3 - spin * 2);
                case 1 -> 2.65 + 0.23 * Math.sin(theta * 3 + spin * 2);
                case 2 -> 0.72;
                case 3 -> 3.20;
                default -> 0;
            } * grow;
            // Depth gives the rings a tilt, and kind 1 tilts about twice as much as the others.
            double z = Math.sin(theta + spin * 0.5) * radius * (kind == 1 ? 0.50 : 0.26);
            // Scaling y by 0.78 flattens each circle into an ellipse.
            setPos(center.x + Math.cos(theta) * radius, center.y + Math.sin(theta) * radius * 0.78, center.z + z);
            // Size pulses within ±8% of the base, and each index gets its own phase offset.
            quadSize = baseSize * (float) (0.92 + 0.08 * Math.sin(spin * 2.0 + index));
            // Fades in over 16 ticks and out over the last 30; at age 125 the fade-out input is 15
            // / 30 = 0.5, so alpha is 0.5.
            alpha = (float) (smooth(age / 16.0) * smooth((DURATION - age) / 30.0));
            if (kind == 0) style(SWEEP[age]);
        }
    }

    private static double smooth(double value) {
        double t = Math.clamp(value, 0, 1);
        // Smoothstep: 0.5 maps to 0.5 and 0.25 maps to 0.15625, and the clamp keeps inputs outside
        // 0 to 1 at the ends.
        return t * t * (3 - 2 * t);
    }

    private static int blend(int from, int to, float t) {
        int rgb = 0;
        for (int shift : new int[]{16, 8, 0}) {
            rgb |= Math.round(((from >> shift) & 255) * (1 - t) + ((to >> shift) & 255) * t) << shift;
        }
        return rgb;
    }

    private SharpnessBloom() {}
}

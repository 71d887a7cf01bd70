/*
 * Spawns a layered firework of soft orbs: three spherical bursts with different colours, sizes and
 * speeds, then a flat outward ring. Each spawned particle is passed to a consumer and counted; a
 * spawn that returns null is skipped and not counted.
 */
package dev.calladex.examples;

import dev.calladex.api.client.Particles;
import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.world.phys.Vec3;

public final class StellarBloom {

    /** Emits three spherical bursts and a flat ring at the center; returns the number of particles spawned. */
    public static int emit(Vec3 center) {
        // Public entry point with a consumer that ignores the particles, keeping only the count.
        return emit(center, particle -> {
        });
    }

    /**
     * The consumer lets package callers collect every particle that was actually spawned.
     */
    static int emit(Vec3 center, Consumer<SoftOrbParticle> owner) {
        // Bursts get slower and sparser from layer to layer: 48 orbs at speed 0.25, 40 at 0.20,
        // then 32 at 0.16.
        int emitted = burst(Particles.orb(OrbStyle.SPARK).trail(TrailStyle.RIBBON)
                .color(0xFFBC62).size(0.14F).life(60).friction(0.985F),
                center, 48, 0.25D, owner);
        emitted += burst(Particles.orb(OrbStyle.SPARK).trail(TrailStyle.RIBBON)
                .color(0x69FFE0).size(0.12F).life(60).friction(0.975F),
                center, 40, 0.20D, owner);
        emitted += burst(Particles.orb(OrbStyle.GLOW).trail(TrailStyle.RIBBON)
                .color(0xD692FF).size(0.17F).life(65).friction(0.98F),
                center, 32, 0.16D, owner);

        // Ring of 24 orbs every 15°, each starting 0.15 blocks out and moving further out at 0.15
        // per tick.
        for (int i = 0; i < 24; i++) {
            double angle = i * Math.PI * 2.0D / 24.0D;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            SoftOrbParticle particle = Particles.orb(OrbStyle.GLOW).color(0xFF98C2)
                    .size(0.15F).life(40).friction(0.99F)
                    .velocity(radial.scale(0.15D))
                    .spawn(center.add(radial.scale(0.15D)));
            if (particle != null) {
                owner.accept(particle);
                emitted++;
            }
        }
        return emitted;
    }

    private static int burst(Particles.Builder builder, Vec3 center, int count, double speed,
                             Consumer<SoftOrbParticle> owner) {
        // Under DECREASED particles every second direction is skipped, halving each burst.
        int stride = Minecraft.getInstance().options.particles().get()
                == ParticleStatus.DECREASED ? 2 : 1;
        int emitted = 0;
        // Directions spread evenly over a sphere by a golden-angle spiral.
        for (int i = 0; i < count; i += stride) {
            // Heights step evenly from near +1 to near −1, e.g. count 48 gives y ≈ 0.979 at i = 0;
            // count stays the divisor, so a halved burst still spans the whole sphere.
            double y = 1.0D - 2.0D * (i + 0.5D) / count;
            // Radius of the horizontal circle at height y, so every direction has unit length
            // before scaling by speed.
            double radius = Math.sqrt(1.0D - y * y);
            // About 137.5° per step in radians, which keeps successive directions from lining up.
            double angle = i * 2.399963229728653D;
            // Every particle starts at the center; only its velocity differs.
            SoftOrbParticle particle = builder.velocity(new Vec3(
                    Math.cos(angle) * radius * speed, y * speed,
                    Math.sin(angle) * radius * speed)).spawn(center);
            if (particle != null) {
                owner.accept(particle);
                emitted++;
            }
        }
        return emitted;
    }

    private StellarBloom() {
    }
}

/*
 * Spawns an animated aurora around a center point: three rotating helix strands plus two flat
 * rings, one below and one above. spawn returns an empty handle when there is no level, player or
 * sprite set, when particles are set to minimal, or when the player is over 32 blocks away. Each
 * HelixOrb rebuilds its position from its age every tick, so the shape turns without using
 * velocity. The handle tracks every spawned orb, counts those still alive and removes them all on
 * close.
 */
package dev.calladex.examples;

import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.Vec3;

/**
 * Ambient example. It uses direct bounded client particles and culls by distance;
 * the caller owns the returned handle and closes it.
 */
public final class AuroraHelix implements AutoCloseable {
    private final List<SoftOrbParticle> particles = new ArrayList<>();
    /**
     * Shared strand style: a glow with a long, wide 16-tick trail, which gives a history size of
     * 19.
     */
    private static final OrbStyle STYLE = OrbStyle.GLOW.withTrail(new TrailStyle(16, 0.70f, 0.35f, 1.4f));

    public static AuroraHelix spawn(Vec3 center) {
        AuroraHelix handle = new AuroraHelix();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || SoftOrbParticle.sprites() == null
                || mc.options.particles().get() == ParticleStatus.MINIMAL
                || mc.player.position().distanceToSqr(center) > 32 * 32) {
            return handle;
        }
        // Stride 2 skips every other index, so strands get 16 orbs instead of 32 and rings get 8
        // instead of 16, which is 64 orbs in all instead of 128.
        int stride = mc.options.particles().get() == ParticleStatus.DECREASED ? 2 : 1;
        for (int strand = 0; strand < 3; strand++) {
            for (int i = 0; i < 32; i += stride) {
                HelixOrb orb = new HelixOrb(mc.level, center, strand, i, false);
                handle.particles.add(orb);
                mc.particleEngine.add(orb);
            }
        }
        for (int band = 0; band < 2; band++) {
            for (int i = 0; i < 16; i += stride) {
                // For rings the strand argument carries the band number: 0 is the lower ring at -3
                // and 1 is the upper ring at +3.
                HelixOrb orb = new HelixOrb(mc.level, center, band, i, true);
                handle.particles.add(orb);
                mc.particleEngine.add(orb);
            }
        }
        return handle;
    }

    public int liveParticles() {
        return (int) particles.stream().filter(Particle::isAlive).count();
    }

    @Override
    public void close() {
        // Clearing the list after removal makes liveParticles return 0 and makes a second close do
        // nothing.
        particles.forEach(Particle::remove);
        particles.clear();
    }

    private static final class HelixOrb extends SoftOrbParticle {
        private final Vec3 center;
        private final int strand;
        private final int index;
        private final boolean band;

        HelixOrb(ClientLevel level, Vec3 center, int strand, int index, boolean band) {
            super(level, center.x, center.y, center.z, 0, 0, 0, sprites());
            this.center = center;
            this.strand = strand;
            this.index = index;
            this.band = band;
            lifetime = 150;
            quadSize = band ? 0.08f : 0.14f;
            style(band ? OrbStyle.SPARK.withTrail(TrailStyle.WISP) : STYLE);
            // Each strand blends from its start colour to its end colour by index / 31, so index
            // 31 reaches the end colour exactly.
            int[] start = {0x52ffe1, 0xaa85ff, 0xff92cb};
            int[] end = {0xc4fffa, 0xf0adff, 0xffd59a};
            int rgb = band ? 0xffe2a3 : blend(start[strand], end[strand], index / 31f);
            setColor(((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f);
            // The position is computed before xo, yo and zo are copied, so the first frame
            // interpolates from the orb's helix spot and not from the center.
            position();
            xo = x;
            yo = y;
            zo = z;
        }

        private void position() {
            // Rings divide by 16, so index 15 stops one step short of a full turn and does not
            // overlap index 0; strands divide by 31, so u runs from 0 to 1.
            double u = index / (band ? 16.0 : 31.0);
            // Each strand winds 1.35 turns, the three strands are 120 degrees apart, and the whole
            // shape turns 0.045 rad per tick (rings 0.032).
            double angle = band ? u * Math.PI * 2 + age * 0.032
                    : u * Math.PI * 2 * 1.35 + strand * Math.PI * 2 / 3 + age * 0.045;
            // The strand radius bulges from 1.35 at both ends to 1.70 at u = 0.5.
            double radius = band ? 2.05 : 1.35 + 0.35 * Math.sin(u * Math.PI);
            // Strands span heights from -2.9 to +2.9.
            double height = band ? (strand == 0 ? -3 : 3) : (u - 0.5) * 5.8;
            setPos(center.x + Math.cos(angle) * radius, center.y + height, center.z + Math.sin(angle) * radius);
        }

        @Override
        public void tick() {
            super.tick();
            // Runs after super.tick, so the position uses the age as the parent left it.
            position();
        }
    }

    private static int blend(int from, int to, float t) {
        int rgb = 0;
        for (int shift : new int[]{16, 8, 0}) {
            // Each channel is mixed on its own: at t = 0.5, red 0x52 (82) and 0xc4 (196) round to
            // 139.
            rgb |= Math.round(((from >> shift) & 255) * (1 - t) + ((to >> shift) & 255) * t) << shift;
        }
        return rgb;
    }

    private AuroraHelix() {}
}

/*
 * Checks the Particles builders. Spawned soft orbs must carry every builder setting, mist and
 * cloud defaults must hold, and bad arguments must throw with fixed messages. Spawns are refused,
 * giving null or 0, when too far out, on minimal particles, or without a player or level. Burst
 * and cloud counts are halved, rounding up, under decreased particles, but a cloud emitter's
 * output is not. drawnLate checks that live orbs reach the screen in the late soft_orb pass and
 * not in the particles pass, and several tests rely on orbs() listing particles in spawn order.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferUploader;
import dev.calladex.Host;
import dev.calladex.api.style.ColorGradient;
import dev.calladex.api.style.FloatCurve;
import dev.calladex.api.style.LifetimeCurves;
import dev.calladex.api.style.MistStyle;
import dev.calladex.api.style.OrbStyle;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

public class ParticlesTest {
    static final Vec3 C = new Vec3(0.5, 65, -3);

    /** The last frame drew the live orbs only in the late pass with the soft_orb shader. */
    public static List<SoftOrbParticle> drawnLate() {
        List<SoftOrbParticle> live = orbs();
        List<BufferUploader.Draw> draws = BufferUploader.frame();
        assertFalse(live.isEmpty());
        // Each live orb needs at least one quad of 4 vertices in the after_level soft_orb draw, so
        // fewer than 4 vertices per orb fails the check.
        assertTrue(draws.stream().anyMatch(d -> d.pass().equals("after_level") && d.shader().equals("calladex:soft_orb")
                && d.vertexCount() >= 4 * live.size()), draws::toString);
        assertTrue(draws.stream().noneMatch(d -> d.pass().equals("particles")));
        // Returns the live list so that callers can compare it, in spawn order, with the particles
        // they made.
        return live;
    }

    /**
     * Velocity as a vector, so that tests can compare its length or its distance to an expected
     * value.
     */
    static Vec3 vel(Object p) { return new Vec3((double) f(p, "xd"), (double) f(p, "yd"), (double) f(p, "zd")); }

    @Test
    void spawnCarriesTheBuilderSettingsAndIsDrawnLate() {
        Main game = Host.fresh();
        LifetimeCurves curves = LifetimeCurves.DEFAULT.withSize(FloatCurve.linear(1, 0));
        MistStyle mist = MistStyle.DEFAULT.withGrowth(0.5, 2);
        // The colorOverLife pair replaces the colour curve inside the given curves rather than
        // standing apart, as the check on p.curves() shows.
        SoftOrbParticle p = Particles.orb(OrbStyle.RING).color(0x336699).size(0.2F).life(40).velocity(0.1, 0.2, -0.1)
                .gravity(0.5F).friction(0.9F).colliding().mistStyle(mist).curves(curves).colorOverLife(0x102030, 0x405060).spawn(C);
        assertEquals(0x336699, p.qaColor());
        assertEquals(0.2F, f(p, "quadSize"));
        assertEquals(40, p.getLifetime());
        assertEquals(new Vec3(0.1, 0.2, -0.1), vel(p));
        assertEquals(OrbStyle.RING, p.style());
        assertEquals(mist, p.mistStyle());
        assertEquals(curves.withColor(ColorGradient.between(0x102030, 0x405060)), p.curves());
        // colliding turns hasPhysics on.
        assertEquals(List.of(0.5F, 0.9F, true), List.of(f(p, "gravity"), f(p, "friction"), f(p, "hasPhysics")));
        // Mist defaults with no builder settings: half-size 0.6, 60 ticks, gravity -0.0125 so it
        // drifts upward, friction 0.94 and no collision.
        SoftOrbParticle m = Particles.mist().spawn(C);
        assertEquals(OrbStyle.MIST, m.style());
        assertEquals(List.of(0.6F, 60, -0.0125F, 0.94F, false),
                List.of(f(m, "quadSize"), m.getLifetime(), f(m, "gravity"), f(m, "friction"), f(m, "hasPhysics")));
        // Both orb and mist use the calladex:soft_orb particle type.
        assertEquals("calladex:soft_orb", game.minecraft.particleEngine.typeOf(p).toString());
        game.tick();
        // After one tick both particles are drawn by the late pass, in spawn order.
        assertEquals(List.of(p, m), drawnLate());
    }

    @Test
    void refusalsGiveNullOrZero() {
        Minecraft mc = Host.fresh().minecraft;
        // far, at z -32.6, lies beyond the spawn limit, while z -31.5 still spawns.
        Vec3 far = new Vec3(0.5, 64, -32.6);
        Particles.Builder orb = Particles.orb();
        assertNotNull(orb.spawn(new Vec3(0.5, 64, -31.5)));
        assertNull(orb.spawn(far));
        // Refused bursts and clouds report 0 spawned instead of throwing.
        assertEquals(0, orb.burst(far, 4, 0.1));
        assertEquals(0, orb.cloud(far));
        assertEquals(0, Particles.cloud().spawn(far));
        mc.options.particles().set(ParticleStatus.MINIMAL);
        assertNull(orb.spawn(C));
        assertEquals(0, orb.burst(C, 4, 0.1));
        assertEquals(0, orb.cloud(C, 4, 1));
        mc.options.particles().set(ParticleStatus.ALL);
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // The player and level are cleared by hand, so the finally block restores them even if an
        // assertion fails and later ticks keep working.
        try {
            mc.player = null;
            assertNull(orb.spawn(C));
            assertEquals(0, orb.cloud(C));
            assertEquals(0, orb.burst(C, 4, 0));
            mc.player = player;
            mc.level = null;
            assertNull(orb.spawn(C));
        } finally {
            mc.player = player;
            mc.level = level;
        }
        // Only the first spawn, at z -31.5, survived all the refusals.
        assertEquals(1, orbs().size());
    }

    @Test
    void builderValidation() {
        Host.fresh();
        // Setters throw as soon as they get a bad value; a position is checked only when spawn
        // receives it.
        fails("Size must be positive", () -> Particles.orb().size(0));
        fails("Size must be positive", () -> Particles.orb().size(Float.NaN));
        assertEquals(1.6F, f(Particles.orb().size(1.6F).spawn(C), "quadSize"));
        // Mist accepts a half-size of 1.5 and rejects 1.6, and cloud puffs share the same limit.
        assertEquals(1.5F, f(Particles.mist().size(1.5F).spawn(C), "quadSize"));
        fails("Mist half-size must not exceed 1.5 blocks", () -> Particles.mist().size(1.6F));
        fails("Mist half-size must not exceed 1.5 blocks", () -> Particles.cloud().puffSize(1.6F));
        fails("Lifetime must be 1 to 1200 ticks", () -> Particles.orb().life(0));
        fails("Lifetime must be 1 to 1200 ticks", () -> Particles.orb().life(1201));
        fails("Gravity must be finite", () -> Particles.orb().gravity(Float.POSITIVE_INFINITY));
        fails("Friction must be 0 to 1", () -> Particles.orb().friction(1.1F));
        fails("Position and velocity must be finite", () -> Particles.orb().velocity(Double.NaN, 0, 0));
        fails("Position and velocity must be finite", () -> Particles.orb().spawn(new Vec3(0, Double.NaN, 0)));
        // Orb bursts allow 1 to 128 particles and mist bursts 1 to 32; a mist burst of exactly 32
        // spawns all 32.
        String orbs = "Burst needs 1 to 128 particles and a nonnegative speed";
        fails(orbs, () -> Particles.orb().burst(C, 0, 0));
        fails(orbs, () -> Particles.orb().burst(C, 129, 0));
        fails(orbs, () -> Particles.orb().burst(C, 1, -1));
        fails("Burst needs 1 to 32 particles and a nonnegative speed", () -> Particles.mist().burst(C, 33, 0));
        assertEquals(32, Particles.mist().burst(C, 32, 0));
    }

    @Test
    void burstAndCloudCountsHalveOnDecreasedButNotForACloudEmitter() {
        Main game = Host.fresh();
        assertEquals(10, Particles.orb().burst(C, 10, 0.1));
        // The burst speed is each particle's velocity magnitude, so all ten move at exactly 0.1.
        for (SoftOrbParticle p : orbs()) assertEquals(0.1, vel(p).length(), 1e-9);
        // A cloud spawns 12 orbs by default.
        assertEquals(12, Particles.orb().cloud(C));
        assertEquals(5, Particles.cloud().count(5).spawn(C));
        game.minecraft.options.particles().set(ParticleStatus.DECREASED);
        // Decreased particles halve counts, rounding up: 10 gives 5, 5 gives 3, the default cloud
        // of 12 gives 6, and count 5 gives 3.
        assertEquals(5, Particles.orb().burst(C, 10, 0.1));
        assertEquals(3, Particles.orb().burst(C, 5, 0));
        assertEquals(6, Particles.orb().cloud(C));
        assertEquals(3, Particles.cloud().count(5).spawn(C));
        // 10 + 12 + 5 + 5 + 3 + 6 + 3 = 44 orbs are live.
        assertEquals(44, orbs().size());
        // An emitter at 20 per second emits nothing on its first tick and 12 particles by its
        // second, the undecreased default cloud count even under decreased particles.
        ParticleEmitter cloud = Particles.cloud().emitter().emissionsPerSecond(20).at(C).start();
        game.tick();
        assertEquals(0, cloud.emittedParticles());
        game.tick();
        assertEquals(12, cloud.emittedParticles());
    }

    @Test
    void seededCloudRepeatsItsLayout() {
        Host.fresh();
        // The seeded builder is reused for two spawns that must match each other, while two
        // unseeded clouds must differ.
        Particles.CloudBuilder cloud = Particles.cloud().seed(42).count(8).radius(1.5).color(0x446688).life(30)
                .growth(0.5, 2).fade(0.2, 0.7).spread(0).rise(0.05);
        assertEquals(8, cloud.spawn(C));
        assertEquals(8, cloud.spawn(C));
        assertEquals(8, Particles.cloud().count(8).radius(1.5).spawn(C));
        assertEquals(8, Particles.cloud().count(8).radius(1.5).spawn(C));
        List<Vec3> at = orbs().stream().map(Host::pos).toList();
        assertEquals(at.subList(0, 8), at.subList(8, 16));
        assertNotEquals(at.subList(16, 24), at.subList(24, 32));
        // Each seeded puff lies within radius 1.5, moves only by the 0.05 rise because spread is
        // 0, and has growth and fade mapped onto its MistStyle.
        for (SoftOrbParticle p : orbs().subList(0, 8)) {
            assertTrue(pos(p).distanceTo(C) <= 1.5 + 1e-9);
            assertEquals(0, vel(p).distanceTo(new Vec3(0, 0.05, 0)), 1e-12);
            assertEquals(List.of(0x446688, 30, OrbStyle.MIST), List.of(p.qaColor(), p.getLifetime(), p.style()));
            assertEquals(MistStyle.DEFAULT.withGrowth(0.5, 2).withFade(0.2, 0.7), p.mistStyle());
        }
    }
}

/*
 * Checks three mote effects tick by tick: recovery motes that circle a box and spiral in as their
 * owner's remaining count drops, transfer motes that ease between two end points that can move,
 * and glints that rise and fade; then a quality mote made through the particle engine from its
 * registered type. Values are traced from positions and from private particle fields read with
 * Host.f.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.*;
import static dev.calladex.api.client.ParticlesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.Host;
import dev.calladex.api.ParticleTypes;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class MoteParticlesTest {
    /**
     * Distance in the horizontal plane only, ignoring y.
     */
    static double around(Particle p, Vec3 center) {
        Vec3 d = pos(p).subtract(center);
        return Math.hypot(d.x, d.z);
    }

    @Test
    void recoveryMotesOrbitTheBoxSpiralBackAndVanish() {
        Main game = Host.fresh();
        AABB box = new AABB(0, 64, -4, 1, 65, -3);
        Vec3 center = box.getCenter();
        MoteParticles.Recovery r = new MoteParticles.Recovery(box, 0x40C0FF, 10);
        MoteParticles.Recovery other = new MoteParticles.Recovery(box, 0xFFFFFF, 10);
        // Only r's four emits are counted, so each Recovery keeps its own emitted total.
        for (int i = 0; i < 4; i++) r.emit();
        other.emit();
        other.emit();
        assertEquals(4, r.emitted);
        game.run("tick 6");
        // The first four particles drawn late are r's motes, all 0.67 from the center in the
        // horizontal plane.
        List<SoftOrbParticle> motes = drawnLate().subList(0, 4);
        assertEquals(6, orbs().size());
        double angle = Math.atan2(pos(motes.get(0)).z - center.z, pos(motes.get(0)).x - center.x);
        for (SoftOrbParticle m : motes) {
            assertEquals(0.67, around(m, center), 1e-9);
            assertEquals(0x40C0FF, m.qaColor());
        }
        // Cancelling other removes its two motes on the next tick; with 5 remaining, r's motes
        // turn 0.055 radians.
        other.cancelled = true;
        r.remaining = 5;
        game.tick();
        assertEquals(motes, orbs());
        double turned = Math.atan2(pos(motes.get(0)).z - center.z, pos(motes.get(0)).x - center.x) - angle;
        assertEquals(0.055, turned, 1e-9);
        // At 4 remaining the first mote's radius shrinks by 0.15625 of 0.67 while the second stays
        // on the ring.
        r.remaining = 4;
        game.tick();
        assertEquals(0.67 * (1 - 0.15625), around(motes.get(0), center), 1e-9);
        assertEquals(0.67, around(motes.get(1), center), 1e-9);
        // At 1 remaining every mote sits at the center with alpha 0, and at 0 they are removed.
        r.remaining = 1;
        game.tick();
        for (SoftOrbParticle m : motes) {
            assertEquals(0, pos(m).distanceTo(center), 1e-9);
            assertEquals(0F, f(m, "alpha"));
        }
        r.remaining = 0;
        game.tick();
        assertTrue(orbs().isEmpty());
    }

    @Test
    void transferEndsOnTheMovingEndPointAfter14Ticks() {
        Main game = Host.fresh();
        Vec3 from = new Vec3(0.5, 65, -3), side = new Vec3(0, 0.5, 0);
        Vec3[] to = {new Vec3(2.5, 65, -5)};
        MoteParticles.transfer(() -> from, () -> to[0], 0xFF8800, side);
        MoteParticles.transfer(() -> from, () -> to[0], 0xFF8800, Vec3.ZERO);
        List<SoftOrbParticle> motes = orbs();
        // A side offset gives the smaller size, 0.055 against 0.095.
        assertEquals(List.of(0.055F, 0.095F), List.of(f(motes.get(0), "quadSize"), f(motes.get(1), "quadSize")));
        assertEquals(0xFF8800, motes.get(0).qaColor());
        game.run("tick 6");
        // After 6 of 13 steps, t = 6/13 is eased by t²(3 - 2t), and the side offset is scaled by
        // sin(tπ).
        double t = 6 / 13.0, eased = t * t * (3 - 2 * t);
        assertEquals(0, pos(motes.get(0)).distanceTo(from.lerp(to[0], eased).add(side.scale(Math.sin(t * Math.PI)))), 1e-9);
        // Moving the end point mid-flight still lands both motes on the new point after tick 13,
        // and they are gone one tick later.
        to[0] = new Vec3(4.5, 66, -6);
        game.run("tick 7");
        assertEquals(List.of(to[0], to[0]), orbs().stream().map(Host::pos).toList());
        game.tick();
        assertTrue(orbs().isEmpty());
    }

    @Test
    void glintScalesWithStrengthRisesAndFades() {
        Main game = Host.fresh();
        Vec3 at = new Vec3(0.5, 65, -3);
        // Strength 1 gives size 0.095 and strength 0 gives 0.045.
        MoteParticles.glint(at, 1, 0x00FF00);
        MoteParticles.glint(at, 0, 0x00FF00);
        List<SoftOrbParticle> glints = orbs();
        assertEquals(0.095F, (float) f(glints.get(0), "quadSize"), 1e-6F);
        assertEquals(0.045F, (float) f(glints.get(1), "quadSize"), 1e-6F);
        game.run("tick 12");
        assertEquals(5 / 13F, (float) f(glints.get(0), "alpha"), 1e-6F);
        game.tick();
        // By tick 13 the glint has risen 0.04 and faded to alpha 0, and it is removed on the next
        // tick.
        assertEquals(0, pos(glints.get(0)).distanceTo(at.add(0, 0.04, 0)), 1e-12);
        assertEquals(0F, f(glints.get(0), "alpha"));
        game.tick();
        assertTrue(orbs().isEmpty());
    }

    @Test
    void qualityMoteMadeThroughTheParticleEngine() {
        Main game = Host.fresh();
        // The given velocity is 0.1 on x and -0.1 on z.
        Particle p = game.minecraft.particleEngine.createParticle(ParticleTypes.QUALITY_MOTE.get(), 0.5, 65, -3, 0.1, 0, -0.1);
        SoftOrbParticle mote = assertInstanceOf(SoftOrbParticle.class, p);
        assertEquals("calladex:quality_mote", game.minecraft.particleEngine.typeOf(p).toString());
        assertEquals(List.of(0xBDA0F0, 0.095F), List.of(mote.qaColor(), f(mote, "quadSize")));
        game.run("tick 13");
        assertEquals(List.of(mote), drawnLate());
        // After 13 ticks it has moved 1.4 along x and -1.4 along z, and it dies on the next tick.
        assertEquals(0, pos(mote).distanceTo(new Vec3(1.9, 65, -4.4)), 1e-9);
        game.tick();
        assertFalse(mote.isAlive());
    }
}

/*
 * Drives the client orb animation engine in a fresh game and checks scene playback tick by tick.
 * Each tick is compared against OrbMotion paths built separately, against the counters from
 * qaStats, and against the live particles and played sounds. Each test starts with Host.fresh(),
 * so scenes, counters and options from one test do not carry into the next. Whether play accepts
 * or refuses a scene is read from its boolean result. The refusal rules, the PlaybackPolicy hooks
 * and the particle-density option are each tried against that result.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.Host;
import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.animation.OrbEffect.Role;
import dev.calladex.api.animation.OrbEffects;
import dev.calladex.api.animation.OrbMotion;
import dev.calladex.api.animation.OrbTimeline;
import dev.calladex.examples.ShowcaseEffects;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class OrbAnimationTest {
    static final ResourceLocation CHIME = ResourceLocation.fromNamespaceAndPath("calladex_test", "h5_chime");
    /**
     * Registering the chime at class load lets the cue's id string resolve to SOUND, which the
     * played-sound check compares against.
     */
    static final SoundEvent SOUND = Registry.register(BuiltInRegistries.SOUND_EVENT, CHIME, SoundEvent.createVariableRangeEvent(CHIME));
    static final Vec3 AHEAD = new Vec3(0.5, 65, -6.5);

    /**
     * Splits the live particles by class name: true keeps the animated orbs, and false keeps
     * everything else, which here are the trail particles.
     */
    static List<Particle> particles(boolean animated) {
        return live().stream().filter(p -> p.getClass().getSimpleName().equals("AnimatedOrb") == animated).toList();
    }

    @Test
    void callingModPlaysScenesOnTheClient() {
        Main game = Host.fresh();
        ClientLevel level = game.minecraft.level;
        OrbEffect effect = OrbEffect.builder(OrbTimeline.standard(8, 6, 4, 4, 10))
                .layer(OrbEffect.Layer.of(Role.CORE, 1).size(0.4F).build())
                .layer(OrbEffect.Layer.of(Role.SATELLITE, 2).radius(1.5).build())
                .layer(OrbEffect.Layer.of(Role.RING, 6).at("orbit").radius(1.1).build())
                .trail(new OrbEffect.Trail(Role.SATELLITE, 1, 1, 40, 0.05F, 0xFFFFFF))
                .sound(new OrbEffect.Sound("orbit", 2, CHIME.toString(), 0.8F, 1.25F)).build();
        UUID id = UUID.randomUUID();
        Vec3 start = new Vec3(0.5, 65, -4.5), focus = new Vec3(2.5, 66, -8.5);
        // Right after play, only the core and the two satellites exist (1 + 2 = 3 particles); the
        // six ring orbs join later.
        assertTrue(OrbAnimationEngine.play(effect, id, start, focus, 1.5, level.getGameTime()));
        assertArrayEquals(new int[] {1, 3, 3, 0}, OrbAnimationEngine.qaStats());
        List<OrbMotion> motions = new ArrayList<>();
        // Rebuilds each orb's expected motion in spawn order: g is the running index across
        // layers, so the core gets 0, the satellites 1 and 2, and the ring 3 to 8. All of them are
        // seeded from the scene id's hash with the same strength 1.5.
        for (int l = 0, g = 0; l < 3; g += effect.layers().get(l++).count()) {
            for (int i = 0; i < effect.layers().get(l).count(); i++) {
                motions.add(new OrbMotion(effect, effect.layers().get(l), i, g + i, id.hashCode(), 1.5));
            }
        }
        for (int age = 1; age < 32; age++) {
            game.tick();
            List<Particle> orbs = particles(true), tails = particles(false);
            // The six ring orbs appear from age 8 on, so the count goes from 3 to 9.
            assertEquals(age < 8 ? 3 : 9, orbs.size(), "age " + age);
            // Orbs are placed around a centre that moves from start to focus by the eased gather
            // progress; each orb must sit at that centre plus its own motion offset to within
            // 1e-9.
            Vec3 centre = start.lerp(focus, effect.timeline().eased("gather", age));
            for (int i = 0; i < orbs.size(); i++) {
                // Ring motions are first advanced at age 8, the tick their orbs appear, and must
                // already match there.
                motions.get(i).advanceTo(age);
                var p = motions.get(i).position();
                assertEquals(0, pos(orbs.get(i)).distanceTo(centre.add(p.x(), p.y(), p.z())), 1e-9, "age " + age);
            }
            // Trail particles start at age 4 and add one per tick until age 21, then hold: age 4
            // gives 1, age 21 gives 18, and age 30 still gives 18.
            assertEquals(age < 4 ? 0 : Math.min(age, 21) - 3, tails.size(), "age " + age);
            // The newest trail particle sits on a satellite and alternates between the two: even
            // ages use orb 1, odd ages orb 2.
            if (age >= 4 && age < 22) assertEquals(pos(orbs.get(1 + age % 2)), pos(tails.getLast()));
            // From age 10 on, the list holds exactly one sound, at the focus and with the cue's
            // volume and pitch, so the cue is not repeated on later ticks.
            assertEquals(age < 10 ? List.of() : List.of(new ClientLevel.PlayedSound(focus.x, focus.y, focus.z, SOUND,
                    SoundSource.PLAYERS, 0.8F, 1.25F)), level.playedSounds());
            // The fourth counter turns to 1 at age 22, the first tick after the trail stops
            // growing.
            assertEquals(age < 22 ? 0 : 1, OrbAnimationEngine.qaStats()[3]);
        }
        game.tick();
        // After the last tick the first two counters are back to zero. The third keeps 27, which
        // is the 9 orbs plus 18 trail particles that were live together in the busiest ticks.
        assertArrayEquals(new int[] {0, 0, 27, 1}, OrbAnimationEngine.qaStats());
        assertEquals(0, live().size());

        // The two-argument overload also returns true; orbit and vortex together put 52 particles
        // in the world.
        assertTrue(OrbAnimationEngine.play(OrbEffects.orbit(0x33CCFF), AHEAD));
        assertTrue(OrbAnimationEngine.play(OrbEffects.vortex(0xFF8800), AHEAD));
        assertEquals(52, live().size());
        // stopAll removes the particles at once, without waiting for a tick.
        OrbAnimationEngine.stopAll();
        assertEquals(0, live().size());
        game.tick();
        UUID burst = UUID.randomUUID();
        assertTrue(OrbAnimationEngine.play(OrbEffects.burst(0xFFEEAA), burst, AHEAD, AHEAD, 1, level.getGameTime()));
        assertTrue(OrbAnimationEngine.play(ShowcaseEffects.CELESTIAL_ENGINE, start, focus, 1.0));
        assertArrayEquals(new int[] {2, 168, 168, 1}, OrbAnimationEngine.qaStats());
        // stop reports true only for a scene that is still running, so stopping the same id a
        // second time gives false.
        assertTrue(OrbAnimationEngine.stop(burst));
        assertFalse(OrbAnimationEngine.stop(burst));
        // Stopping the burst removes one scene and 52 particles (168 to 116), while the third
        // counter keeps 168.
        assertArrayEquals(new int[] {1, 116, 168, 1}, OrbAnimationEngine.qaStats());
        assertTrue(OrbAnimationEngine.play(ShowcaseEffects.CELESTIAL_ENGINE, AHEAD));
        // A second celestial scene at AHEAD raises the live particles to 192, and the third
        // counter rises with it.
        assertArrayEquals(new int[] {2, 192, 192, 1}, OrbAnimationEngine.qaStats());
        assertEquals(192, live().size());
        OrbAnimationEngine.stopAll();
        assertEquals(0, live().size());
    }

    @Test
    void refusalsReturnFalse() {
        Main game = Host.fresh();
        Minecraft mc = game.minecraft;
        OrbEffect orbit = OrbEffects.orbit(0xFFFFFF), brief = OrbEffect.builder(OrbTimeline.standard(1, 1, 1, 1, 1))
                .layer(OrbEffect.Layer.of(Role.RING, 3).build()).build();
        game.run("tick 5");
        long now = mc.level.getGameTime();
        Vec3 edge = new Vec3(0.5, 64, -31.5), beyond = new Vec3(0.5, 64, -31.51);
        // A focus just 0.01 blocks past edge is refused, while edge itself is accepted further
        // down.
        assertFalse(OrbAnimationEngine.play(orbit, UUID.randomUUID(), edge, beyond, 1, now));
        // A start three ticks ahead is refused, while two ticks ahead is accepted further down.
        assertFalse(OrbAnimationEngine.play(orbit, UUID.randomUUID(), edge, edge, 1, now + 3));
        // The brief scene back-dated by five ticks is refused, while four ticks is accepted
        // further down.
        assertFalse(OrbAnimationEngine.play(brief, UUID.randomUUID(), edge, edge, 1, now - 5));
        UUID a = UUID.randomUUID();
        assertTrue(OrbAnimationEngine.play(orbit, a, edge, edge, 1, now + 2));
        // An id already in use is refused, even for a different place.
        assertFalse(OrbAnimationEngine.play(orbit, a, AHEAD, AHEAD, 1, now));
        assertTrue(OrbAnimationEngine.play(brief, UUID.randomUUID(), edge, edge, 1, now - 4));
        // While the two accepted scenes are still running, a third is refused.
        assertFalse(OrbAnimationEngine.play(orbit, AHEAD));
        assertEquals(2, OrbAnimationEngine.qaStats()[0]);
        OrbAnimationEngine.stopAll();
        // Strength 0, 3.51 and NaN throw instead of returning false, while 1 and 1.5 are accepted
        // elsewhere.
        for (double strength : new double[] {0, 3.51, Double.NaN}) {
            fails("Invalid orb scene", () -> OrbAnimationEngine.play(orbit, UUID.randomUUID(), AHEAD, AHEAD, strength, now));
        }
        // Only enabled is overridden here; a policy that reports disabled makes play return false.
        assertFalse(OrbAnimationEngine.play(orbit, AHEAD, AHEAD, 1, new PlaybackPolicy() {
            @Override public boolean enabled() { return false; }
        }));
        assertTrue(OrbAnimationEngine.play(orbit, AHEAD));
        // Switching to minimal particles refuses new scenes, and by the next tick the running
        // scene is gone along with its particles.
        mc.options.particles().set(ParticleStatus.MINIMAL);
        assertFalse(OrbAnimationEngine.play(orbit, AHEAD));
        game.tick();
        assertEquals(0, OrbAnimationEngine.qaStats()[0]);
        assertEquals(0, live().size());
        mc.options.particles().set(ParticleStatus.ALL);
        assertTrue(OrbAnimationEngine.play(orbit, AHEAD));
        // Without a level both overloads refuse, and every counter reads zero, including those of
        // the scene started just before.
        mc.setLevel(null, null);
        assertFalse(OrbAnimationEngine.play(orbit, AHEAD));
        assertFalse(OrbAnimationEngine.play(orbit, UUID.randomUUID(), AHEAD, AHEAD, 1, now));
        assertArrayEquals(new int[] {0, 0, 0, 0}, OrbAnimationEngine.qaStats());
        game.joinLevel(Level.OVERWORLD);
    }

    @Test
    void policyDensityAndLateCues() {
        Main game = Host.fresh();
        Minecraft mc = game.minecraft;
        int[] asked = {0};
        // The policy says yes only to its first five asks; the orbit asks it 7 times and ends with
        // 5 live particles.
        assertTrue(OrbAnimationEngine.play(OrbEffects.orbit(0xFF00FF), AHEAD, AHEAD, 1, new PlaybackPolicy() {
            @Override public boolean particle(UUID scene) { return asked[0]++ < 5; }
        }));
        assertEquals(5, live().size());
        assertEquals(7, asked[0]);
        OrbAnimationEngine.stopAll();
        mc.options.particles().set(ParticleStatus.DECREASED);
        // Under decreased particles, the same orbit scene with the default policy spawns 11
        // particles.
        assertTrue(OrbAnimationEngine.play(OrbEffects.orbit(0xFF00FF), AHEAD));
        assertEquals(11, live().size());
        mc.options.particles().set(ParticleStatus.ALL);
        OrbAnimationEngine.stopAll();
        boolean[] on = {true};
        List<Float> heard = new ArrayList<>();
        // This policy can be switched off mid-scene and receives the sounds itself, so the level
        // records none.
        PlaybackPolicy policy = new PlaybackPolicy() {
            @Override public boolean enabled() { return on[0]; }
            @Override public void sound(Vec3 at, SoundEvent sound, float volume, float pitch) { heard.add(pitch); }
        };
        // Adds two cues to the burst phase: the chime at pitch 0.5 and a sound id that was never
        // registered.
        OrbEffect cued = OrbEffects.burst(0xFFFFFF).toBuilder().sound(new OrbEffect.Sound("burst", 1, CHIME.toString(), 1, 0.5F))
                .sound(new OrbEffect.Sound("burst", 2, "calladex_test:missing", 1, 2)).build();
        game.run("tick 11");
        long now = mc.level.getGameTime();
        // Both scenes, back-dated by 10 and 11 ticks, are accepted. Across both, the policy hears
        // the chime just once, and the unregistered id plays nothing and throws nothing.
        assertTrue(OrbAnimationEngine.play(cued, UUID.randomUUID(), AHEAD, AHEAD, 1, now - 10, policy));
        assertTrue(OrbAnimationEngine.play(cued, UUID.randomUUID(), AHEAD, AHEAD, 1, now - 11, policy));
        assertEquals(List.of(0.5F), heard);
        assertEquals(0, mc.level.playedSounds().size());
        // Disabling the policy ends both scenes by the next tick. The third counter then reads
        // 104, twice the 52 particles of a burst, and the fourth reads 2.
        on[0] = false;
        game.tick();
        assertArrayEquals(new int[] {0, 0, 104, 2}, OrbAnimationEngine.qaStats());
        assertEquals(0, live().size());
    }
}

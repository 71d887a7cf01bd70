/*
 * Runs particle emitters against live game ticks: rates that carry their fractions, a budget
 * shared by every emitter, scaling by distance and by the particle setting, pause, resume and
 * duration, following entities, blocks, block entities and suppliers, and the 64-emitter cap with
 * client-thread checks. Each test starts from Host.fresh, reads counts from the emitter handles,
 * and reads positions from the particle engine.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.*;
import static dev.calladex.api.client.ParticlesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.Host;
import dev.calladex.examples.ShowcaseDebugMenu;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class EmitterTest {
    /**
     * Returns the IllegalStateException message, or null when none is thrown; join makes the
     * result visible before it is read.
     */
    static String offThread(Runnable call) throws InterruptedException {
        AtomicReference<String> message = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (IllegalStateException e) {
                message.set(e.getMessage());
            }
        });
        thread.start();
        thread.join();
        return message.get();
    }

    @Test
    void emitsAtItsRateCarryingTheFractionAndIsDrawnLate() {
        Main game = Host.fresh();
        ParticleEmitter e = Particles.orb().color(0x55AAFF).life(40).emitter().at(C).particlesPerSecond(30).start();
        assertTrue(e.isRunning());
        // 30 per second is 1.5 per tick, and the carried half yields totals of 1, 3, 4 and 6 over
        // four ticks.
        for (int want : new int[] {1, 3, 4, 6}) {
            game.tick();
            assertEquals(want, e.emittedParticles());
        }
        assertEquals(4, e.ageTicks());
        // All six particles are drawn late, and the last one has the emitter's color and position.
        List<SoftOrbParticle> live = drawnLate();
        assertEquals(6, live.size());
        assertEquals(0x55AAFF, live.get(5).qaColor());
        assertEquals(C, pos(live.get(5)));
    }

    @Test
    void sharedTickBudgetAndLiveReservations() {
        Main game = Host.fresh();
        Particles.Builder orb = Particles.orb().life(20);
        // Two emitters at 640 per second share 32 per tick between them, up to 128 live particles;
        // after that no more are emitted until the first batch, with life 20, dies, so the total
        // reaches 160 while the live count stays 128.
        ParticleEmitter a = orb.emitter().at(C).particlesPerSecond(640).start();
        ParticleEmitter b = orb.emitter().at(C.add(0, 0, -1)).particlesPerSecond(640).start();
        game.tick();
        assertEquals(32, a.emittedParticles() + b.emittedParticles());
        game.run("tick 3");
        assertEquals(List.of(64L, 64L), List.of(a.emittedParticles(), b.emittedParticles()));
        game.run("tick 17");
        assertEquals(128, a.emittedParticles() + b.emittedParticles());
        assertEquals(128, orbs().size());
        game.tick();
        assertEquals(160, a.emittedParticles() + b.emittedParticles());
        assertEquals(128, orbs().size());
    }

    @Test
    void distanceAndSettingsScaleTheRate() {
        Main game = Host.fresh();
        Vec3 far = new Vec3(0.5, 64, -23.5);
        Particles.Builder orb = Particles.orb();
        // At 20 per second, 1 per tick, four ticks give the flat emitter 4; distance scaling
        // halves the far one to 2, range 16 stops the third, and the spread one makes 4.
        ParticleEmitter scaled = orb.emitter().at(far).particlesPerSecond(20).start();
        ParticleEmitter flat = orb.emitter().at(far).particlesPerSecond(20).distanceScaling(false).start();
        ParticleEmitter out = orb.emitter().at(far).range(16).distanceScaling(false).particlesPerSecond(20).start();
        ParticleEmitter spread = orb.emitter().at(C).offset(0, 1, 0).spread(2).particlesPerSecond(20).start();
        game.run("tick 4");
        assertEquals(List.of(2L, 4L, 0L, 4L), List.of(scaled.emittedParticles(), flat.emittedParticles(),
                out.emittedParticles(), spread.emittedParticles()));
        List<SoftOrbParticle> live = orbs();
        for (SoftOrbParticle p : live) {
            double d = pos(p).distanceTo(C.add(0, 1, 0));
            // The z filter skips particles emitted at far; each spread particle lies within 2
            // blocks of the offset point and never exactly on it.
            if (pos(p).z > -10) assertTrue(d <= 2 && d > 0, "spread " + d);
        }
        // DECREASED halves the rates for the next four ticks, adding 1, 2 and 2, and MINIMAL adds
        // none.
        game.minecraft.options.particles().set(ParticleStatus.DECREASED);
        game.run("tick 4");
        assertEquals(List.of(3L, 6L, 6L), List.of(scaled.emittedParticles(), flat.emittedParticles(), spread.emittedParticles()));
        game.minecraft.options.particles().set(ParticleStatus.MINIMAL);
        game.run("tick 4");
        assertEquals(List.of(3L, 6L, 6L), List.of(scaled.emittedParticles(), flat.emittedParticles(), spread.emittedParticles()));
    }

    @Test
    void builderRefusals() {
        Host.fresh();
        ParticleEmitter.Builder b = Particles.orb().emitter();
        fails("Emission rate must be 0 to 640 per second", () -> b.emissionsPerSecond(641));
        fails("Emitter spread must be 0 to 4 blocks", () -> b.spread(4.1));
        fails("Emitter duration must be positive ticks", () -> b.duration(0));
        fails("Emitter range must be positive and at most 32 blocks", () -> b.range(0));
        fails("Emitter range must be positive and at most 32 blocks", () -> b.range(33));
        fails("Emitter positions and offsets must be finite", () -> b.at(new Vec3(Double.NaN, 0, 0)));
        fails("Emitter positions and offsets must be finite", () -> b.offset(0, Double.POSITIVE_INFINITY, 0));
        fails(IllegalStateException.class, "Choose at(position) or follow(target) before starting an emitter", b::start);
    }

    @Test
    void pauseResumeAndDurationWithoutCatchingUp() {
        Main game = Host.fresh();
        // 10 per second is half a particle per tick, and the duration is counted in emitter age,
        // not in game ticks.
        ParticleEmitter e = Particles.orb().emitter().at(C).particlesPerSecond(10).duration(5).start();
        game.tick();
        assertEquals(0, e.emittedParticles());
        e.pause();
        assertEquals(List.of(true, false), List.of(e.isPaused(), e.isRunning()));
        // While paused the age stays at 1, and after resume the missed ticks are not made up: the
        // first particle comes at age 3.
        game.run("tick 3");
        assertEquals(List.of(1L, 0L), List.of(e.ageTicks(), e.emittedParticles()));
        e.resume();
        game.tick();
        assertEquals(0, e.emittedParticles());
        game.tick();
        assertEquals(List.of(3L, 1L), List.of(e.ageTicks(), e.emittedParticles()));
        SoftOrbParticle p = orbs().get(0);
        // With this menu open, neither the emitter nor the particle ages.
        game.minecraft.setScreen(new ShowcaseDebugMenu());
        game.run("tick 5");
        assertEquals(List.of(3L, 1L, 0), List.of(e.ageTicks(), e.emittedParticles(), f(p, "age")));
        game.minecraft.setScreen(null);
        game.run("tick 2");
        assertEquals(List.of(5L, 2L, false), List.of(e.ageTicks(), e.emittedParticles(), e.isStopped()));
        // The emitter stops after its fifth tick of age, and resume does not restart a stopped
        // one.
        game.tick();
        assertEquals(List.of(true, false), List.of(e.isStopped(), e.isRunning()));
        e.resume();
        assertEquals(List.of(true, false), List.of(e.isStopped(), e.isPaused()));
    }

    @Test
    void followStopsWhenTheTargetGoesOrTheLevelChanges() {
        Main game = Host.fresh();
        ClientLevel level = game.minecraft.level;
        Entity mob = new Entity(level) {};
        mob.setPos(2.5, 65, -3.5);
        level.addFreshEntity(mob);
        BlockPos stone = new BlockPos(3, 64, -6), glass = new BlockPos(4, 64, -6), bePos = new BlockPos(-3, 64, -6);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        // This position starts as stone and is later changed to glass.
        level.setBlockAndUpdate(glass, Blocks.STONE.defaultBlockState());
        BlockEntity be = new BlockEntity(bePos) {};
        level.setBlockEntity(be);
        Vec3[] moving = {C};
        Particles.Builder orb = Particles.orb();
        List<ParticleEmitter> all = new ArrayList<>();
        for (ParticleEmitter.Builder b : List.of(orb.emitter().follow(mob), orb.emitter().follow(stone), orb.emitter().follow(glass),
                orb.emitter().follow(be), orb.emitter().follow(() -> moving[0]))) all.add(b.particlesPerSecond(20).start());
        // Following an air block, or an entity in another level, stops on the first tick.
        ParticleEmitter onAir = orb.emitter().follow(new BlockPos(0, 70, -6)).start();
        ParticleEmitter onGhost = orb.emitter().follow(new Entity(new ClientLevel(Level.OVERWORLD)) {}).start();
        game.tick();
        assertTrue(onAir.isStopped() && onGhost.isStopped());
        assertTrue(all.stream().allMatch(ParticleEmitter::isRunning));
        // Each follower emits at its entity's position or at the center of its block.
        assertEquals(Set.of(mob.position(), Vec3.atCenterOf(stone), Vec3.atCenterOf(glass), Vec3.atCenterOf(bePos), C),
                Set.copyOf(orbs().stream().map(Host::pos).toList()));
        mob.setPos(4.5, 65, -3.5);
        game.tick();
        assertTrue(orbs().stream().map(Host::pos).anyMatch(mob.position()::equals));
        mob.discard();
        // A paused emitter stops as well once its entity is discarded.
        all.get(0).pause();
        // Stone turned to air, stone turned to glass, a replaced block entity and a supplier
        // returning null each stop their follower.
        level.setBlockAndUpdate(stone, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(glass, Blocks.GLASS.defaultBlockState());
        level.setBlockEntity(new BlockEntity(bePos) {});
        moving[0] = null;
        game.tick();
        assertTrue(all.stream().allMatch(ParticleEmitter::isStopped));
        ParticleEmitter e = orb.emitter().at(C).start();
        // Joining a level stops even an emitter fixed to a position.
        game.joinLevel(Level.OVERWORLD);
        game.tick();
        assertTrue(e.isStopped());
    }

    @Test
    void capOf64EmittersAndClientThreadOnly() throws InterruptedException {
        Minecraft mc = Host.fresh().minecraft;
        // A rate of 0 keeps the 64 emitters from producing particles; the 65th start returns a
        // stopped emitter instead of throwing, and stopping one frees a slot.
        ParticleEmitter.Builder b = Particles.orb().emitter().at(C).particlesPerSecond(0);
        List<ParticleEmitter> started = new ArrayList<>();
        for (int i = 0; i < 64; i++) started.add(b.start());
        assertTrue(started.stream().allMatch(ParticleEmitter::isRunning));
        assertTrue(b.start().isStopped());
        started.get(0).stop();
        assertTrue(b.start().isRunning());
        String refusal = "Emitter controls must run on Minecraft's client thread";
        // Calls from another thread throw and change nothing, so emitter 1 is still running.
        assertEquals(refusal, offThread(started.get(1)::pause));
        assertEquals(refusal, offThread(started.get(1)::stop));
        assertEquals(refusal, offThread(b::start));
        assertTrue(started.get(1).isRunning());
        started.forEach(ParticleEmitter::stop);
        LocalPlayer player = mc.player;
        try {
            // Without a player, start returns an emitter that is already stopped.
            mc.player = null;
            assertTrue(b.start().isStopped());
        } finally {
            mc.player = player;
        }
    }
}

/*
 * Checks how many particles the example effects spawn under each particle setting and at distance.
 * StellarBloom.emit returns the number spawned. AuroraHelix and SharpnessBloom return handles
 * whose liveParticles and close track and remove only their own orbs. drawnLate and orbs come from
 * ParticlesTest.
 */
package dev.calladex.examples;

import static dev.calladex.Host.*;
import static dev.calladex.api.client.ParticlesTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.Host;
import java.util.List;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ExampleEffectsTest {
    static final Vec3 C = new Vec3(0.5, 66, -6);

    @Test
    void fullCountsAliveAndDrawnLateAndCloseRemovesTheirs() {
        Main game = Host.fresh();
        assertEquals(144, StellarBloom.emit(C));
        game.tick();
        assertEquals(144, drawnLate().size());
        // A fresh game clears the 144 stellar orbs so the next counts start from zero.
        game = Host.fresh();
        AuroraHelix aurora = AuroraHelix.spawn(C);
        SharpnessBloom bloom = SharpnessBloom.spawn(C);
        assertEquals(List.of(128, 65), List.of(aurora.liveParticles(), bloom.liveParticles()));
        game.tick();
        // 128 + 65 = 193 orbs are drawn in the late pass.
        assertEquals(193, drawnLate().size());
        // A second close is harmless, and only the aurora's orbs go; the bloom's 65 remain.
        aurora.close();
        aurora.close();
        assertEquals(0, aurora.liveParticles());
        game.tick();
        assertEquals(65, orbs().size());
        // The bloom's orbs survive the 138-tick run and are gone one tick later.
        game.run("tick 138");
        assertEquals(65, bloom.liveParticles());
        game.tick();
        assertEquals(List.of(0, 0), List.of(bloom.liveParticles(), orbs().size()));
        // Closing right after spawning leaves no orbs once the world ticks.
        bloom = SharpnessBloom.spawn(C);
        bloom.close();
        game.tick();
        assertTrue(orbs().isEmpty());
    }

    @Test
    void fewerOnDecreasedNoneOnMinimalOrTooFar() {
        Main game = Host.fresh();
        game.minecraft.options.particles().set(ParticleStatus.DECREASED);
        // Decreased settings give 84 + 64 + 33 = 181, the total checked below.
        assertEquals(84, StellarBloom.emit(C));
        assertEquals(64, AuroraHelix.spawn(C).liveParticles());
        assertEquals(33, SharpnessBloom.spawn(C).liveParticles());
        assertEquals(181, orbs().size());
        game.minecraft.options.particles().set(ParticleStatus.MINIMAL);
        assertEquals(List.of(0, 0, 0), List.of(StellarBloom.emit(C), AuroraHelix.spawn(C).liveParticles(),
                SharpnessBloom.spawn(C).liveParticles()));
        game.minecraft.options.particles().set(ParticleStatus.ALL);
        // A center 33.1 blocks from z = 0.5 spawns nothing, and the earlier 181 orbs are
        // unaffected.
        Vec3 far = new Vec3(0.5, 64, -32.6);
        assertEquals(List.of(0, 0, 0), List.of(StellarBloom.emit(far), AuroraHelix.spawn(far).liveParticles(),
                SharpnessBloom.spawn(far).liveParticles()));
        assertEquals(181, orbs().size());
        fails(NullPointerException.class, "center", () -> SharpnessBloom.spawn(null));
        fails("Center must be finite", () -> SharpnessBloom.spawn(new Vec3(0, Double.NaN, 0)));
    }
}

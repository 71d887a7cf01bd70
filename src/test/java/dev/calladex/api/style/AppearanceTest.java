/*
 * Checks that ParticleAppearance settings reach rendering. Global blur, sharpness and pixelization
 * show up as uniforms of the shader used by the next frame's after_level draw. Per-owner profiles
 * are packed into each orb vertex's light bits and U coordinate, chosen by the owner in scope at
 * spawn or given to an emitter. The settings are global, so each test restores them in a finally
 * block.
 */
package dev.calladex.api.style;

import static dev.calladex.Host.fails;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import dev.calladex.Host;
import dev.calladex.api.client.Particles;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class AppearanceTest {
    static final Vec3 AHEAD = new Vec3(0.5, 64.5, -3);

    /**
     * Takes the first after_level draw of the last frame. It throws if none exists, which is why
     * each test spawns a long-lived orb first.
     */
    static BufferUploader.Draw late() {
        return BufferUploader.frame().stream().filter(d -> d.pass().equals("after_level")).findFirst().orElseThrow();
    }

    static float uniform(String name) {
        return late().shaderInstance().getUniform(name).getFloats()[0];
    }

    @Test
    void globalSettingsReachTheNextLatePass() {
        Main game = Host.fresh();
        // A 100-tick life keeps the orb, and so the late draw, present across every tick of the
        // test.
        Particles.orb().life(100).spawn(AHEAD);
        try {
            ParticleAppearance.setBlur(2);
            ParticleAppearance.setPixelization(Pixelization.COARSE);
            game.tick();
            // setBlur(2) reads back as Sharpness 0.5, so blur is stored as its reciprocal.
            assertEquals(0.5F, uniform("Sharpness"));
            assertEquals(2, uniform("Pixelization"));
            ParticleAppearance.setSharpness(4);
            game.tick();
            assertEquals(4, uniform("Sharpness"));
            // Out-of-range or NaN values throw and leave the earlier settings intact, as the reads
            // of 4 and 2 below confirm.
            fails("Blur must be between 0.25 and 4 (1 keeps the original look)", () -> ParticleAppearance.setBlur(4.5F));
            fails("Sharpness must be between 0.25 and 4 (1 keeps the original look)", () -> ParticleAppearance.setSharpness(Float.NaN));
            fails("Pixelization must be between 0 and 4 (0 keeps the smooth look)", () -> ParticleAppearance.setPixelization(-0.5F));
            fails("Blur must be between 0.25 and 4 (1 keeps the original look)", () -> new ParticleAppearance.Profile(0.2F, 0));
            assertEquals(4, ParticleAppearance.sharpness());
            assertEquals(2, ParticleAppearance.pixelization());
            // Each named pixelization level reaches the uniform unchanged.
            for (float level : new float[] {Pixelization.SMOOTH, Pixelization.FINE, Pixelization.MINECRAFT, Pixelization.VERY_COARSE}) {
                ParticleAppearance.setPixelization(level);
                game.tick();
                assertEquals(level, uniform("Pixelization"));
            }
        } finally {
            ParticleAppearance.setSharpness(1);
            ParticleAppearance.setPixelization(0);
        }
    }

    /** The sharpness code packed into an orb's light value. */
    static int sharpnessCode(BufferBuilder.Vertex v) {
        // Bits 12–15 of light give the low four bits of the code, bits 27–29 give bits four to
        // six, and bit 31 gives bit seven.
        return v.light >>> 12 & 0xF | v.light >>> 23 & 0x70 | v.light >>> 24 & 0x80;
    }

    @Test
    void ownerProfileChangesThatOwnersPackedOrbs() {
        Main game = Host.fresh();
        UUID owner = UUID.randomUUID();
        OrbStyle sharp = OrbStyle.DEFAULT.withSharpness(2);
        try {
            // The profile's first argument is blur, as the refused Profile(0.2F, 0) above shows.
            ParticleAppearance.setOwner(owner, new ParticleAppearance.Profile(4, Pixelization.COARSE));
            try (ParticleAppearance.Scope scope = ParticleAppearance.forOwner(owner)) {
                // A null inner scope makes the green orb unowned; when it closes, the outer owner
                // is restored.
                try (ParticleAppearance.Scope inner = ParticleAppearance.forOwner(null)) {
                    Particles.orb(sharp).color(0x00FF00).life(100).spawn(AHEAD);
                }
                assertEquals(owner, ParticleAppearance.owner());
                Particles.orb(sharp).color(0xFF0000).life(100).spawn(AHEAD);
            }
            assertNull(ParticleAppearance.owner());
            // The emitter names the owner explicitly, so its blue orbs count as owned even though
            // no scope is open.
            Particles.orb(sharp).color(0x0000FF).life(100).emitter().at(AHEAD).emissionsPerSecond(20).owner(owner).start();
            game.tick();
            game.tick();
            List<BufferBuilder.Vertex> vertices = late().mesh().vertices();
            // Sharpness 2 packs as code 192; the owner's blur 4 makes it 0.5 (code 65) and pixelization 2 shifts U by 256.
            for (int rgb : new int[] {0xFF0000, 0x0000FF, 0x00FF00}) {
                List<BufferBuilder.Vertex> orb = vertices.stream().filter(v -> (v.red << 16 | v.green << 8 | v.blue) == rgb).toList();
                boolean owned = rgb != 0x00FF00;
                assertFalse(orb.isEmpty());
                assertTrue(orb.stream().allMatch(v -> sharpnessCode(v) == (owned ? 65 : 192)), Integer.toHexString(rgb));
                assertEquals(owned ? 256 : 0, orb.stream().mapToDouble(v -> v.u).min().orElseThrow());
            }
            // With the profiles cleared, the next frame packs every orb with its own sharpness and
            // leaves U at most 1.
            ParticleAppearance.clearOwners();
            game.tick();
            assertTrue(late().mesh().vertices().stream().allMatch(v -> sharpnessCode(v) == 192 && v.u <= 1));
        } finally {
            ParticleAppearance.clearOwners();
        }
    }
}

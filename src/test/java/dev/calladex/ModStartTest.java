/*
 * Checks that starting the game through Host.fresh leaves the mod's registrations in place: both
 * particle types in the calladex namespace, the two clientbound effect payloads, the readiness of
 * the orb particle and casting-orb material, and the debug key binding. A second test creates each
 * particle type through the particle engine and reads back the texture its particle was given.
 */
package dev.calladex;

import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.api.ParticleTypes;
import dev.calladex.api.client.CastingOrbMaterial;
import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.examples.ShowcaseDebug;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

class ModStartTest {
    /**
     * Every registry key these tests compare against is built here, so all lookups stay in the
     * calladex namespace.
     */
    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("calladex", path);
    }

    @Test
    void hostLoadingRegistersTypesPayloadsProvidersShadersAndKey() {
        Main game = Host.fresh();
        assertSame(ParticleTypes.SOFT_ORB.get(), BuiltInRegistries.PARTICLE_TYPE.get(id("soft_orb")));
        assertSame(ParticleTypes.AIR_SPARK.get(), BuiltInRegistries.PARTICLE_TYPE.get(id("air_spark")));
        // Both effect payloads must be registered with version "1" and as optional.
        for (String name : new String[] {"play_effect", "stop_effect"}) {
            PayloadRegistrar.Registration<?> payload = PayloadRegistrar.CLIENTBOUND.get(id(name));
            assertEquals("1", payload.version());
            assertTrue(payload.optional());
        }
        assertTrue(SoftOrbParticle.ready());
        assertTrue(CastingOrbMaterial.ready());
        assertTrue(game.minecraft.options.keyMappings.contains(ShowcaseDebug.OPEN_MENU));
        assertEquals("key.calladex.debug", ShowcaseDebug.OPEN_MENU.getName());
    }

    @Test
    void softOrbAndAirSparkComeWithTheirOwnSprites() {
        Main game = Host.fresh();
        for (SimpleParticleType type : new SimpleParticleType[] {ParticleTypes.SOFT_ORB.get(), ParticleTypes.AIR_SPARK.get()}) {
            Particle particle = game.minecraft.particleEngine.createParticle(type, 0.5, 65, -3, 0, 0, 0);
            // The air spark type is expected to carry the air_orb texture, not a sprite named
            // after its own type.
            String texture = type == ParticleTypes.SOFT_ORB.get() ? "soft_orb" : "air_orb";
            assertEquals(id(texture), assertInstanceOf(SoftOrbParticle.class, particle).qaTexture());
        }
    }
}

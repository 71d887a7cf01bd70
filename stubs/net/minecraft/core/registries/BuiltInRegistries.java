// Stand-in for the game (Minecraft 1.21.1): the built-in registries the mod registers into and reads.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final List<Registry<?>> REGISTRIES = List.of(PARTICLE_TYPE, SOUND_EVENT);

    private BuiltInRegistries() {}
}

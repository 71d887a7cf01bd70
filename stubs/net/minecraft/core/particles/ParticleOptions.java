// Stand-in for the game (Minecraft 1.21.1): what a particle is made from.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}

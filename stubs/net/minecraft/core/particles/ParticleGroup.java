// Stand-in for the game (Minecraft 1.21.1): a limit on the live particles that share it.
package net.minecraft.core.particles;

public class ParticleGroup {
    private final int limit;

    public ParticleGroup(int limit) {
        this.limit = limit;
    }

    public int getLimit() { return limit; }
}

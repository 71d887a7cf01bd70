// Stand-in for the game (Minecraft 1.21.1): a client particle with position, motion, colour and a lifetime.
package net.minecraft.client.particle;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.util.RandomSource;

import com.mojang.blaze3d.vertex.VertexConsumer;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected float rCol = 1, gCol = 1, bCol = 1;
    protected float alpha = 1;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    /** Ages the particle, pulls it down by gravity, moves it by its velocity and slows it by friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** With physics, a move into a solid block is stopped there. */
    public void move(double dx, double dy, double dz) {
        if (hasPhysics && !level.getBlockState(BlockPos.containing(x + dx, y + dy, z + dz)).isAir()) {
            xd = yd = zd = 0;
            return;
        }
        setPos(x + dx, y + dy, z + dz);
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);
    public abstract ParticleRenderType getRenderType();

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public int getLifetime() { return lifetime; }
    public Particle scale(float scale) { return this; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public Optional<ParticleGroup> getParticleGroup() { return Optional.empty(); }

    /** Full light where the chunk is loaded, none elsewhere. */
    protected int getLightColor(float partialTick) {
        return level.hasChunkAt(BlockPos.containing(x, y, z)) ? 0xF000F0 : 0;
    }
}

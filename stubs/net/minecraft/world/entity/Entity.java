// Stand-in for the game (Minecraft 1.21.1): something with a position in a level, ticked by it.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public double xOld, yOld, zOld;
    public int tickCount;
    /** Degrees: yRot 180 looks north (-Z), xRot 90 looks down. */
    private float yRot, xRot;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public boolean isPlayer() { return false; }
    /**
     * This stub always gives 0.5, while the game takes the eye height from the entity's size.
     */
    public float getEyeHeight() { return 0.5F; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity without interpolation from its old position. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double distanceToSqr(Vec3 point) { return position().distanceToSqr(point); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    /**
     * The game's entity tick also runs movement and other per-tick logic; this stub only stores
     * the old position and counts the tick.
     */
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        tickCount++;
    }
}

// Stand-in for the game (Minecraft 1.21.1): the eye the level is drawn from.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();

    /** At the entity's interpolated eyes, turned so that local -Z is the look direction. */
    public void setup(Entity entity, float partialTick) {
        position = new Vec3(Mth.lerp(partialTick, entity.xOld, entity.getX()),
                Mth.lerp(partialTick, entity.yOld, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zOld, entity.getZ()));
        rotation.rotationY((float) Math.toRadians(180 - entity.getYRot())).rotateX((float) Math.toRadians(-entity.getXRot()));
    }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
}

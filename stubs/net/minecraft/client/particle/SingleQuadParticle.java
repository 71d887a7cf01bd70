// Stand-in for the game (Minecraft 1.21.1): a particle drawn as one quad facing the camera.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    /** Half the quad's edge in blocks. */
    protected float quadSize = 0.1F;

    /**
     * Leaves quadSize at a fixed 0.1, whereas the game's constructor randomizes it to between 0.1
     * and 0.2.
     */
    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override public Particle scale(float scale) {
        quadSize *= scale;
        return super.scale(scale);
    }

    /** Four corners around the interpolated position, in camera-relative coordinates. */
    @Override public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        // Ignores the particle's roll, which the game applies to the quad.
        Vec3 eye = camera.getPosition();
        Vector3f center = new Vector3f((float) (Mth.lerp(partialTick, xo, x) - eye.x),
                (float) (Mth.lerp(partialTick, yo, y) - eye.y), (float) (Mth.lerp(partialTick, zo, z) - eye.z));
        Vector3f right = camera.rotation().transform(new Vector3f(quadSize, 0, 0));
        Vector3f up = camera.rotation().transform(new Vector3f(0, quadSize, 0));
        int light = getLightColor(partialTick);
        float[][] corners = {{1, -1, getU1(), getV1()}, {1, 1, getU1(), getV0()}, {-1, 1, getU0(), getV0()}, {-1, -1, getU0(), getV1()}};
        for (float[] c : corners) {
            Vector3f p = new Vector3f(center).add(new Vector3f(right).mul(c[0])).add(new Vector3f(up).mul(c[1]));
            buffer.addVertex(p.x, p.y, p.z).setUv(c[2], c[3]).setColor(rCol, gCol, bCol, alpha).setLight(light);
        }
    }

    protected abstract float getU0();
    protected abstract float getU1();
    protected abstract float getV0();
    protected abstract float getV1();
}

// Stand-in for the game's renderer (Minecraft 1.21.1): the view volume of a frame.
package net.minecraft.client.renderer.culling;

import org.joml.Matrix4f;

public class Frustum {
    private final Matrix4f viewProjection;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        this.viewProjection = new Matrix4f(projection).mul(modelView);
    }

    public Matrix4f viewProjection() { return viewProjection; }
}

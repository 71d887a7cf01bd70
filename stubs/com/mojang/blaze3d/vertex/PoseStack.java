// Stand-in for the game (Minecraft 1.21.1): a transform applied to the vertices drawn with it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public record Pose(Matrix4f pose, Matrix3f normal) {}

    private final Pose last = new Pose(new Matrix4f(), new Matrix3f());

    public void translate(double x, double y, double z) {
        last.pose().translate((float) x, (float) y, (float) z);
    }

    public void mulPose(Quaternionf rotation) {
        last.pose().rotate(rotation);
        last.normal().rotate(rotation);
    }

    public Pose last() { return last; }
}

// Stand-in for the game (Minecraft 1.21.1): receives vertices one attribute at a time.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int r, int g, int b, int a);
    VertexConsumer setUv(float u, float v);
    /** Overlay coordinates. */
    VertexConsumer setUv1(int u, int v);
    /** Light coordinates. */
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
    }

    /** The packed value's low half and high half. */
    default VertexConsumer setLight(int packed) { return setUv2(packed & 0xFFFF, packed >>> 16); }
    default VertexConsumer setOverlay(int packed) { return setUv1(packed & 0xFFFF, packed >>> 16); }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        // Not normalized here; the game's pose normalizes the turned normal unless its normals are
        // trusted.
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        return setNormal(n.x, n.y, n.z);
    }
}

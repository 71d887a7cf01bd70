// Stand-in for the game (Minecraft 1.21.1): collects vertices until build().
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** Light and overlay are kept packed, low half first. */
    public static final class Vertex {
        public float x, y, z, u, v, nx, ny, nz;
        /**
         * Attributes never set keep these defaults; the game's BufferBuilder instead throws on a
         * vertex missing an element of its format.
         */
        public int red = 255, green = 255, blue = 255, alpha = 255, light, overlay;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private Vertex current() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building!");
        return vertices.getLast();
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        // Every attribute is kept whatever the format; the game skips those its format lacks.
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override public VertexConsumer setColor(int r, int g, int b, int a) {
        Vertex v = current();
        v.red = r;
        v.green = g;
        v.blue = b;
        v.alpha = a;
        return this;
    }

    @Override public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override public VertexConsumer setUv1(int u, int v) {
        current().overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override public VertexConsumer setUv2(int u, int v) {
        current().light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override public VertexConsumer setNormal(float x, float y, float z) {
        Vertex v = current();
        v.nx = x;
        v.ny = y;
        v.nz = z;
        return this;
    }

    /** Ends the buffer; null when nothing was written. */
    public MeshData build() {
        building = false;
        return vertices.isEmpty() ? null : new MeshData(format, mode, List.copyOf(vertices));
    }
}

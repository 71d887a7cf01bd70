// Stand-in for the game (Minecraft 1.21.1): the finished vertices of one buffer.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record MeshData(VertexFormat format, VertexFormat.Mode mode, List<BufferBuilder.Vertex> vertices) {
    public int vertexCount() { return vertices.size(); }
}

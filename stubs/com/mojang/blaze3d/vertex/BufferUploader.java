// Stand-in for the game's renderer (Minecraft 1.21.1): nothing reaches a screen; each draw is kept in the
// frame log with the render state it was drawn with.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;

public final class BufferUploader {
    public record Draw(String pass, String shader, int vertexCount, int texture, boolean blend, boolean depthTest, boolean depthMask,
            ShaderInstance shaderInstance, MeshData mesh) {}

    private static final List<Draw> FRAME = new ArrayList<>();
    private static String pass = "";

    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) throw new IllegalStateException("Drawing without a shader");
        FRAME.add(new Draw(pass, shader.getName(), mesh.vertexCount(), RenderSystem.getShaderTexture(0), RenderSystem.isBlendEnabled(),
                RenderSystem.isDepthTestEnabled(), RenderSystem.isDepthMaskEnabled(), shader, mesh));
    }

    /** The draws since the frame began. */
    public static List<Draw> frame() { return List.copyOf(FRAME); }
    public static void beginFrame() { FRAME.clear(); }
    /** Names the part of the frame the next draws belong to. */
    public static void setPass(String name) { pass = name; }

    private BufferUploader() {}
}

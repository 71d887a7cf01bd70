// Stand-in for the game's renderer (Minecraft 1.21.1): a framebuffer with colour and depth textures.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;

public abstract class RenderTarget {
    private static RenderTarget boundWrite;
    public int width;
    public int height;
    private final boolean useDepth;
    private int colorTextureId = -1;
    private int depthTextureId = -1;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        colorTextureId = GL11.glGenTextures();
        if (useDepth) depthTextureId = GL11.glGenTextures();
    }

    public void destroyBuffers() {
        // Only forgets the ids here; the game's RenderTarget also deletes the GL textures and
        // framebuffer it made.
        colorTextureId = -1;
        depthTextureId = -1;
        if (boundWrite == this) boundWrite = null;
    }

    /** Copying depth binds this target for writing. */
    public void copyDepthFrom(RenderTarget other) {
        if (depthTextureId < 0) throw new IllegalStateException("No depth buffer to copy into");
        boundWrite = this;
    }

    public void bindWrite(boolean setViewport) { boundWrite = this; }
    public static RenderTarget boundWrite() { return boundWrite; }
    public int getColorTextureId() { return colorTextureId; }
    public int getDepthTextureId() { return depthTextureId; }
}

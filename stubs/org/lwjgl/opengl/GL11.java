// Stand-in for OpenGL 1.1 (LWJGL), part of the stand-in renderer: no GL context here, so the queries read
// the state that RenderSystem keeps. Constants keep their real values.
package org.lwjgl.opengl;

import com.mojang.blaze3d.systems.RenderSystem;

public final class GL11 {
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_WRITEMASK = 0x0B72;
    public static final int GL_BLEND = 0x0BE2;
    private static int nextTexture = 1;

    public static boolean glIsEnabled(int capability) {
        return switch (capability) {
            case GL_BLEND -> RenderSystem.isBlendEnabled();
            case GL_DEPTH_TEST -> RenderSystem.isDepthTestEnabled();
            default -> throw new IllegalArgumentException("GL_INVALID_ENUM " + capability);
        };
    }

    public static boolean glGetBoolean(int name) {
        if (name != GL_DEPTH_WRITEMASK) throw new IllegalArgumentException("GL_INVALID_ENUM " + name);
        return RenderSystem.isDepthMaskEnabled();
    }

    public static synchronized int glGenTextures() { return nextTexture++; }

    private GL11() {}
}

// Stand-in for the game's renderer (Minecraft 1.21.1): keeps the render state that would be sent to GL.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.shaders.FogShape;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static ShaderInstance shader;
    private static final int[] shaderTextures = new int[12];
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static float fogStart;
    private static float fogEnd = Float.MAX_VALUE;
    private static final float[] fogColor = {0, 0, 0, 0};
    private static FogShape fogShape = FogShape.SPHERE;
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f modelViewMatrix = new Matrix4f();

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }

    public static void setShaderTexture(int unit, int id) { shaderTextures[unit] = id; }
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = Minecraft.getInstance().getTextureManager().getTexture(texture).getId();
    }
    public static int getShaderTexture(int unit) { return shaderTextures[unit]; }

    /**
     * These only record the flag; the game also makes the matching GL call.
     */
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static boolean isBlendEnabled() { return blend; }
    /**
     * Does nothing here; the game sets a source-alpha, one-minus-source-alpha blend function.
     */
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }
    public static boolean isDepthTestEnabled() { return depthTest; }
    public static void depthMask(boolean write) { depthMask = write; }
    public static boolean isDepthMaskEnabled() { return depthMask; }

    public static void setShaderFogStart(float start) { fogStart = start; }
    public static float getShaderFogStart() { return fogStart; }
    public static void setShaderFogEnd(float end) { fogEnd = end; }
    public static float getShaderFogEnd() { return fogEnd; }
    public static void setShaderFogColor(float r, float g, float b, float a) {
        fogColor[0] = r;
        fogColor[1] = g;
        fogColor[2] = b;
        fogColor[3] = a;
    }
    public static float[] getShaderFogColor() { return fogColor; }
    public static void setShaderFogShape(FogShape shape) { fogShape = shape; }
    public static FogShape getShaderFogShape() { return fogShape; }

    public static Matrix4fStack getModelViewStack() { return modelViewStack; }
    public static void applyModelViewMatrix() { modelViewMatrix.set(modelViewStack); }
    public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    private RenderSystem() {}
}

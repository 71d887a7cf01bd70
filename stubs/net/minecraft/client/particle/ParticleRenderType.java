// Stand-in for the game (Minecraft 1.21.1 / NeoForge): how a set of particles is drawn; a null buffer skips them.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    BufferBuilder begin(Tesselator tesselator, TextureManager textures);
}

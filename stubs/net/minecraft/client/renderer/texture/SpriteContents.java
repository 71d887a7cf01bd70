// Stand-in for the game (Minecraft 1.21.1): a sprite's name and pixel size.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record SpriteContents(ResourceLocation name, int width, int height) {}

// Stand-in for the game (Minecraft 1.21.1): a texture loaded from one image.
package net.minecraft.client.renderer.texture;

public class SimpleTexture extends AbstractTexture {}

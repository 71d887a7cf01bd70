// Stand-in for the game (Minecraft 1.21.1): a texture with its GL name.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture {
    private final int id = GL11.glGenTextures();

    public int getId() { return id; }
}

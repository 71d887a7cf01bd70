// Stand-in for the game (Minecraft 1.21.1): a texture loaded from one image.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
    private final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() { return location; }
}

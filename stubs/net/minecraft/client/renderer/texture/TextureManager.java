// Stand-in for the game (Minecraft 1.21.1): textures by location, made on first use.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, l -> new SimpleTexture());
    }
}

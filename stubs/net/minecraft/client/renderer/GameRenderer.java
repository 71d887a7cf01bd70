// Stand-in for the game's renderer (Minecraft 1.21.1): owns the light map.
package net.minecraft.client.renderer;

public class GameRenderer {
    private final LightTexture lightTexture = new LightTexture();

    public LightTexture lightTexture() { return lightTexture; }
}

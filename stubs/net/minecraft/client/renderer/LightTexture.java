// Stand-in for the game's renderer (Minecraft 1.21.1): the light map texture.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.AbstractTexture;

public class LightTexture extends AbstractTexture {
    /** Full block and sky light, packed as the light coordinates are. */
    public static final int FULL_BRIGHT = 0xF000F0;
}

// Stand-in for the game's renderer (Minecraft 1.21.1): owns the light map and the menu background's blur.
package net.minecraft.client.renderer;

public class GameRenderer {
    private final LightTexture lightTexture = new LightTexture();
    private boolean blurred;

    public LightTexture lightTexture() { return lightTexture; }

    /** Starts a frame, which may blur once. */
    public void beginFrame() { blurred = false; }

    /** Blurs what the frame has drawn so far; as in the game, a second blur in one frame throws. */
    public void processBlurEffect(float partialTick) {
        if (blurred) throw new IllegalStateException("Can only blur once per frame");
        blurred = true;
    }
}

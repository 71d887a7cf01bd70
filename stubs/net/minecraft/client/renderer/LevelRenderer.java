// Stand-in for the game's renderer (Minecraft 1.21.1): the five extra targets exist in FABULOUS graphics only.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;

public class LevelRenderer {
    private final Minecraft minecraft;
    private RenderTarget[] targets;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private RenderTarget target(int index) {
        if (minecraft.options.graphicsMode().get() != GraphicsStatus.FABULOUS) {
            targets = null;
            return null;
        }
        // Built on first request and never resized; the game builds them with the Fabulous setup
        // and resizes them with the window.
        if (targets == null) {
            RenderTarget main = minecraft.getMainRenderTarget();
            targets = new RenderTarget[5];
            for (int i = 0; i < 5; i++) targets[i] = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
        }
        return targets[index];
    }

    public RenderTarget getTranslucentTarget() { return target(0); }
    public RenderTarget getItemEntityTarget() { return target(1); }
    public RenderTarget getParticlesTarget() { return target(2); }
    public RenderTarget getWeatherTarget() { return target(3); }
    public RenderTarget getCloudsTarget() { return target(4); }
}

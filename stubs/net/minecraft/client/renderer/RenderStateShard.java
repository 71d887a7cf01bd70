// Stand-in for the game's renderer (Minecraft 1.21.1): one piece of render state with its set-up and reset.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }, RenderSystem::disableBlend);
    /**
     * A no-op here; the game's shard disables culling and re-enables it on clear.
     */
    public static final CullStateShard NO_CULL = new CullStateShard();
    public static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=");
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);

    protected final String name;
    private final Runnable setup;
    private final Runnable clear;

    protected RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void setupRenderState() { setup.run(); }
    public void clearRenderState() { clear.run(); }
    @Override public String toString() { return name; }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) {
            super(name, setup, clear);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard() {
            super("cull", () -> {}, () -> {});
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String function) {
            // The function is ignored and the test is left on after clear, unlike the game.
            super("depth_test " + function, RenderSystem::enableDepthTest, () -> {});
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            // The color flag is ignored; the game also sets the color mask.
            super("write_mask", () -> RenderSystem.depthMask(depth), () -> RenderSystem.depthMask(true));
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture " + texture, () -> RenderSystem.setShaderTexture(0, texture), () -> {});
        }
    }
}

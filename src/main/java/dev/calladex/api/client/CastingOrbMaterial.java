/*
 * Builds two translucent quad render types, one per orb texture, that share one custom shader, and
 * draws each orb as a single textured square through them. The shader arrives later from the
 * shader-registration event, but the render types read it through a supplier at draw time, so they
 * can be built during class initialisation before it exists. Per-orb style values travel in each
 * vertex's overlay field, while the shader's two uniforms carry global appearance settings.
 */
package dev.calladex.api.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.ParticleAppearance;
import dev.calladex.internal.render.AppearanceData;

import java.io.IOException;
import java.util.Objects;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/** Single-pass translucent material for casting orbs. */
@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CastingOrbMaterial {
    /**
     * Null until the shader-registration callback stores it; ready() reports this, and draw skips
     * the uniform updates while it is null.
     */
    private static ShaderInstance shader;
    public static final ResourceLocation SOFT = ResourceLocation.fromNamespaceAndPath(
            "calladex", "textures/particle/soft_orb.png");
    public static final ResourceLocation AIR = ResourceLocation.fromNamespaceAndPath(
            "calladex", "textures/particle/air_orb.png");
    private static final RenderType SOFT_TYPE = material("soft", SOFT);
    private static final RenderType AIR_TYPE = material("air", AIR);

    /**
     * Uses the entity vertex format because draw fills colour, UV, overlay, light and normal per
     * vertex; the texture has no blur or mipmapping, depth is tested and written, and culling is
     * off so the quad shows from both sides.
     */
    private static RenderType material(String name, ResourceLocation texture) {
        return RenderType.create(
                "calladex_casting_orb_" + name,
                DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS,
                1536,
                true,
                true,
                RenderType.CompositeState.builder()
                        .setShaderState(new RenderStateShard.ShaderStateShard(() -> shader))
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(RenderStateShard.COLOR_DEPTH_WRITE)
                        .createCompositeState(true));
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("calladex", "casting_orb"),
                DefaultVertexFormat.NEW_ENTITY), loaded -> shader = loaded);
    }

    public static boolean ready() { return shader != null; }

    public static void draw(PoseStack.Pose pose, MultiBufferSource buffers, float size, int color,
            int entityId, boolean air) {
        draw(pose, buffers, size, color, entityId, air, OrbStyle.DEFAULT);
    }

    public static void draw(PoseStack.Pose pose, MultiBufferSource buffers, float size, int color,
            int entityId, OrbStyle style) {
        draw(pose, buffers, size, color, entityId, false, style);
    }

    public static void draw(PoseStack.Pose pose, MultiBufferSource buffers, float size, int color,
            int entityId, boolean air, OrbStyle style) {
        Objects.requireNonNull(style, "style");
        // The uniforms live on the one shared shader instance, so anything that must differ per
        // orb goes through the vertex data instead.
        if (shader != null) {
            shader.getUniform("Sharpness").set(ParticleAppearance.sharpness());
            shader.getUniform("Pixelization").set(ParticleAppearance.pixelization());
        }
        VertexConsumer vertices = buffers.getBuffer(air ? AIR_TYPE : SOFT_TYPE);
        // floorMod keeps the seed in 0..4095 even when the product overflows or the id is
        // negative; entity 3 gives 4791, which wraps to 695.
        int seed = Math.floorMod(entityId * 1597, 4096);
        // The second field is 0xFF plus the shape code shifted up one byte, so shape code 2 yields
        // 0x2FF.
        int metadata = AppearanceData.pack(seed, 0xFF + style.shape().code() * 0x100,
                AppearanceData.sharpnessCode(style.sharpness()));
        // Applied to U only, so U runs from the offset to the offset plus one while V stays in
        // 0..1.
        float pixelOffset = AppearanceData.pixelizationOffset(style.pixelization());
        // Corners go 0 (-s,-s), 1 (s,-s), 2 (s,s), 3 (-s,s), giving a square 2*size wide in the
        // pose's XY plane with V 1 on the bottom edge and 0 on the top.
        for (int corner = 0; corner < 4; corner++) {
            float x = corner == 0 || corner == 3 ? -size : size;
            float y = corner < 2 ? -size : size;
            // The top byte of color is ignored; alpha comes only from style opacity, so 0.5 rounds
            // 127.5 to 128. Full-bright light keeps world lighting off the orb.
            vertices.addVertex(pose, x, y, 0.0F)
                    .setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                            Math.round(style.opacity() * 255.0F))
                    .setUv(pixelOffset + (corner == 0 || corner == 3 ? 0 : 1), corner < 2 ? 1.0F : 0.0F)
                    .setOverlay(metadata)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(pose, 0.0F, 0.0F, 1.0F);
        }
    }

    private CastingOrbMaterial() {}
}

/*
 * Checks the late soft_orb render pass: orbs are drawn once, after the level, with blending and
 * depth test and without depth writes. Its shader must get the sprite bounds, scene layers and
 * opaque depth copy, and render state must be restored when a listener throws. Two static hooks,
 * stage and late, let a test run code inside the frame at AFTER_PARTICLES and on
 * ParticleRenderEvent. They are set before a tick and cleared in finally, so one test's hooks
 * never reach another. Under fabulous graphics five scene layers are bound; under fancy the count
 * is 0 and the samplers fall back to the particle atlas.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.fails;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.Tesselator;
import dev.calladex.Host;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class SoftOrbRenderTest {
    /** Run at AFTER_PARTICLES after the mod's capture and on ParticleRenderEvent; tests clear them. */
    static Consumer<RenderLevelStageEvent> stage;
    static Consumer<ParticleRenderEvent> late;
    static {
        // The listeners are registered once, at class load, and do nothing while the hooks are
        // null.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, e -> {
            if (stage != null && e.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) stage.accept(e);
        });
        NeoForge.EVENT_BUS.addListener(ParticleRenderEvent.class, e -> { if (late != null) late.accept(e); });
    }

    static List<BufferUploader.Draw> draws(String pass, String shader) {
        return BufferUploader.frame().stream().filter(d -> d.pass().equals(pass) && d.shader().equals(shader)).toList();
    }

    @Test
    void lateSoftOrbPassDrawsOrbsWithItsUniformsSamplersAndWorldFog() {
        Main game = Host.fresh();
        // A fresh game starts with the pass counter at 1, and one ticked frame with an orb raises
        // it to 2.
        assertEquals(1, SoftOrbRender.qaPasses());
        game.minecraft.options.graphicsMode().set(GraphicsStatus.FABULOUS);
        SoftOrbParticle.spawn(new Vec3(0.5, 64.5, -3), Vec3.ZERO, 0.2F, 100, 0xFF8000);
        float[] fog = new float[2];
        int[] posted = new int[1];
        // The stage hook records the fog start and then changes it to 3.
        stage = e -> { fog[0] = RenderSystem.getShaderFogStart(); RenderSystem.setShaderFogStart(3); };
        late = e -> { posted[0]++; fog[1] = RenderSystem.getShaderFogStart(); assertEquals(0.5F, e.partialTick()); };
        try {
            game.tick();
        } finally {
            stage = null;
            late = null;
        }
        assertEquals(1, posted[0]);
        // The late pass sees the fog value from before the stage hook changed it, while the hook's
        // change still holds after the frame.
        assertEquals(fog[0], fog[1]);
        assertEquals(3, RenderSystem.getShaderFogStart());
        assertEquals(2, SoftOrbRender.qaPasses());
        assertEquals(List.of(), draws("particles", "calladex:soft_orb"));
        BufferUploader.Draw draw = draws("after_level", "calladex:soft_orb").getFirst();
        assertEquals(4, draw.vertexCount());
        // One orb is one quad of 4 vertices, drawn with blending and depth testing but without
        // writing depth.
        assertTrue(draw.blend() && draw.depthTest() && !draw.depthMask());
        ShaderInstance shader = draw.shaderInstance();
        TextureAtlasSprite sprite = SoftOrbParticle.sprites().get(0, 1);
        assertArrayEquals(new float[] {sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1()},
                shader.getUniform("OrbSpriteBounds").getFloats());
        assertEquals(1, shader.getUniform("Sharpness").getFloats()[0]);
        assertEquals(0, shader.getUniform("Pixelization").getFloats()[0]);
        // Fabulous graphics give five scene layers, bound to the clouds, translucent, item entity,
        // particles and weather targets in that order, and the screen size is 854 by 480.
        assertEquals(5, shader.getUniform("SceneLayerCount").getInts()[0]);
        assertArrayEquals(new int[] {854, 480}, shader.getUniform("ScreenSize").getInts());
        LevelRenderer lr = game.minecraft.levelRenderer;
        RenderTarget[] targets = {lr.getCloudsTarget(), lr.getTranslucentTarget(), lr.getItemEntityTarget(),
                lr.getParticlesTarget(), lr.getWeatherTarget()};
        for (int i = 0; i < 5; i++) {
            assertEquals(targets[i].getColorTextureId(), shader.getSampler("SceneColor" + i));
            assertEquals(targets[i].getDepthTextureId(), shader.getSampler("SceneDepth" + i));
        }
        // After the pass, the particles target is left bound for writing.
        assertSame(lr.getParticlesTarget(), RenderTarget.boundWrite());
        Object depth = shader.getSampler("OpaqueDepth");
        int atlas = game.minecraft.getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES).getId();
        // The opaque depth sampler holds its own texture rather than the atlas, and the next frame
        // reuses the same one.
        assertNotEquals(atlas, depth);
        game.tick();
        assertEquals(depth, shader.getSampler("OpaqueDepth"));
        // A level change drops the depth copy and the pass count.
        game.joinLevel(Level.OVERWORLD);
        SoftOrbParticle.spawn(new Vec3(0.5, 64.5, -3), Vec3.ZERO, 0.2F, 100, 0xFF8000);
        game.tick();
        assertEquals(1, SoftOrbRender.qaPasses());
        // The new depth copy differs from both the old one and the atlas.
        assertNotEquals(depth, shader.getSampler("OpaqueDepth"));
        assertNotEquals(atlas, shader.getSampler("OpaqueDepth"));
        game.minecraft.options.graphicsMode().set(GraphicsStatus.FANCY);
        game.tick();
        // Under fancy graphics no layers are bound, and these samplers point at the particle
        // atlas.
        assertEquals(0, shader.getUniform("SceneLayerCount").getInts()[0]);
        for (String sampler : List.of("OpaqueDepth", "SceneColor0", "SceneDepth4")) assertEquals(atlas, shader.getSampler(sampler));
    }

    @Test
    void lateSoftOrbPassRestoresRenderStateWhenAListenerThrows() {
        Main game = Host.fresh();
        SoftOrbParticle.spawn(new Vec3(0.5, 64.5, -3), Vec3.ZERO, 0.2F, 100, 0xFF8000);
        // The stage hook sets a distinctive state, and the late hook changes that state and then
        // throws.
        stage = e -> {
            RenderSystem.setShader(() -> null);
            RenderSystem.enableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.setShaderFogStart(3);
        };
        late = e -> {
            RenderSystem.setShader(SoftOrbParticle::shader);
            RenderSystem.disableBlend();
            RenderSystem.depthMask(false);
            throw new IllegalStateException("listener failed");
        };
        try {
            // The listener's exception still propagates out of the tick.
            fails(IllegalStateException.class, "listener failed", game::tick);
        } finally {
            stage = null;
            late = null;
        }
        // Every setting the stage hook made is back after the failed pass, and begin on the soft
        // orb render type returns null.
        assertNull(RenderSystem.getShader());
        assertTrue(RenderSystem.isBlendEnabled());
        assertFalse(RenderSystem.isDepthTestEnabled());
        assertTrue(RenderSystem.isDepthMaskEnabled());
        assertEquals(3, RenderSystem.getShaderFogStart());
        assertNull(SoftOrbParticle.RENDER_TYPE.begin(Tesselator.getInstance(), game.minecraft.getTextureManager()));
    }
}

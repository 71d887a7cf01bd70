/*
 * Draws soft orbs in a late pass after the level, using fog and opaque depth captured earlier in
 * the same frame. At AFTER_PARTICLES it saves the world fog and copies the main depth buffer. At
 * AFTER_LEVEL it gives the orb shader the scene targets and depth, opens SoftOrbParticle's render
 * type, and posts ParticleRenderEvent. It then draws casting trails and renders only orb particles
 * before restoring GL, fog and shader state. A client tick records orb motion every tick, and all
 * cached state resets when the level changes.
 */
package dev.calladex.api.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class SoftOrbRender
{
	/**
	 * Snapshot of shader fog; the color array is cloned so later fog changes do not alter the
	 * saved copy.
	 */
	private record Fog(float start, float end, float[] color, FogShape shape)
	{
		static Fog capture()
		{
			return new Fog(RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(),
				RenderSystem.getShaderFogColor().clone(), RenderSystem.getShaderFogShape());
		}

		void apply()
		{
			RenderSystem.setShaderFogStart(start);
			RenderSystem.setShaderFogEnd(end);
			RenderSystem.setShaderFogColor(color[0], color[1], color[2], color[3]);
			RenderSystem.setShaderFogShape(shape);
		}
	}

	private static Fog worldFog;
	/**
	 * lastLevel is compared by identity to detect a new or unloaded level.
	 */
	private static Object lastLevel; private static RenderTarget opaqueDepth;
	/**
	 * Counts finished late passes since the last level change.
	 */
	private static int passes;

	public static int qaPasses() { return passes; }

	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void render(final RenderLevelStageEvent event)
{
	Minecraft mc = Minecraft.getInstance();
	// A changed level drops the depth copy, fog and pass count, so nothing from the previous world
	// is sampled.
	if (lastLevel != mc.level)
	{
		releaseDepth();
		worldFog = null;
		lastLevel = mc.level;
		passes = 0;
	}
	if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES)
	{
		// Keep the world fog and a copy of the opaque depth for the late pass.
		worldFog = Fog.capture();
		RenderTarget particles = event.getLevelRenderer().getParticlesTarget();
		if (particles != null)
		{
			RenderTarget main = mc.getMainRenderTarget();
			// The copy is created once, then resized whenever the main target changes size.
			if (opaqueDepth == null)
				opaqueDepth = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
			else if (opaqueDepth.width != main.width || opaqueDepth.height != main.height)
				opaqueDepth.resize(main.width, main.height, Minecraft.ON_OSX);
			opaqueDepth.copyDepthFrom(main);
			// Rebinds the particles target for writing after the copy, so drawing in this stage
			// goes on into it.
			particles.bindWrite(false);
		}
		else releaseDepth();
		return;
	}
	if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL
		|| mc.level == null || !SoftOrbParticle.ready()) return;
	final ShaderInstance shader = SoftOrbParticle.shader();
	final LevelRenderer renderer = event.getLevelRenderer();
	// The sprite's atlas bounds are sent here because the particle's own UVs span a unit range.
	final TextureAtlasSprite sprite = SoftOrbParticle.sprites().get(0, 1);
	shader.getUniform("OrbSpriteBounds").set(sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1());
	final RenderTarget[] targets = {
		renderer.getCloudsTarget(), renderer.getTranslucentTarget(), renderer.getItemEntityTarget(),
		renderer.getParticlesTarget(), renderer.getWeatherTarget()
	};
	int count = 0;
	for (RenderTarget target : targets) if (target != null) count++;
	// Scene layers are only used when every target is present.
	shader.getUniform("SceneLayerCount").set(count == targets.length ? count : 0);
	shader.getUniform("ScreenSize").set(mc.getMainRenderTarget().width, mc.getMainRenderTarget().height);
	final int atlas = mc.getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES).getId();
	// A missing depth copy or target falls back to the particle atlas so every sampler is bound.
	shader.setSampler("OpaqueDepth", opaqueDepth == null ? atlas : opaqueDepth.getDepthTextureId());
	for (int i = 0; i < targets.length; i++)
	{
		shader.setSampler("SceneColor" + i, targets[i] == null ? atlas : targets[i].getColorTextureId());
		shader.setSampler("SceneDepth" + i, targets[i] == null ? atlas : targets[i].getDepthTextureId());
	}
	final Matrix4fStack stack = RenderSystem.getModelViewStack();
	final ShaderInstance previousShader = RenderSystem.getShader();
	final Fog previousFog = Fog.capture();
	// Blend, depth test and depth write are read straight from GL so that finally can put them
	// back as they were.
	final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
	final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
	final boolean writeDepth = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
	stack.pushMatrix();
	// Multiplies in the event's view matrix for this pass only; it is popped in finally.
	stack.mul(event.getModelViewMatrix());
	RenderSystem.applyModelViewMatrix();
	try
	{
		if (worldFog != null) worldFog.apply();
		// Lets the orb render type begin a buffer for this pass only.
		SoftOrbParticle.drawingLate = true;
RenderSystem.enableDepthTest();
NeoForge.EVENT_BUS.post(new ParticleRenderEvent(event.getCamera(),
	event.getPartialTick().getGameTimeDeltaPartialTick(false)));
CastingOrbTrails.render(event.getCamera(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
// The filter limits the engine to the orb render type, so other particles are not drawn twice.
mc.particleEngine.render(mc.gameRenderer.lightTexture(), event.getCamera(),
	event.getPartialTick().getGameTimeDeltaPartialTick(false),
	event.getFrustum(), type -> type == SoftOrbParticle.RENDER_TYPE);
passes++;
	}
	finally
	{
		// Cleared in finally so an exception cannot leave the orb render type active in the normal
		// particle pass.
		SoftOrbParticle.drawingLate = false;
		stack.popMatrix();
		RenderSystem.applyModelViewMatrix();
		previousFog.apply();
		RenderSystem.setShader(() -> previousShader);
		RenderSystem.depthMask(writeDepth);
		if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
		if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
	}
}

	@SubscribeEvent public static void tick(final ClientTickEvent.Post event)
	{
		CastingOrbTrails.tick();
		// Snapshots every live orb each tick; recordMotion's age check stops a second snapshot
		// when render already took one.
		Minecraft.getInstance().particleEngine.iterateParticles(particle ->
		{
			if (particle instanceof SoftOrbParticle orb && orb.isAlive()) orb.recordMotion();
		});
		// Frees the depth copy once no level is loaded.
		if (Minecraft.getInstance().level == null) releaseDepth();
	}

	private SoftOrbRender() { }
	private static void releaseDepth()
	{ if (opaqueDepth != null) { opaqueDepth.destroyBuffers(); opaqueDepth = null; } }
}

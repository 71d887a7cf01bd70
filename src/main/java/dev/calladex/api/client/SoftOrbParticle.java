/*
 * Defines a soft glowing particle that is drawn only in a late render pass with a custom shader,
 * and registers its particle providers and shader. Each tick sets an authored alpha from either a
 * mist opacity curve or a short smoothstep fade. recordMotion snapshots alpha, size and position
 * into a trail history once per age. Rendering interpolates those snapshots, applies style
 * opacity, mist scale and optional lifetime curves, and draws an optional trail. It then moves the
 * particle to the trail head and restores every field it overwrote. Appearance data reaches the
 * shader through the UV range and the light value instead of real texture coordinates and
 * lighting.
 */
package dev.calladex.api.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.calladex.api.ParticleTypes;
import dev.calladex.api.animation.OrbTrail;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.style.LifetimeCurves;
import dev.calladex.api.style.MistStyle;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.ParticleAppearance;
import dev.calladex.api.style.TrailStyle;
import dev.calladex.internal.render.AppearanceData;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleGroup;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * Subscribed on the mod bus for the client only, so the two static handlers below run while the
 * client registers particles and shaders.
 */
@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class SoftOrbParticle extends TextureSheetParticle
{
	/**
	 * Always in 0..4095; it is packed into the light value so the shader can vary each orb's look.
	 */
	private final int flowSeed;
	private OrbTrail trail = new OrbTrail();
	private OrbStyle style = OrbStyle.DEFAULT;
	private MistStyle mistStyle = MistStyle.DEFAULT;
	private LifetimeCurves curves = LifetimeCurves.DEFAULT;
	/**
	 * Owner whose appearance scope is opened around each render call; it starts as whatever owner
	 * ParticleAppearance reports when the orb is built.
	 */
	private UUID appearanceOwner = ParticleAppearance.owner();
	/**
	 * renderedAge is the age last passed to recordMotion; -1 means no snapshot yet, so the next
	 * snapshot starts alpha from 0.
	 */
	private boolean renderedTrail; private int renderedAge = -1;
	/**
	 * Alpha and size from the previous and latest recorded tick; render interpolates between them
	 * by the partial tick.
	 */
	private float previousAlpha, nextAlpha, previousSize, nextSize;
	/**
	 * One group shared by every orb, so the particle engine caps the number of live orbs at 256.
	 */
	private static final Optional<ParticleGroup> GROUP = Optional.of(new ParticleGroup(256));
	private static ShaderInstance shader;
	/**
	 * Only the SOFT_ORB provider fills this.
	 */
	private static SpriteSet orbSprites;
	public static final ParticleRenderType RENDER_TYPE = new ParticleRenderType()
	{
		@Override public BufferBuilder begin(final Tesselator tesselator, final TextureManager textures)
		{
			// Returning null makes the engine skip this type in the normal particle pass.
			// drawingLate is set only after SoftOrbRender checks ready(), so the shader is
			// non-null past this line.
			if (!drawingLate) return null;
			RenderSystem.setShader(() -> shader);
			shader.getUniform("Sharpness").set(ParticleAppearance.sharpness());
			shader.getUniform("Pixelization").set(ParticleAppearance.pixelization());
			RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			// Orbs are depth-tested but do not write depth, so overlapping translucent orbs do not
			// cut each other off.
			RenderSystem.depthMask(false);
			return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
		}
		@Override public String toString() { return "CALLADEX_SOFT_ORB"; }
	};
	// Set only during the late pass; otherwise this render type draws nothing.
	static boolean drawingLate;

	public static SpriteSet sprites() { return orbSprites; }
	static ShaderInstance shader() { return shader; }

	/**
	 * Provider constructor; the flow seed is chosen at random.
	 */
	protected SoftOrbParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
		final SpriteSet sprites)
	{
		this(level, x, y, z, dx, dy, dz, sprites, null);
	}
	/**
	 * Takes the flow seed from a caller-given material seed, so equal seeds give equal looks.
	 */
	protected SoftOrbParticle(final ClientLevel level, final double x, final double y, final double z,
		final double dx, final double dy, final double dz, final SpriteSet sprites, final int materialSeed)
	{
		this(level, x, y, z, dx, dy, dz, sprites, Integer.valueOf(materialSeed));
	}
	private SoftOrbParticle(ClientLevel level, double x, double y, double z, final double dx, final double dy,
		final double dz, final SpriteSet sprites, final Integer materialSeed)
	{
		super(level, x, y, z);
		// Both branches land in 0..4095; floorMod keeps negative seeds in range, e.g. -1 becomes
		// 4095.
		flowSeed = materialSeed == null
			? random.nextInt(4096)
			: Math.floorMod(materialSeed, 4096);
		hasPhysics = false;
		friction = 0.96F;
		xd = dx;
		yd = dy;
		zd = dz;
		quadSize = 0.09F;
		lifetime = 20;
		// Starts invisible; tick sets the first real alpha.
		alpha = 0.0F;
		pickSprite(sprites);
	}

	public static SoftOrbParticle spawn(final Vec3 position, final Vec3 velocity, final float halfSize,
		final int life, final int color)
	{
		return spawn(ParticleTypes.SOFT_ORB.get(), position, velocity, halfSize, life, color);
	}
	/**
	 * Returns null when no level is loaded or when the engine did not create a SoftOrbParticle for
	 * the type. color is 0xRRGGBB: 0xFF8000 gives red 1.0, green about 0.502 and blue 0.
	 */
	public static SoftOrbParticle spawn(final SimpleParticleType type, final Vec3 position, final Vec3 velocity,
		final float halfSize, final int life, final int color)
	{
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) return null;
		Particle particle = mc.particleEngine.createParticle(type, position.x, position.y, position.z,
			velocity.x, velocity.y, velocity.z);
		if (particle instanceof SoftOrbParticle orb)
		{
			orb.quadSize = halfSize;
			orb.setLifetime(life);
			orb.setColor((color >> 16 & 255) / 255.0f, (color >> 8 & 255) / 255.0f, (color & 255) / 255.0f);
			return orb;
		}
		return null;
	}

	@Override public void tick()
	{
		super.tick();
		if (style.shape() == OrbStyle.Shape.MIST)
			alpha = mistStyle.opacity((double) age / lifetime);
		else
		{
			// Fades in over 2 ticks and out over 4. With lifetime 20, age 1 gives fade 0.5, age 2
			// gives 1, age 18 gives 0.5 and age 20 gives 0. The smoothstep 3f²−2f³ keeps 0, 0.5
			// and 1 where they are and eases the values between them.
			final float fade = Math.max(0.0f, Math.min(1.0f, Math.min(age / 2.0f, (lifetime - age) / 4.0f)));
			alpha = fade * fade * (3.0f - 2.0f * fade);
		}
	}

	public SoftOrbParticle colliding()
	{
		hasPhysics = true;
		return this;
	}
	public SoftOrbParticle mistStyle(final MistStyle profile)
	{
		mistStyle = Objects.requireNonNull(profile, "profile");
		return this;
	}
	public MistStyle mistStyle() { return mistStyle; }

	public SoftOrbParticle curves(final LifetimeCurves curves)
	{
		this.curves = Objects.requireNonNull(curves, "curves");
		return this;
	}
	public LifetimeCurves curves() { return curves; }

	/**
	 * Lags age by one tick to match the interpolation between the previous and latest snapshot:
	 * age 11, partial 0.5 and lifetime 20 give 10.5/20 = 0.525.
	 */
	protected float curveProgress(final float partialTick)
	{
		return Math.clamp((age - 1 + partialTick) / lifetime, 0, 1);
	}

	public OrbStyle style() { return style; }

	public SoftOrbParticle style(final OrbStyle style)
	{
		Objects.requireNonNull(style, "style");
		// A new trail is built only when the history size changes. Resetting renderedAge makes the
		// next recordMotion refill it and restart the alpha from 0.
		if (this.style.trail().historySize() != style.trail().historySize())
		{
			trail = new OrbTrail(style.trail().historySize());
			renderedAge = -1;
		}
		this.style = style;
		return this;
	}
	public SoftOrbParticle owner(final UUID owner)
	{
		appearanceOwner = owner;
		return this;
	}
	public UUID owner() { return appearanceOwner; }
	/**
	 * NaN or infinite values and friction outside 0..1 throw IllegalArgumentException before any
	 * field changes.
	 */
	public SoftOrbParticle physics(final float gravity, final float friction, final boolean collision)
	{
		if (!Float.isFinite(gravity) || !Float.isFinite(friction) || friction < 0 || friction > 1)
			throw new IllegalArgumentException("Invalid particle physics");
		this.gravity = gravity;
		this.friction = friction;
		this.hasPhysics = collision;
		return this;
	}

	/**
	 * Runs at most once per age, from render and from SoftOrbRender's client tick, so the trail
	 * receives every tick even when no frame draws the orb. The previous pair takes over the last
	 * next pair.
	 */
	void recordMotion()
	{
		if (renderedAge == age) return;
		trail.update(age, xo, yo, zo, x, y, z);
		previousAlpha = renderedAge < 0 ? 0 : nextAlpha;
		previousSize = renderedAge < 0 ? quadSize : nextSize;
		nextAlpha = alpha;
		nextSize = quadSize;
		renderedAge = age;
	}

	@Override public void render(final VertexConsumer vertices, final Camera camera, final float partialTick)
	{
		// The scope stays open for the whole draw and is closed even if drawing throws.
		try (final ParticleAppearance.Scope appearance = ParticleAppearance.forOwner(appearanceOwner))
{
		recordMotion();
		// The fields are overwritten for drawing and restored in finally, so tick and recordMotion
		// only ever see the authored values.
		final float authoredAlpha = alpha, authoredSize = quadSize;
		final float authoredRed = rCol, authoredGreen = gCol, authoredBlue = bCol;
		alpha = Mth.lerp(partialTick, previousAlpha, nextAlpha) * style.opacity();
		quadSize = Mth.lerp(partialTick, previousSize, nextSize);
		if (style.shape() == OrbStyle.Shape.MIST)
			quadSize *= mistStyle.scale((age - 1 + partialTick) / lifetime);
		if (curves.enabled())
		{
			final float progress = curveProgress(partialTick);
			alpha *= curves.opacityScale(progress);
			quadSize *= curves.sizeScale(progress);
			if (curves.color() != null)
			{
				final int rgb = curves.color().sample(progress);
				setColor((rgb >> 16 & 255) / 255.0f, (rgb >> 8 & 255) / 255.0f, (rgb & 255) / 255.0f);
			}
		}
		final double savedX = x, savedY = y, savedZ = z;
		final double savedXo = xo, savedYo = yo, savedZo = zo;
		try
		{
			final TrailStyle wake = style.trail();
			if (wake.enabled())
			{
				// Trail alpha shrinks for small orbs: size 0.14 gives 0.5, sizes at or below 0.098
				// get the 0.35 floor, and sizes of 0.28 or more give 1.
				final float wakeAlpha = alpha * wake.opacity() * Math.clamp(quadSize / 0.28f, 0.35f, 1)
					* trailStrength();
				// Once any trail draw reports true, the flag stays true.
				renderedTrail |= SoftSpellPaths.trail(vertices, camera.getPosition(), trail, partialTick,
					quadSize * wake.width(), qaColor(), wakeAlpha, trailTicks(), wake.taper(),
					Math.clamp(style.sharpness() * wake.sharpness(), ParticleAppearance.MIN_SHARPNESS,
					ParticleAppearance.MAX_SHARPNESS),
					Math.max(style.pixelization(), wake.pixelization()));
			}
			// Setting x and xo to the same head sample leaves the base render nothing to
			// interpolate, so the quad sits exactly on the trail head.
			final OrbVector head = trail.sample(partialTick, 0);
			x = xo = head.x();
			y = yo = head.y();
			z = zo = head.z();
			super.render(vertices, camera, partialTick);
		}
		finally
		{
			x = savedX;
			y = savedY;
			z = savedZ;
			xo = savedXo;
			yo = savedYo;
			zo = savedZo;
			alpha = authoredAlpha;
			quadSize = authoredSize;
			rCol = authoredRed;
			gCol = authoredGreen;
			bCol = authoredBlue;
		}
}
	}
	/**
	 * Subclass hooks that scale trail alpha and set trail length.
	 */
	protected float trailStrength() { return 1; }
	protected float trailTicks() { return style.trail().ticks(); }
	public boolean qaTrailRendered() { return renderedTrail; }

	/**
	 * The UVs span a unit range shifted by the pixelization offset, not the sprite; the sprite
	 * bounds reach the shader as a uniform in the late pass.
	 */
	@Override protected float getU0() { return AppearanceData.pixelizationOffset(style.pixelization()); }
	@Override protected float getU1() { return getU0() + 1; }
	@Override protected float getV0() { return 0; }
	@Override protected float getV1() { return 1; }
	@Override public ParticleRenderType getRenderType() { return RENDER_TYPE; }
	// The light value carries packed appearance data (flow seed, shape and size, sharpness) instead of lighting.
	@Override protected int getLightColor(final float partialTick)
	{
		// Maps size 0.035..0.195 to 0..255: the default 0.09 gives 0.055/0.16 ≈ 0.344, so 88. This
		// fills the low byte, under the shape code times 256 and above the 16384 base.
		final int amount = Math.round(
			Math.clamp((quadSize - 0.035f) / 0.16f, 0, 1) * 255);
		return AppearanceData.pack(flowSeed, 16384 + style.shape().code() * 256 + amount,
			AppearanceData.sharpnessCode(style.sharpness()));
	}
	@Override public Optional<ParticleGroup> getParticleGroup() { return GROUP; }

	@SubscribeEvent public static void register(final RegisterParticleProvidersEvent event)
	{
		// Only the SOFT_ORB sprite set is kept for sprites(); AIR_SPARK builds the same particle
		// from its own sprites. Both use the random-seed constructor.
		event.registerSpriteSet(ParticleTypes.SOFT_ORB.get(), sprites ->
		{
			orbSprites = sprites;
			return (type, level, x, y, z, dx, dy, dz) -> new SoftOrbParticle(level, x, y, z, dx, dy, dz, sprites);
		});
		event.registerSpriteSet(ParticleTypes.AIR_SPARK.get(), sprites ->
			(type, level, x, y, z, dx, dy, dz) -> new SoftOrbParticle(level, x, y, z, dx, dy, dz, sprites));
	}
	@SubscribeEvent public static void registerShader(final RegisterShadersEvent event) throws IOException
	{
		// The field is filled only once loading finishes; until then ready() is false and the late
		// pass is skipped.
		event.registerShader(new ShaderInstance(event.getResourceProvider(),
			ResourceLocation.fromNamespaceAndPath("calladex", "soft_orb"), DefaultVertexFormat.PARTICLE),
			loaded -> shader = loaded);
	}
	public static boolean ready() { return shader != null; }
	public int qaColor()
	{
		// Rounds each channel back to a byte, e.g. 1.0, 0.5 and 0 give 0xFF8000.
		return Math.round(rCol * 255) << 16 | Math.round(gCol * 255) << 8 | Math.round(bCol * 255);
	}
	public ResourceLocation qaTexture() { return sprite.contents().name(); }
}

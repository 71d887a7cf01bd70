package dev.calladex.api.client;

import dev.calladex.api.animation.MistCloud;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.style.ColorGradient;
import dev.calladex.api.style.FloatCurve;
import dev.calladex.api.style.LifetimeCurves;
import dev.calladex.api.style.MistStyle;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;
import dev.calladex.internal.client.CloudSampler;

import java.util.Objects;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.world.phys.Vec3;

/** Stable spawning entry point for effects emitted from client-side systems. */
public final class Particles {
    /** Starts an orb effect using the default style. */
    public static Builder orb() {
        return orb(OrbStyle.DEFAULT);
    }

    /** Starts an effect backed by the given orb profile. */
    public static Builder orb(OrbStyle style) {
        return new Builder(style);
    }

    /** Starts a mist puff using the mist style and preset. */
    public static Builder mist() {
        // Size 0.6 stays within the 1.5-block limit that size() enforces for mist.
        return orb(OrbStyle.MIST).size(0.6F).life(60).gravity(-0.0125F).friction(0.94F);
    }

    /** Starts a volume-sampled mist-cloud configuration. */
    public static CloudBuilder cloud() {
        return new CloudBuilder();
    }

    /** Mutable volume-emitter configuration. Snapshots are taken when an emitter is created. */
    public static final class CloudBuilder {
        /**
         * Puff settings forward to this builder, which starts from the mist preset.
         */
        private final Builder puff = mist();
        private MistCloud layout = MistCloud.DEFAULT;
        private MistCloud.Motion motion = MistCloud.Motion.DEFAULT;
        /**
         * Null means unseeded: each cloud gets a fresh random rotation.
         */
        private Long seed;

        private CloudBuilder() {
        }

        /** Cloud diameter in world blocks. */
        public CloudBuilder size(double diameterBlocks) {
            // Example: size(3) gives radius 1.5.
            return radius(diameterBlocks / 2.0D);
        }

        /** Center-to-edge radius. */
        public CloudBuilder radius(double radiusBlocks) {
            // Each change builds a new MistCloud and keeps the other field.
            layout = new MistCloud(layout.count(), radiusBlocks);
            return this;
        }

        /** Number of independent drifting puffs. */
        public CloudBuilder count(int count) {
            layout = new MistCloud(count, layout.radius());
            return this;
        }

        /** Maximum half-size of each sampled puff. */
        public CloudBuilder puffSize(float halfSize) {
            // Delegates to Builder.size, so its checks apply.
            puff.size(halfSize);
            return this;
        }

        /** Stretches the cloud along each axis. */
        public CloudBuilder stretch(double x, double y, double z) {
            motion = motion.withStretch(x, y, z);
            return this;
        }

        /** Initial puff speed away from the cloud center plus the shared emitter velocity. */
        public CloudBuilder spread(double blocksPerSecond) {
            motion = motion.withSpread(blocksPerSecond);
            return this;
        }

        /** Uniform upward speed for all puffs. */
        public CloudBuilder rise(double blocksPerSecond) {
            motion = motion.withRise(blocksPerSecond);
            return this;
        }

        /** Uniform tint for all puffs. */
        public CloudBuilder color(int rgb) {
            puff.color(rgb);
            return this;
        }

        /** Peak puff opacity. */
        public CloudBuilder opacity(float opacity) {
            puff.opacity(opacity);
            return this;
        }

        /** Edge opacity profile. */
        public CloudBuilder sharpness(float sharpness) {
            puff.sharpness(sharpness);
            return this;
        }

        /** Edge softness factor. */
        public CloudBuilder blur(float blur) {
            puff.blur(blur);
            return this;
        }

        /** Internal field-density breakup. */
        public CloudBuilder pixelization(float pixelization) {
            puff.pixelization(pixelization);
            return this;
        }

        public CloudBuilder life(int ticks) {
            puff.life(ticks);
            return this;
        }

        public CloudBuilder velocity(Vec3 velocity) {
            puff.velocity(velocity);
            return this;
        }

        public CloudBuilder velocity(double x, double y, double z) {
            return velocity(new Vec3(x, y, z));
        }

        public CloudBuilder gravity(float acceleration) {
            puff.gravity(acceleration);
            return this;
        }

        public CloudBuilder friction(float friction) {
            puff.friction(friction);
            return this;
        }

        public CloudBuilder colliding() {
            puff.colliding();
            return this;
        }

        /** Relative growth across the local puff's lifetime. */
        public CloudBuilder growth(double from, double to) {
            // Rebuilds from the current mist style, so earlier growth or fade settings are kept.
            puff.mistStyle(puff.mistStyle.withGrowth(from, to));
            return this;
        }

        /** Fraction of lifetime used fading in and the fraction used fading out. */
        public CloudBuilder fade(double in, double out) {
            puff.mistStyle(puff.mistStyle.withFade(in, out));
            return this;
        }

        /** Uses a deterministic layout seed for every single-shot/reusable spawn. */
        public CloudBuilder seed(long seed) {
            this.seed = seed;
            return this;
        }

        /** Replaces the complete lifetime curve set. */
        public CloudBuilder curves(LifetimeCurves curves) {
            puff.curves(curves);
            return this;
        }

        /** Replaces the color lifetime curve with a two-stop gradient. */
        public CloudBuilder colorOverLife(int start, int end) {
            puff.colorOverLife(start, end);
            return this;
        }

        /** Replaces size over the local normalized lifetime. */
        public CloudBuilder sizeOverLife(float start, float end) {
            puff.sizeOverLife(start, end);
            return this;
        }

        /** Replaces opacity over the local normalized lifetime. */
        public CloudBuilder opacityOverLife(float start, float end) {
            puff.opacityOverLife(start, end);
            return this;
        }

        /** Starts from this builder's configuration and emits one complete cloud per second. */
        public ParticleEmitter.Builder emitter() {
            // Snapshots the puff, shape, motion and seed, so later changes to this builder leave
            // the emitter unchanged.
            Builder snapshot = puff.copy();
            MistCloud configuredShape = layout;
            MistCloud.Motion configuredMotion = motion;
            Long configuredSeed = seed;
            // Cost is the puff count, so a whole cloud must fit the tick budget. Passing false
            // stops the cloud from applying the DECREASED halving again on top of the emitter's.
            return new ParticleEmitter.Builder(position -> snapshot.cloud(
                    position, configuredShape, configuredMotion, configuredSeed, false),
                    configuredShape.count(), snapshot.life).emissionsPerSecond(1.0D);
        }

        /** Creates this cloud immediately. Deterministic seeds reuse offsets; unseeded clouds vary. */
        public int spawn(Vec3 center) {
            // Unlike the emitter path, this applies DECREASED halving.
            return puff.cloud(center, layout, motion, seed);
        }
    }

    /** Mutable particle configuration reused across bursts. */
    public static final class Builder {
        /**
         * Not final: trail and the appearance setters replace the style.
         */
        private OrbStyle style;
        private MistStyle mistStyle = MistStyle.DEFAULT;
        private LifetimeCurves curves = LifetimeCurves.DEFAULT;
        private Vec3 velocity = Vec3.ZERO;
        private int color = 0xFFF0DE;
        private int life = 20;
        private float size = 0.09F;
        private float gravity;
        private float friction = 0.96F;
        private boolean collision;

        private Builder(OrbStyle style) {
            this.style = Objects.requireNonNull(style);
        }

        /**
         * Shallow copy. This builder only replaces the referenced objects and never mutates them.
         */
        private Builder copy() {
            Builder duplicate = new Builder(style);
            duplicate.mistStyle = mistStyle;
            duplicate.curves = curves;
            duplicate.velocity = velocity;
            duplicate.color = color;
            duplicate.life = life;
            duplicate.size = size;
            duplicate.gravity = gravity;
            duplicate.friction = friction;
            duplicate.collision = collision;
            return duplicate;
        }

        public Builder color(int rgb) {
            color = rgb;
            return this;
        }

        /** Half-size in world blocks. Mist puffs are limited to 1.5 blocks. */
        public Builder size(float halfSize) {
            if (!Float.isFinite(halfSize) || halfSize <= 0.0F) {
                throw new IllegalArgumentException("Size must be positive");
            }
            if (style.shape() == OrbStyle.Shape.MIST && halfSize > 1.5F) {
                throw new IllegalArgumentException("Mist half-size must not exceed 1.5 blocks");
            }
            size = halfSize;
            return this;
        }

        public Builder life(int ticks) {
            // 1 to 1200 ticks.
            if (ticks < 1 || ticks > 1200) {
                throw new IllegalArgumentException("Lifetime must be 1 to 1200 ticks");
            }
            life = ticks;
            return this;
        }

        /** Base velocity. */
        public Builder velocity(Vec3 blocksPerSecond) {
            velocity = finite(blocksPerSecond);
            return this;
        }

        /** Base velocity. */
        public Builder velocity(double x, double y, double z) {
            return velocity(new Vec3(x, y, z));
        }

        /** Gravity acceleration applied by the particle physics. */
        public Builder gravity(float blocksPerSecondPerTick) {
            if (!Float.isFinite(blocksPerSecondPerTick)) {
                throw new IllegalArgumentException("Gravity must be finite");
            }
            gravity = blocksPerSecondPerTick;
            return this;
        }

        /** 1 keeps all speed; 0 stops immediately. */
        public Builder friction(float factor) {
            if (!Float.isFinite(factor) || factor < 0.0F || factor > 1.0F) {
                throw new IllegalArgumentException("Friction must be 0 to 1");
            }
            friction = factor;
            return this;
        }

        public Builder colliding() {
            collision = true;
            return this;
        }

        public Builder trail(TrailStyle trail) {
            style = style.withTrail(trail);
            return this;
        }

        /** 0 invisible, 1 configured glow opacity. */
        public Builder opacity(float opacity) {
            style = style.withOpacity(opacity);
            return this;
        }

        /** 0 diffused halo, 1 compact glow. */
        public Builder sharpness(float sharpness) {
            style = style.withSharpness(sharpness);
            return this;
        }

        /** 0 tight edge, 1 very soft edge. */
        public Builder blur(float blur) {
            style = style.withBlur(blur);
            return this;
        }

        /** 0 perfectly soft, 1 strongly blocky profile. */
        public Builder pixelization(float pixelization) {
            style = style.withPixelization(pixelization);
            return this;
        }

        /** Configures mist-only lifetime growth and fade. */
        public Builder mistStyle(MistStyle profile) {
            mistStyle = Objects.requireNonNull(profile, "profile");
            return this;
        }

        /** Replaces all particle-local lifetime curves. */
        public Builder curves(LifetimeCurves curves) {
            this.curves = Objects.requireNonNull(curves, "curves");
            return this;
        }

        /** Replaces the color lifetime curve with a two-stop gradient. */
        public Builder colorOverLife(int start, int end) {
            curves = curves.withColor(ColorGradient.between(start, end));
            return this;
        }

        /** Replaces size over the local normalized lifetime. */
        public Builder sizeOverLife(float start, float end) {
            curves = curves.withSize(FloatCurve.linear(start, end));
            return this;
        }

        /** Replaces opacity over the local normalized lifetime. */
        public Builder opacityOverLife(float start, float end) {
            curves = curves.withOpacity(FloatCurve.linear(start, end));
            return this;
        }

        /** Snapshots this builder into an emitter that spawns one particle per emission. */
        public ParticleEmitter.Builder emitter() {
            Builder snapshot = copy();
            // Each emission costs 1; a rejected spawn counts as 0.
            return new ParticleEmitter.Builder(position -> snapshot.spawn(position) == null ? 0 : 1,
                    1, snapshot.life);
        }

        /** Spawns one particle with the configured base velocity. */
        public SoftOrbParticle spawn(Vec3 position) {
            return spawn(position, velocity);
        }

        private SoftOrbParticle spawn(Vec3 position, Vec3 velocity) {
            finite(position);
            Minecraft minecraft = Minecraft.getInstance();
            // Returns null with no world or player, on MINIMAL, or beyond 32 blocks from the
            // player (squared, 1024).
            if (minecraft.level == null || minecraft.player == null || minecraft.options.particles().get() == ParticleStatus.MINIMAL
                    || minecraft.player.position().distanceToSqr(position) > 32.0D * 32.0D) {
                return null;
            }
            // May itself return null, so styling is applied only to a created particle.
            SoftOrbParticle particle = SoftOrbParticle.spawn(position, velocity, size, life, color);
            if (particle != null) {
                particle.style(style).mistStyle(mistStyle).curves(curves).physics(gravity, friction, collision);
            }
            return particle;
        }

        /** Creates the default cloud at a world-space center. */
        public int cloud(Vec3 center) {
            return cloud(center, MistCloud.DEFAULT);
        }

        /** Creates a count/radius cloud while preserving this builder's individual-puff settings. */
        public int cloud(Vec3 center, int count, double radiusBlocks) {
            return cloud(center, new MistCloud(count, radiusBlocks));
        }

        /** Creates a complete volume-sampled mist cloud and returns the accepted puffs. */
        public int cloud(Vec3 center, MistCloud cloud) {
            return cloud(center, cloud, MistCloud.Motion.DEFAULT, null);
        }

        private int cloud(Vec3 center, MistCloud cloud, MistCloud.Motion motion, Long seed) {
            return cloud(center, cloud, motion, seed, true);
        }

        private int cloud(Vec3 center, MistCloud cloud, MistCloud.Motion motion, Long seed,
                boolean applyParticleStatus) {
            finite(center);
            Objects.requireNonNull(cloud, "cloud");
            Minecraft minecraft = Minecraft.getInstance();
            // Same gates as single spawns. Each puff is checked again, so puffs beyond 32 blocks
            // are dropped.
            if (minecraft.level == null || minecraft.player == null || minecraft.options.particles().get() == ParticleStatus.MINIMAL
                    || minecraft.player.position().distanceToSqr(center) > 32.0D * 32.0D) {
                return 0;
            }
            // A fresh Random per call means the same seed always gives the same rotation and
            // layout.
            double rotation = seed == null ? minecraft.level.random.nextDouble() : new Random(seed).nextDouble();
            CloudSampler sampler = new CloudSampler(cloud, motion, rotation);
            int emitted = 0;
            // Example: on DECREASED a 12-puff cloud uses indices 0, 2 … 10, giving 6 puffs.
            int step = applyParticleStatus && minecraft.options.particles().get() == ParticleStatus.DECREASED ? 2 : 1;
            for (int index = 0; index < cloud.count(); index += step) {
                sampler.sample(index);
                SoftOrbParticle particle = spawn(center.add(sampler.x, sampler.y, sampler.z),
                        velocity.add(sampler.dx, sampler.dy, sampler.dz));
                if (particle != null) {
                    emitted++;
                }
            }
            return emitted;
        }

        /** Spawns a bounded Fibonacci-sphere burst and returns accepted particles. */
        public int burst(Vec3 center, int count, double speed) {
            finite(center);
            // Mist bursts are capped at 32 particles, others at 128.
            int maximum = style.shape() == OrbStyle.Shape.MIST ? 32 : 128;
            if (count < 1 || count > maximum || !Double.isFinite(speed) || speed < 0.0D) {
                throw new IllegalArgumentException("Burst needs 1 to " + maximum + " particles and a nonnegative speed");
            }
            Minecraft minecraft = Minecraft.getInstance();
            int emitted = 0;
            // Always applied here: a count of 5 on DECREASED spawns indices 0, 2 and 4.
            int step = minecraft.options.particles().get() == ParticleStatus.DECREASED ? 2 : 1;
            for (int index = 0; index < count; index += step) {
                // Evenly spaced heights that avoid the poles. Example: count 4 gives 0.75, 0.25,
                // -0.25, -0.75.
                double y = 1.0D - 2.0D * (index + 0.5D) / count;
                double radial = Math.sqrt(1.0D - y * y);
                double azimuth = index * 2.399963229728653D;
                // A unit direction times speed; speed 0 leaves only the base velocity.
                OrbVector direction = new OrbVector(Math.cos(azimuth) * radial, y, Math.sin(azimuth) * radial).scale(speed);
                // MINIMAL and distance are checked inside spawn, so the result counts accepted
                // particles only.
                if (spawn(center, velocity.add(direction.x(), direction.y(), direction.z())) != null) {
                    emitted++;
                }
            }
            return emitted;
        }
    }

    private static Vec3 finite(Vec3 vector) {
        Objects.requireNonNull(vector, "position/velocity");
        if (!Double.isFinite(vector.x) || !Double.isFinite(vector.y) || !Double.isFinite(vector.z)) {
            throw new IllegalArgumentException("Position and velocity must be finite");
        }
        return vector;
    }

    private Particles() {
    }
}

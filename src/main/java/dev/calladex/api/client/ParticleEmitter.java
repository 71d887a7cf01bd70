/*
 * Runs continuous client-side particle sources. start() copies a configured Builder into an
 * emitter and registers it in a shared static list. A client tick handler walks that list once per
 * game-time value: it samples each emitter's target, asks its EmissionClock how many emissions are
 * due, and calls the builder's spawn function for each one. All emitters share a per-tick budget
 * of MAX_PER_TICK accepted particles and a reservation ledger that estimates live particles from
 * their lifetimes, with room bounded by MAX_LIVE_RESERVATIONS. A change of client level stops and
 * drops every emitter and reservation, and control methods must run on the client thread.
 */
package dev.calladex.api.client;

import dev.calladex.api.style.ParticleAppearance;
import dev.calladex.internal.client.EmissionClock;
import dev.calladex.internal.client.EmissionReservations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Continuous source for particles.
 *
 * <p>Lifetime reservations track the particles emitters expect to be alive, capping the total.
 */
@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class ParticleEmitter implements AutoCloseable {
    /** Maximum concurrently updated emitters. */
    public static final int MAX_EMITTERS = 64;
    /** Particle budget shared by all emitters for any tick. */
    public static final int MAX_PER_TICK = 32;
    /** Internal cap on expected live particles created by emitters. */
    public static final int MAX_LIVE_RESERVATIONS = 128;

    /**
     * Started emitters in registration order; the tick handler visits them by index from a
     * rotating start, and stopped entries are pruned only at the end of a tick or by start()
     * outside a tick.
     */
    private static final List<ParticleEmitter> ACTIVE = new ArrayList<>();
    /**
     * Ledger of accepted particle counts, each stored with an end tick derived from the particle
     * lifetime; its live count limits how many more particles emitters may request.
     */
    private static final EmissionReservations RESERVED = new EmissionReservations(MAX_LIVE_RESERVATIONS);
    /**
     * Level the registry belongs to, compared by identity in syncWorld; null before any level is
     * loaded and after leaving one.
     */
    private static Object world;
    /**
     * The Long.MIN_VALUE start value lets the first tick after a reset always run.
     */
    private static long lastTick = Long.MIN_VALUE;
    /**
     * Set while the tick loop iterates, so start() does not prune ACTIVE underneath it.
     */
    private static boolean ticking;

    /**
     * Level that was current when the emitter started; a later mismatch stops it.
     */
    private final ClientLevel level;
    /**
     * Private copy of the builder, so setter calls on the caller's builder after start() don't
     * affect this emitter; the target supplier object itself is shared.
     */
    private final Builder settings;
    /**
     * Resolved once: the explicit builder value (even null) when owner() was called, otherwise
     * ParticleAppearance.owner() at start time.
     */
    private final UUID owner;
    private final EmissionClock clock = new EmissionClock();
    private boolean stopped;
    private boolean paused;
    /**
     * Counts only ticks where the emitter is running with a valid target, because the tick loop
     * increments it after the pause check.
     */
    private long age;
    /**
     * Sum of the counts returned by the spawn function rather than the number of emissions, so one
     * cloud emission adds one per accepted puff.
     */
    private long submitted;

    private ParticleEmitter(Builder settings, ClientLevel level) {
        this.settings = settings;
        this.level = level;
        this.owner = settings.ownerSet ? settings.owner : ParticleAppearance.owner();
    }

    /** True while the emitter is neither stopped nor paused. */
    public boolean isRunning() {
        return !stopped && !paused;
    }

    /** True when this emitter has been paused and not stopped. */
    public boolean isPaused() {
        // Reports false once stopped, even if the paused flag is still set from an earlier
        // pause().
        return !stopped && paused;
    }

    /** True after this emitter has been stopped. */
    public boolean isStopped() {
        return stopped;
    }

    /** Particle submissions accepted so far. */
    public long emittedParticles() {
        return submitted;
    }

    /** Emitter age in client ticks. */
    public long ageTicks() {
        return age;
    }

    /** Suspends emission until resumed. */
    public void pause() {
        clientThread();
        // Stopping is terminal: pausing or resuming a stopped emitter changes nothing.
        if (!stopped) {
            paused = true;
            clock.reset();
        }
    }

    /** Continues emission without catching up on paused time. */
    public void resume() {
        clientThread();
        if (!stopped) {
            paused = false;
            clock.reset();
        }
    }

    /** Stops this emitter permanently. */
    public void stop() {
        clientThread();
        // Repeat calls are harmless. The emitter stays in ACTIVE until the end of the current tick
        // or the next start() made outside a tick, and it cannot be restarted.
        stopped = true;
        clock.reset();
    }

    @Override
    public void close() {
        // Lets an emitter be scoped with try-with-resources, which stops it on exit.
        stop();
    }

    /** Emitter configuration; copied when the emitter starts. */
    public static final class Builder {
        /**
         * Receives the emission position and returns how many particles it accepted; that returned
         * count, not cost, is what gets reserved and charged to the budget.
         */
        private final ToIntFunction<Vec3> spawn;
        /**
         * Particles one emission may create; the tick loop divides the available room by it to get
         * the affordable emission count.
         */
        private final int cost;
        private final int life;
        /**
         * Must be set before start(). A null result at tick time stops the emitter.
         */
        private Supplier<Vec3> target;
        private Vec3 offset = Vec3.ZERO;
        private double rate = 10.0D;
        private double spread;
        private double range = 32.0D;
        /**
         * With Long.MAX_VALUE the age check never trips, so only stop(), a null target or a level
         * change ends the emitter.
         */
        private long duration = Long.MAX_VALUE;
        private boolean distanceScaling = true;
        private boolean ownerSet;
        private UUID owner;

        Builder(ToIntFunction<Vec3> spawn, int cost, int life) {
            this.spawn = spawn;
            this.cost = cost;
            this.life = life;
        }

        /**
         * Field-by-field copy used by start(), so later setter calls on the source builder don't
         * reach a started emitter.
         */
        private Builder(Builder builder) {
            spawn = builder.spawn;
            cost = builder.cost;
            life = builder.life;
            target = builder.target;
            offset = builder.offset;
            rate = builder.rate;
            spread = builder.spread;
            range = builder.range;
            duration = builder.duration;
            distanceScaling = builder.distanceScaling;
            ownerSet = builder.ownerSet;
            owner = builder.owner;
        }

        /** Emits from a fixed position. */
        public Builder at(Vec3 position) {
            // Validated and captured once, so the supplier always yields the same vector.
            Vec3 fixed = finite(position);
            target = () -> fixed;
            return this;
        }

        /** Emits from a fixed block-center position. */
        public Builder at(BlockPos position) {
            return at(Vec3.atCenterOf(position));
        }

        /** Emits from a position supplier; a null position stops the emitter. */
        public Builder follow(Supplier<Vec3> position) {
            target = Objects.requireNonNull(position);
            return this;
        }

        /** Emits from an entity; stops once it dies, is removed or leaves the current level. */
        public Builder follow(Entity entity) {
            Objects.requireNonNull(entity);
            // Yields null as soon as the entity is in a different level from the client's, dead or
            // removed, which stops the emitter on that tick.
            return follow(() -> entity.level() == Minecraft.getInstance().level
                    && entity.isAlive() && !entity.isRemoved() ? entity.position() : null);
        }

        /** Emits from a block-entity center, surviving only while that object remains in the world. */
        public Builder follow(BlockEntity blockEntity) {
            Objects.requireNonNull(blockEntity);
            // All four checks must hold. In particular, the level must still map this position to
            // this very object, so a replacement block entity at the same spot stops the emitter.
            return follow(() -> blockEntity.getLevel() == Minecraft.getInstance().level
                    && !blockEntity.isRemoved()
                    && blockEntity.getLevel().hasChunkAt(blockEntity.getBlockPos())
                    && blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) == blockEntity
                    ? Vec3.atCenterOf(blockEntity.getBlockPos()) : null);
        }

        /** Emits from a block center while the identical block type is present in that world chunk. */
        public Builder follow(BlockPos position) {
            Minecraft minecraft = Minecraft.getInstance();
            // The level and block type are captured now, not at start(). If no level is loaded
            // now, expectedWorld is null, the supplier always yields null, and the emitter stops
            // on its first tick.
            BlockPos immutable = position.immutable();
            ClientLevel expectedWorld = minecraft.level;
            Block expectedBlock = expectedWorld == null
                    ? null : expectedWorld.getBlockState(immutable).getBlock();
            // Stops on a level change, a chunk unload, air, or a different block type; a state
            // change within the same block type keeps it running.
            return follow(() -> expectedWorld != null && expectedWorld == minecraft.level
                    && expectedWorld.hasChunkAt(immutable)
                    && !expectedWorld.getBlockState(immutable).isAir()
                    && expectedWorld.getBlockState(immutable).getBlock() == expectedBlock
                    ? Vec3.atCenterOf(immutable) : null);
        }

        /** Offset added to each sampled target position. */
        public Builder offset(double x, double y, double z) {
            offset = finite(new Vec3(x, y, z));
            return this;
        }

        /** Alias for users who think in particles rather than emissions. */
        public Builder particlesPerSecond(double perSecond) {
            return emissionsPerSecond(perSecond);
        }

        /** Target submissions per second. */
        public Builder emissionsPerSecond(double perSecond) {
            // NaN and infinities fail Double.isFinite, while zero is accepted.
            if (!Double.isFinite(perSecond) || perSecond < 0.0D || perSecond > 640.0D) {
                throw new IllegalArgumentException("Emission rate must be 0 to 640 per second");
            }
            rate = perSecond;
            return this;
        }

        /** Random spherical position spread radius, at most four blocks. */
        public Builder spread(double blocks) {
            if (!Double.isFinite(blocks) || blocks < 0.0D || blocks > 4.0D) {
                throw new IllegalArgumentException("Emitter spread must be 0 to 4 blocks");
            }
            spread = blocks;
            return this;
        }

        /** Active lifetime in ticks; the emitter stops once it has elapsed. */
        public Builder duration(int ticks) {
            if (ticks <= 0) {
                throw new IllegalArgumentException("Emitter duration must be positive ticks");
            }
            // Stored as a long. With duration 3, ages 0, 1 and 2 emit, and the emitter stops on
            // its fourth running tick.
            duration = ticks;
            return this;
        }

        /** Runs until manually stopped or until the target/world becomes invalid. */
        public Builder forever() {
            duration = Long.MAX_VALUE;
            return this;
        }

        /** Player distance used for distance scaling. */
        public Builder range(double blocks) {
            // Zero is rejected, as is anything above 32.
            if (!Double.isFinite(blocks) || blocks <= 0.0D || blocks > 32.0D) {
                throw new IllegalArgumentException("Emitter range must be positive and at most 32 blocks");
            }
            range = blocks;
            return this;
        }

        /** Toggles distance scaling; the particle settings still apply. */
        public Builder distanceScaling(boolean enabled) {
            distanceScaling = enabled;
            return this;
        }

        /** Runs emissions under an explicit owner profile; otherwise captures the current scope. */
        public Builder owner(UUID profile) {
            // A null profile is stored as given and still marks the owner as set, overriding the
            // captured scope.
            owner = profile;
            ownerSet = true;
            return this;
        }

        /** Starts and returns this object for later pause/resume/stop control. */
        public ParticleEmitter start() {
            // syncWorld must run before registration, so the next tick does not see a level change
            // that wipes this new emitter.
            clientThread();
            syncWorld();
            if (target == null) {
                throw new IllegalStateException("Choose at(position) or follow(target) before starting an emitter");
            }
            Minecraft minecraft = Minecraft.getInstance();
            // The emitter gets its own copy, so this builder can be reused to start further
            // emitters.
            ParticleEmitter emitter = new ParticleEmitter(new Builder(this), minecraft.level);
            if (!ticking) {
                // Pruning is skipped during a tick because the tick loop is indexing ACTIVE; the
                // loop prunes in its own finally block.
                ACTIVE.removeIf(candidate -> candidate.stopped);
            }
            // Without a level, player or sprites(), or with MAX_EMITTERS already registered, the
            // returned emitter is already stopped rather than an exception being thrown.
            if (minecraft.level == null || minecraft.player == null
                    || SoftOrbParticle.sprites() == null || ACTIVE.size() >= MAX_EMITTERS) {
                emitter.stopped = true;
            } else {
                ACTIVE.add(emitter);
            }
            return emitter;
        }
    }

    private static Vec3 finite(Vec3 position) {
        Objects.requireNonNull(position, "position");
        // Rejects NaN and infinite components; applied to builder input and to every sampled
        // target.
        if (!Double.isFinite(position.x) || !Double.isFinite(position.y) || !Double.isFinite(position.z)) {
            throw new IllegalArgumentException("Emitter positions and offsets must be finite");
        }
        return position;
    }

    private static void clientThread() {
        // The static registry and each emitter's flags have no locking, so controls are confined
        // to the client thread.
        if (!Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("Emitter controls must run on Minecraft's client thread");
        }
    }

    private static void syncWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        // Identity comparison: any change of level object, including to or from null, stops every
        // emitter, drops all reservations and resets lastTick.
        if (world != current) {
            for (ParticleEmitter emitter : ACTIVE) {
                emitter.stopped = true;
            }
            ACTIVE.clear();
            RESERVED.clear();
            world = current;
            lastTick = Long.MIN_VALUE;
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        syncWorld();
        Minecraft minecraft = Minecraft.getInstance();
        // Pending reservations alone keep the handler running, so they still expire after the last
        // emitter is gone.
        if (ACTIVE.isEmpty() && RESERVED.isEmpty()) {
            return;
        }
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused()) {
            return;
        }

        long tick = minecraft.level.getGameTime();
        // Each game-time value is processed once, so client ticks with unchanged game time emit
        // nothing.
        if (tick == lastTick) {
            return;
        }
        lastTick = tick;
        // The count returned after expiring up to this tick serves as the live estimate, which
        // accepted spawns below raise.
        int liveEstimate = RESERVED.expire(tick);

        ticking = true;
        int budget = MAX_PER_TICK;
        // Captured before iterating, so emitters started from spawn callbacks are appended beyond
        // it and first run on the next tick.
        int activeCount = ACTIVE.size();
        // Rotate the starting emitter each tick so the shared budget is spread fairly.
        int firstIndex = activeCount == 0 ? 0 : Math.floorMod(tick, activeCount);
        try {
            for (int offset = 0; offset < activeCount; offset++) {
                // The modulo wraps the rotation: with four emitters at game time 130, firstIndex
                // is 2 and the visit order is 2, 3, 0, 1.
                ParticleEmitter emitter = ACTIVE.get((firstIndex + offset) % activeCount);
                if (emitter.stopped) {
                    continue;
                }
                Vec3 target = emitter.settings.target.get();
                // target.get() runs caller code that may stop this emitter, so the flag is read
                // again before the result is used.
                if (emitter.stopped) {
                    continue;
                }
                if (emitter.level != minecraft.level || target == null) {
                    emitter.stopped = true;
                    continue;
                }
                // A non-finite target throws IllegalArgumentException out of the handler; the
                // finally block still clears ticking and prunes stopped emitters.
                finite(target);
                // Paused emitters still sample their target, so a vanished target stops them even
                // while paused.
                if (emitter.paused) {
                    continue;
                }
                if (emitter.age++ >= emitter.settings.duration) {
                    emitter.stopped = true;
                    continue;
                }
                Vec3 origin = target.add(emitter.settings.offset);
                double scale;
                // MINIMAL forces a scale of zero, and DECREASED halves the distance scale, so 0.8
                // becomes 0.4.
                ParticleStatus setting = minecraft.options.particles().get();
                if (setting == ParticleStatus.MINIMAL) {
                    scale = 0.0D;
                } else {
                    double camera = origin.distanceToSqr(minecraft.player.position());
                    scale = EmissionClock.distanceScale(camera, emitter.settings.range, emitter.settings.distanceScaling);
                }
                if (setting == ParticleStatus.DECREASED) {
                    scale *= 0.5D;
                }
                // Room is the smaller of the remaining tick budget and the free reservations,
                // divided by cost with integer division. Budget 32 with live estimate 120 gives 8
                // at cost 1, but 0 for a cloud of cost 12. Max with zero covers a budget driven
                // negative by spawns accepting more than cost.
                int affordable = Math.max(0, Math.min(budget, MAX_LIVE_RESERVATIONS - liveEstimate))
                        / emitter.settings.cost;
                // due is the number of emissions the clock releases this tick, given the rate, the
                // scale and the affordable count.
                int due = emitter.clock.tick(emitter.settings.rate, scale, affordable);
                if (due == 0) {
                    continue;
                }
                // Every spawn for this emitter runs inside its owner's appearance scope, which
                // closes after its last emission this tick.
                try (ParticleAppearance.Scope ignored = ParticleAppearance.forOwner(emitter.owner)) {
                    for (int index = 0; index < due; index++) {
                        Vec3 spawn = origin;
                        if (emitter.settings.spread > 0.0D) {
                            // Uniform random point inside a sphere of the spread radius.
                            RandomSource random = minecraft.level.random;
                            double y = random.nextDouble() * 2.0D - 1.0D;
                            double angle = random.nextDouble() * Math.PI * 2.0D;
                            // The cube root makes points uniform in volume, so a draw of 0.125
                            // lands at half the spread radius. A uniform y combined with the ring
                            // radius sqrt(1 - y*y) makes the directions uniform over the sphere.
                            double radius = Math.cbrt(random.nextDouble()) * emitter.settings.spread;
                            double radiusXz = Math.sqrt(1.0D - y * y) * radius;
                            spawn = origin.add(Math.cos(angle) * radiusXz, y * radius,
                                    Math.sin(angle) * radiusXz);
                        }
                        int accepted = emitter.settings.spawn.applyAsInt(spawn);
                        if (accepted > 0) {
                            // Accepted at game time 100 with life 20, the batch is stored with end
                            // tick 121.
                            RESERVED.add(tick + emitter.settings.life + 1L, accepted);
                            liveEstimate += accepted;
                            budget -= accepted;
                            emitter.submitted += accepted;
                        }
                    }
                }
            }
        } finally {
            ticking = false;
            ACTIVE.removeIf(emitter -> emitter.stopped);
        }
    }
}

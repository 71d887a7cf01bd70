/*
 * Plays registered orb effects for chosen players and lets the server stop them later. Definitions
 * go into a shared map through register, and effect looks one up there before it returns a
 * Builder. The Builder gathers the start point, focus, strength, owner and range, then resolves a
 * recipient set from trackers, one player or players in range. It sends one EffectPayload to each
 * recipient whose connection has the channel. The returned SentEffect keeps those recipients'
 * UUIDs so that stop can send them a StopEffectPayload. Every send and stop first checks that it
 * is running on the server thread.
 */
package dev.calladex.api.network;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.internal.network.EffectPayload;
import dev.calladex.internal.network.StopEffectPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Plays registered effects for players while sending stays on the server thread. */
public final class NetworkEffects {

    /**
     * Keyed by effect id. The concurrent map lets lookups and registrations from different threads
     * proceed without extra locking.
     */
    private static final Map<ResourceLocation, OrbEffect> EFFECTS = new ConcurrentHashMap<>();

    /** Registers the effect definition shared by both sides; an equal definition may be registered again. */
    public static void register(ResourceLocation id, OrbEffect definition) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(definition, "definition");
        // putIfAbsent keeps the first definition. Registering again with an equal definition (by
        // equals) does nothing, and a different one throws instead of replacing it.
        OrbEffect previous = EFFECTS.putIfAbsent(id, definition);
        if (previous != null && !previous.equals(definition)) {
            throw new IllegalArgumentException("An effect is already registered as " + id);
        }
    }

    public static OrbEffect definition(ResourceLocation id) {
        return EFFECTS.get(Objects.requireNonNull(id));
    }

    /** Requires the effect to be registered before it can be played. */
    public static Builder effect(ResourceLocation id) {
        // This check runs only when the Builder is created, so a play fails early with a clear
        // message if the id was never registered.
        if (definition(id) == null) {
            throw new IllegalArgumentException("Register the effect on both sides before playing it: " + id);
        }
        return new Builder(id);
    }

    /** Convenience for effects whose packets follow the current chunk tracking set. */
    public static SentEffect playToTrackingPlayers(ResourceLocation id, Entity target) {
        return effect(id).sendToTracking(target);
    }

    /** Convenience for a one-off effect delivered only to one player. */
    public static SentEffect playToPlayer(ResourceLocation id, ServerPlayer player, Vec3 position) {
        // The player's position is used only as a fallback when no start is set, so at(position)
        // here always overrides it.
        return effect(id).at(position).sendToPlayer(player);
    }

    private NetworkEffects() {
    }

    public static final class Builder {
        private final ResourceLocation id;
        private Vec3 start;
        private Vec3 focus;
        /**
         * Defaults that apply when strength or range is never set: strength 1 and a nearby radius
         * of 32 blocks, the largest range allows.
         */
        private double strength = 1;
        private double range = 32;
        private UUID owner;

        private Builder(ResourceLocation id) {
            this.id = id;
        }

        public Builder at(Vec3 position) {
            this.start = position(position);
            return this;
        }

        public Builder towards(Vec3 position) {
            this.focus = position(position);
            return this;
        }

        public Builder strength(double value) {
            // Accepts values in (0, 3.5]. Zero, negatives, NaN and infinities throw, and the
            // previous value is left unchanged.
            if (!Double.isFinite(value) || value <= 0 || value > 3.5) {
                throw new IllegalArgumentException("Effect strength must be positive and at most 3.5");
            }
            this.strength = value;
            return this;
        }

        /** Sets the owner sent along with the effect. */
        public Builder owner(UUID owner) {
            // A null owner is accepted and sent as-is. The Entity overload below rejects a null
            // entity.
            this.owner = owner;
            return this;
        }

        public Builder owner(Entity owner) {
            return owner(Objects.requireNonNull(owner).getUUID());
        }

        /** Caps nearby playback so one request cannot create an unbounded broadcast. */
        public Builder range(double blocks) {
            // Accepts values in (0, 32]. sendToNearby compares squared distances, so the default
            // of 32 admits players within 1024 squared blocks of the start.
            if (!Double.isFinite(blocks) || blocks <= 0 || blocks > 32) {
                throw new IllegalArgumentException("Network effect range must be positive and at most 32 blocks");
            }
            this.range = blocks;
            return this;
        }

        /** Sends to players currently tracking the target, plus the target itself if it is a player. */
        public SentEffect sendToTracking(Entity target) {
            if (!(Objects.requireNonNull(target).level() instanceof ServerLevel level)) {
                throw new IllegalArgumentException("Tracking playback needs a server-side entity");
            }
            // This check comes before chunk tracking data is read, so off-thread callers fail
            // before touching the ChunkMap.
            serverThread(level.getServer());
            ChunkMap chunks = level.getChunkSource().chunkMap;
            // A LinkedHashSet keeps the tracker order and stops a target player who is also listed
            // as a watcher from getting the packet twice.
            Set<ServerPlayer> players = new LinkedHashSet<>(chunks.getPlayersWatching(target));
            if (target instanceof ServerPlayer self) players.add(self);
            // With no at(position), the effect starts at the target's current position.
            return send(level, players, start == null ? target.position() : start);
        }

        public SentEffect sendToPlayer(ServerPlayer player) {
            return send(player.serverLevel(), List.of(player), start == null ? player.position() : start);
        }

        public SentEffect sendToNearby(ServerLevel level) {
            serverThread(level.getServer());
            // Nearby playback has no entity to fall back on, so a start point is required.
            if (start == null) throw new IllegalStateException("Choose at(position) before nearby playback");
            return send(level, level.getPlayers(p -> p.distanceToSqr(start) <= range * range), start);
        }

        private SentEffect send(ServerLevel level, Collection<ServerPlayer> targets, Vec3 origin) {
            serverThread(level.getServer());
            // Each send gets a fresh random session id. The matching SentEffect uses that id to
            // stop this playback without affecting other plays of the same effect.
            UUID session = UUID.randomUUID();
            long startedAt = level.getGameTime();
            EffectPayload payload = new EffectPayload(level.dimension().location(), id, session,
                    owner, origin, focus == null ? origin : focus, strength, startedAt);
            List<UUID> accepted = new ArrayList<>();
            for (ServerPlayer player : targets) {
                // Players whose connection lacks the effect channel are skipped and left out of
                // accepted, so recipientCount counts only players who were actually sent the
                // packet.
                if (!player.connection.hasChannel(EffectPayload.TYPE)) continue;
                PacketDistributor.sendToPlayer(player, payload);
                accepted.add(player.getUUID());
            }
            // The dimension is stored with the session so the stop packet can name the same level
            // the effect started in.
            return new SentEffect(level.getServer(), level.dimension().location(), session, accepted);
        }
    }

    /** Holds the recipients of one playback so it can be stopped later. */
    public static final class SentEffect implements AutoCloseable {
        private final MinecraftServer server;
        private final ResourceLocation dimension;
        private final UUID id;
        private final List<UUID> recipients;
        /**
         * This flag is read and written only after the server-thread check in stop, so no extra
         * synchronisation is used.
         */
        private boolean stopped;

        private SentEffect(MinecraftServer server, ResourceLocation dimension, UUID id, List<UUID> recipients) {
            this.server = server;
            this.dimension = dimension;
            this.id = id;
            // Takes an immutable copy, so the recipient list is fixed once the playback is
            // created.
            this.recipients = List.copyOf(recipients);
        }

        public UUID id() {
            return id;
        }

        public int recipientCount() {
            return recipients.size();
        }

        /** Tells the recipients that are still online to stop this playback; only the first call sends. */
        public void stop() {
            serverThread(server);
            // The thread check runs before this early return, so even a repeated stop from the
            // wrong thread throws.
            if (stopped) return;
            stopped = true;
            StopEffectPayload payload = new StopEffectPayload(dimension, id);
            for (UUID recipient : recipients) {
                // Recipients are looked up by UUID at stop time, so players who have logged out
                // come back as null and are skipped.
                ServerPlayer player = server.getPlayerList().getPlayer(recipient);
                if (player != null && player.connection.hasChannel(StopEffectPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        }

        @Override
        public void close() {
            // This lets a playback be used in try-with-resources, stopping it when the block
            // exits.
            stop();
        }
    }

    /**
     * isSameThread is true only on the thread that runs this server instance.
     */
    private static void serverThread(MinecraftServer server) {
        if (!server.isSameThread()) {
            throw new IllegalStateException("Network effect sends and stops must run on the server thread");
        }
    }

    /**
     * Rejects null and any NaN or infinite coordinate, and returns the same Vec3 so callers can
     * assign it in one step.
     */
    private static Vec3 position(Vec3 point) {
        Objects.requireNonNull(point, "position");
        if (!Double.isFinite(point.x) || !Double.isFinite(point.y) || !Double.isFinite(point.z)) {
            throw new IllegalArgumentException("Effect positions must be finite");
        }
        return point;
    }
}

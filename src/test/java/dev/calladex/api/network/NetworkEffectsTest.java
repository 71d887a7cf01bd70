/*
 * Exercises NetworkEffects end to end on a Host game. A registered orbit effect is built with the
 * fluent builder on the server thread and sent as an EffectPayload to chosen players. The client's
 * OrbAnimationEngine plays it on the next tick, and a StopEffectPayload ends it. The server
 * helpers submit work to the server executor and join it, so every send or stop has finished
 * before assertions run. Further tests cover who receives a send, builder and registry validation,
 * off-thread refusals, client filtering of foreign payloads, and the payload codecs' round trip
 * and range checks.
 */
package dev.calladex.api.network;

import static dev.calladex.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.Host;
import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.animation.OrbEffects;
import dev.calladex.api.client.OrbAnimationEngine;
import dev.calladex.api.network.NetworkEffects.SentEffect;
import dev.calladex.internal.network.EffectPayload;
import dev.calladex.internal.network.StopEffectPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.client.main.Main;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class NetworkEffectsTest {
    static final ResourceLocation ORBIT = ResourceLocation.fromNamespaceAndPath("calladex_test", "h5_orbit");
    static final ResourceLocation OVERWORLD = Level.OVERWORLD.location();
    static final OrbEffect DEFINITION = OrbEffects.orbit(0x66CCFF);
    static final Vec3 AT = new Vec3(0.5, 65, -5.5), TO = new Vec3(0.5, 66, -7.5);

    /**
     * Registers ORBIT before each fresh game. Repeating this in every test is accepted because an
     * equal definition may be registered again, as the last two lines of
     * builderRegistryAndThreadRules show.
     */
    static Main game() {
        NetworkEffects.register(ORBIT, DEFINITION);
        return Host.fresh();
    }

    /**
     * Blocks on join, so the task's result or exception reaches the test thread. Sends and stops
     * must run on the server thread, as the off-thread refusals below prove.
     */
    static <T> T server(Main game, Supplier<T> task) {
        return game.server.submit(task).join();
    }

    static void server(Main game, Runnable task) {
        game.server.submit(task).join();
    }

    /**
     * Entry 0 of qaStats is used throughout as the number of scenes the client engine is playing.
     */
    static int scenes() {
        return OrbAnimationEngine.qaStats()[0];
    }

    /**
     * Builds an extra server player at (x, 64, 0.5) on the server thread and adds it to the player
     * list. With channels false it advertises neither effect payload id, and senders then skip it:
     * the "deaf" player below never receives anything.
     */
    static ServerPlayer remote(Main game, double x, boolean channels) {
        return server(game, () -> {
            ServerPlayer p = new ServerPlayer(game.server.overworld(),
                    channels ? Set.of(EffectPayload.TYPE.id(), StopEffectPayload.TYPE.id()) : Set.of(), null);
            p.moveTo(x, 64, 0.5, 0, 0);
            game.server.getPlayerList().placeNewPlayer(p);
            return p;
        });
    }

    @Test
    void serverModSendsEffectThatClientPlaysAndStops() {
        Main game = game();
        ServerPlayer player = game.serverPlayer;
        UUID owner = UUID.randomUUID();
        // Captured before sending because the payload's start tick must equal the client's current
        // game time.
        long now = game.minecraft.level.getGameTime();
        SentEffect sent = server(game, () -> NetworkEffects.effect(ORBIT).at(AT).towards(TO).strength(2).owner(owner)
                .sendToPlayer(player));
        assertEquals(1, sent.recipientCount());
        // Nothing plays yet, because the payload only reaches the client on the next tick.
        assertEquals(0, scenes());
        game.tick();
        // The scene id in the payload is the SentEffect's id, and strength 2 and the owner travel
        // unchanged.
        assertEquals(List.of(new EffectPayload(OVERWORLD, ORBIT, sent.id(), owner, AT, TO, 2, now)), player.connection.received());
        // After that tick one scene is playing, and live() agrees with the particle count qaStats
        // reports.
        assertArrayEquals(new int[] {1, 21, 21, 0}, OrbAnimationEngine.qaStats());
        assertEquals(21, live().size());
        // stop followed by close yields a single StopEffectPayload, as the size check of 2 shows,
        // so close after stop sends nothing more.
        server(game, sent::stop);
        server(game, sent::close);
        game.tick();
        assertEquals(List.of(new StopEffectPayload(OVERWORLD, sent.id())), player.connection.received().subList(1, 2));
        assertEquals(2, player.connection.received().size());
        assertArrayEquals(new int[] {0, 0, 21, 0}, OrbAnimationEngine.qaStats());
        assertEquals(List.of(), live());
    }

    @Test
    void sendsReachOnlyPlayersWithTheChannel() {
        Main game = game();
        // deaf stands near but lacks the channels, and far is hundreds of blocks away; both must
        // end with empty inboxes.
        ServerPlayer me = game.serverPlayer, near = remote(game, 32.5, true), deaf = remote(game, 5.5, false),
                far = remote(game, 400.5, true);
        try {
            ServerLevel level = game.server.overworld();
            Vec3 origin = me.position();
            SentEffect tracked = server(game, () -> NetworkEffects.effect(ORBIT).sendToTracking(near));
            // Two recipients are near itself, since it receives one payload, and the other
            // channel-holding player; deaf and far get nothing.
            assertEquals(2, tracked.recipientCount());
            assertEquals(1, near.connection.received().size());
            // Without at(), tracking playback starts at the tracked entity's position.
            assertEquals(near.position(), ((EffectPayload) near.connection.received().get(0)).start());
            assertEquals(2, server(game, () -> NetworkEffects.effect(ORBIT).at(origin).sendToNearby(level)).recipientCount());
            // Shrinking the range to 31.99 drops near, so near lies at least that far from origin,
            // while the default range still reaches it.
            assertEquals(1, server(game, () -> NetworkEffects.effect(ORBIT).at(origin).range(31.99).sendToNearby(level)).recipientCount());
            assertEquals(2, server(game, () -> NetworkEffects.playToTrackingPlayers(ORBIT, me)).recipientCount());
            assertEquals(0, server(game, () -> NetworkEffects.playToPlayer(ORBIT, deaf, AT)).recipientCount());
            assertEquals(1, server(game, () -> NetworkEffects.playToPlayer(ORBIT, near, AT)).recipientCount());
            List<CustomPacketPayload> got = near.connection.received();
            EffectPayload last = (EffectPayload) got.getLast();
            // With only a position given, start and end are both AT, the owner is null and the
            // strength defaults to 1. Scene and tick are copied from the payload itself because
            // they cannot be predicted.
            assertEquals(new EffectPayload(OVERWORLD, ORBIT, last.scene(), null, AT, AT, 1, last.tick()), last);
            server(game, tracked::stop);
            assertEquals(new StopEffectPayload(OVERWORLD, tracked.id()), got.getLast());
            // Five payloads reach near: the tracked send, the default-range nearby send, tracking
            // me, playToPlayer and the stop. The 31.99-range send is not among them.
            assertEquals(5, got.size());
            assertEquals(List.of(), deaf.connection.received());
            assertEquals(List.of(), far.connection.received());
        } finally {
            // Removes the three extra players on the server thread even when an assertion fails,
            // then ticks once.
            server(game, () -> List.of(near, deaf, far).forEach(game.server.getPlayerList()::remove));
            game.tick();
        }
    }

    @Test
    void builderRegistryAndThreadRules() {
        Main game = game();
        ServerPlayer me = game.serverPlayer;
        ServerLevel level = me.serverLevel();
        // A definition differing only in colour is refused under a taken id, and the original
        // stays registered.
        fails("An effect is already registered as calladex_test:h5_orbit", () -> NetworkEffects.register(ORBIT, OrbEffects.orbit(0x66CCFE)));
        assertSame(DEFINITION, NetworkEffects.definition(ORBIT));
        // effect() fails at once for an id that was never registered.
        fails("Register the effect on both sides before playing it: calladex_test:none",
                () -> NetworkEffects.effect(ResourceLocation.fromNamespaceAndPath("calladex_test", "none")));
        // 3.5 and 32 are accepted, so both maxima are inclusive; zero, values just above the
        // maximum and NaN are refused below.
        NetworkEffects.Builder builder = NetworkEffects.effect(ORBIT).strength(3.5).range(32);
        for (double bad : new double[] {0, 3.5001, Double.NaN}) {
            fails("Effect strength must be positive and at most 3.5", () -> builder.strength(bad));
        }
        for (double bad : new double[] {0, 32.001, Double.NaN}) {
            fails("Network effect range must be positive and at most 32 blocks", () -> builder.range(bad));
        }
        for (Vec3 bad : new Vec3[] {new Vec3(Double.NaN, 0, 0), new Vec3(0, Double.NEGATIVE_INFINITY, 0), new Vec3(0, 0, Double.NaN)}) {
            fails("Effect positions must be finite", () -> builder.at(bad));
        }
        // Builder validation runs on any thread, but sending and stopping from the test thread
        // throws IllegalStateException.
        String offThread = "Network effect sends and stops must run on the server thread";
        fails(IllegalStateException.class, offThread, () -> builder.sendToPlayer(me));
        fails(IllegalStateException.class, offThread, () -> builder.sendToTracking(me));
        fails(IllegalStateException.class, offThread, () -> builder.sendToNearby(level));
        fails("Tracking playback needs a server-side entity", () -> builder.sendToTracking(game.minecraft.player));
        // Runs on the server thread so the thread check passes and the missing at() is reported
        // instead.
        server(game, () -> fails(IllegalStateException.class, "Choose at(position) before nearby playback", () -> builder.sendToNearby(level)));
        SentEffect sent = server(game, () -> builder.sendToPlayer(me));
        // close on the server thread still sends the stop, which is why two payloads are counted
        // below.
        fails(IllegalStateException.class, offThread, sent::stop);
        server(game, sent::close);
        game.tick();
        assertEquals(2, me.connection.received().size());
        assertEquals(0, scenes());
        // Re-registering an equal definition, built either way, is accepted without error.
        NetworkEffects.register(ORBIT, DEFINITION.toBuilder().build());
        NetworkEffects.register(ORBIT, OrbEffects.orbit(0x66CCFF));
    }

    @Test
    void clientIgnoresForeignPayloadsAndForgetsOnLevelChange() {
        Main game = game();
        long now = game.minecraft.level.getGameTime();
        UUID local = UUID.randomUUID();
        // One payload names the nether while the client is in the overworld, and the other names
        // an unregistered effect; the client plays neither.
        List<CustomPacketPayload> payloads = new ArrayList<>(List.of(
                new EffectPayload(Level.NETHER.location(), ORBIT, UUID.randomUUID(), null, AT, TO, 1, now),
                new EffectPayload(OVERWORLD, ResourceLocation.fromNamespaceAndPath("calladex_test", "unknown"), UUID.randomUUID(), null, AT, TO, 1, now)));
        server(game, () -> payloads.forEach(p -> PacketDistributor.sendToPlayer(game.serverPlayer, p)));
        game.tick();
        assertEquals(0, scenes());
        // Starts a scene directly on the client engine under an id the server never sent.
        assertTrue(OrbAnimationEngine.play(DEFINITION, local, AT, TO, 1, now));
        SentEffect sent = server(game, () -> NetworkEffects.effect(ORBIT).at(AT).sendToPlayer(game.serverPlayer));
        game.tick();
        assertEquals(2, scenes());
        // Neither stop ends anything: one names the locally started scene, the other names the
        // sent scene in the wrong dimension.
        server(game, () -> PacketDistributor.sendToPlayer(game.serverPlayer, new StopEffectPayload(OVERWORLD, local),
                new StopEffectPayload(Level.NETHER.location(), sent.id())));
        game.tick();
        assertEquals(2, scenes());
        // After rejoining the overworld, a local play reusing the sent scene's id is accepted, and
        // once the network stop for that id arrives one scene is counted.
        game.joinLevel(Level.OVERWORLD);
        assertTrue(OrbAnimationEngine.play(DEFINITION, sent.id(), AT, TO, 1, game.minecraft.level.getGameTime()));
        server(game, () -> PacketDistributor.sendToPlayer(game.serverPlayer, new StopEffectPayload(OVERWORLD, sent.id())));
        game.tick();
        assertEquals(1, scenes());
    }

    @Test
    void codecRoundTripKeepsFieldsAndRefusesOutOfRange() {
        UUID scene = UUID.randomUUID();
        // The first payload uses extreme values (strength 3.5, a huge z, tick 2^40, an owner); the
        // second uses -0.0, a tiny strength, tick 0, no owner and another dimension. Each must
        // decode equal and leave no bytes unread.
        for (EffectPayload payload : new EffectPayload[] {
                new EffectPayload(OVERWORLD, ORBIT, scene, UUID.randomUUID(), new Vec3(-1.25, 300, 1e7), TO, 3.5, 1L << 40),
                new EffectPayload(Level.NETHER.location(), ORBIT, scene, null, AT, new Vec3(-0.0, -64, 3), 1e-9, 0)}) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            EffectPayload.CODEC.encode(buffer, payload);
            assertEquals(payload, EffectPayload.CODEC.decode(buffer));
            assertEquals(0, buffer.readableBytes());
        }
        RegistryFriendlyByteBuf stop = new RegistryFriendlyByteBuf();
        StopEffectPayload.CODEC.encode(stop, new StopEffectPayload(OVERWORLD, scene));
        assertEquals(new StopEffectPayload(OVERWORLD, scene), StopEffectPayload.CODEC.decode(stop));
        String refusal = "Invalid network effect positions, strength (0–3.5] or start tick";
        // Each pass corrupts one spot near the end of a valid encoding: 3.6 exceeds the strength
        // limit, NaN is not a valid position, and the third rewrites the trailing bytes. Decoding
        // must refuse all three with the same message.
        for (int field = 0; field < 3; field++) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            EffectPayload.CODEC.encode(buffer, new EffectPayload(OVERWORLD, ORBIT, scene, null, AT, TO, 1, 5));
            int end = buffer.writerIndex();
            if (field == 0) buffer.setDouble(end - 9, 3.6);
            if (field == 1) buffer.setDouble(end - 57, Double.NaN);
            if (field == 2) buffer.writerIndex(end - 1).writeBytes(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, 1});
            fails(refusal, () -> EffectPayload.CODEC.decode(buffer));
        }
    }
}

// Stand-in for NeoForge 21.1: sends payloads from the server to players.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends each payload separately, where NeoForge wraps several into one bundle.
 */
public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(payload);
        for (CustomPacketPayload more : payloads) player.connection.send(more);
    }

    private PacketDistributor() {}
}

// Stand-in for the game (Minecraft 1.21.1 / NeoForge): a player's connection. Each payload is encoded with its
// registered codec, decoded again as the receiving client would, and handled on that client's thread.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final Set<ResourceLocation> channels;
    private final Executor client;
    private final List<CustomPacketPayload> received = new ArrayList<>();

    /** The channels are the payload types the player's client registered; a null client only receives. */
    public ServerGamePacketListenerImpl(ServerPlayer player, Set<ResourceLocation> channels, Executor client) {
        this.player = player;
        this.channels = Set.copyOf(channels);
        this.client = client;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void send(T payload) {
        if (!hasChannel(payload.type())) throw new IllegalStateException("Client has no channel " + payload.type().id());
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.CLIENTBOUND.get(payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        Runnable receive = () -> {
            T decoded = registration.codec().decode(buffer);
            if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
            received.add(decoded);
            if (client != null) registration.handler().handle(decoded, () -> net.minecraft.client.Minecraft.getInstance().player);
        };
        if (client != null) client.execute(receive); else receive.run();
    }

    /** The payloads this connection's client has decoded. */
    public List<CustomPacketPayload> received() { return received; }
}

/*
 * Tells a client to stop one effect scene, identified by dimension and scene UUID. The codec
 * writes the dimension first and then the scene, and decodes them in that same order.
 */
package dev.calladex.internal.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StopEffectPayload(ResourceLocation dimension, UUID scene) implements CustomPacketPayload {
    public static final Type<StopEffectPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calladex", "stop_effect"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StopEffectPayload> CODEC = StreamCodec.of((buffer, payload) -> {
        buffer.writeResourceLocation(payload.dimension);
        buffer.writeUUID(payload.scene);
    }, buffer -> new StopEffectPayload(buffer.readResourceLocation(), buffer.readUUID()));

    /**
     * Null fields are rejected here, so a payload built on the server fails before encoding
     * instead of failing inside the codec.
     */
    public StopEffectPayload {
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(scene);
    }

    @Override
    public Type<StopEffectPayload> type() {
        return TYPE;
    }
}

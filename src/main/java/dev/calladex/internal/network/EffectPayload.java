/*
 * Carries one "play effect scene" message from server to client and converts it to and from bytes.
 * The compact constructor validates every instance, whether built by server code or decoded from
 * the wire, since read ends by calling it. The write and read methods must keep the same field
 * order, with the owner written only after a presence flag.
 */
package dev.calladex.internal.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Tells a client to play an effect scene in a dimension, with finite positions, strength in (0,3.5]
 * and a non-negative start tick. The owner is optional.
 */
public record EffectPayload(ResourceLocation dimension, ResourceLocation effect, UUID scene, UUID owner,
        Vec3 start, Vec3 focus, double strength, long tick) implements CustomPacketPayload {
    public static final Type<EffectPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("calladex", "play_effect"));
    /**
     * Both directions go through the private methods below, so any change to one must be mirrored
     * in the other or decoding shifts onto the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EffectPayload> CODEC = StreamCodec.of(EffectPayload::write, EffectPayload::read);

    public EffectPayload {
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(effect);
        Objects.requireNonNull(scene);
        Objects.requireNonNull(start);
        Objects.requireNonNull(focus);
        // Summing the six coordinates rejects any NaN or infinity in one check; finite coordinates
        // whose sum overflows to infinity are rejected too.
        if (!Double.isFinite(start.x + start.y + start.z + focus.x + focus.y + focus.z)
                || !Double.isFinite(strength) || strength <= 0 || strength > 3.5 || tick < 0) {
            throw new IllegalArgumentException("Invalid network effect positions, strength (0–3.5] or start tick");
        }
    }

    private static void write(RegistryFriendlyByteBuf buffer, EffectPayload payload) {
        buffer.writeResourceLocation(payload.dimension);
        buffer.writeResourceLocation(payload.effect);
        buffer.writeUUID(payload.scene);
        // The flag lets a null owner be sent; read at the matching point only consumes a UUID when
        // the flag is true.
        buffer.writeBoolean(payload.owner != null);
        if (payload.owner != null) {
            buffer.writeUUID(payload.owner);
        }
        buffer.writeDouble(payload.start.x);
        buffer.writeDouble(payload.start.y);
        buffer.writeDouble(payload.start.z);
        buffer.writeDouble(payload.focus.x);
        buffer.writeDouble(payload.focus.y);
        buffer.writeDouble(payload.focus.z);
        buffer.writeDouble(payload.strength);
        // A variable-length long keeps small non-negative ticks short; for example tick 100 takes
        // one byte.
        buffer.writeVarLong(payload.tick);
    }

    private static EffectPayload read(RegistryFriendlyByteBuf buffer) {
        ResourceLocation dimension = buffer.readResourceLocation();
        ResourceLocation effect = buffer.readResourceLocation();
        UUID scene = buffer.readUUID();
        UUID owner = buffer.readBoolean() ? buffer.readUUID() : null;
        Vec3 start = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        Vec3 focus = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        // Strength and tick are read inline in argument order, matching the write order; passing
        // through the constructor means a malformed packet throws IllegalArgumentException during
        // decoding.
        return new EffectPayload(dimension, effect, scene, owner, start, focus, buffer.readDouble(), buffer.readVarLong());
    }

    @Override
    public Type<EffectPayload> type() {
        return TYPE;
    }
}

/*
 * Registers the two effect payloads as server-to-client messages under channel version "1" and
 * routes each one to the matching play or stop call on the client side.
 */
package dev.calladex.internal.network;

import dev.calladex.internal.client.NetworkEffectClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ParticleNetworking {
    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() keeps the channel from being required on both sides of a connection.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(EffectPayload.TYPE, EffectPayload.CODEC, (payload, context) -> {
            // The dist check keeps the call into the client-only class from running outside a
            // physical client.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                NetworkEffectClient.play(payload);
            }
        });
        registrar.playToClient(StopEffectPayload.TYPE, StopEffectPayload.CODEC, (payload, context) -> {
            if (FMLEnvironment.dist == Dist.CLIENT) {
                NetworkEffectClient.stop(payload);
            }
        });
    }

    private ParticleNetworking() {
    }
}

/*
 * Receives network effect payloads on the client and forwards them to OrbAnimationEngine. SCENES
 * maps each scene it started to the game tick at which that scene ends. sync() runs at every entry
 * point and on each client tick. It empties the map when the level object changes and prunes
 * scenes whose end tick has passed. A stop is forwarded only for scenes still in the map.
 */
package dev.calladex.internal.client;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.client.OrbAnimationEngine;
import dev.calladex.api.network.NetworkEffects;
import dev.calladex.api.style.ParticleAppearance;
import dev.calladex.internal.network.EffectPayload;
import dev.calladex.internal.network.StopEffectPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class NetworkEffectClient {
	private static final Map<UUID, Long> SCENES = new HashMap<>();
	/**
	 * Compared by identity only, to detect a level change.
	 */
	private static Object world;

	private static void sync() {
		ClientLevel level = Minecraft.getInstance().level;
		if (world != level) {
			SCENES.clear();
			world = level;
		}
		if (level != null && !SCENES.isEmpty()) {
			SCENES.entrySet().removeIf(e -> e.getValue() <= level.getGameTime());
		}
	}

	public static void play(EffectPayload payload) {
		sync();
		Minecraft mc = Minecraft.getInstance();
		OrbEffect effect = NetworkEffects.definition(payload.effect());
		// Effects are ignored when there is no level, the payload is for another dimension, the
		// effect id is unknown, or 128 scenes are already tracked.
		if (mc.level == null || !mc.level.dimension().location().equals(payload.dimension()) || effect == null || SCENES.size() >= 128) {
			return;
		}
		// The payload's owner stays open only around the engine call.
		try (var owner = ParticleAppearance.forOwner(payload.owner())) {
			if (OrbAnimationEngine.play(effect, payload.scene(), payload.start(), payload.focus(), payload.strength(), payload.tick())) {
				// Recorded only when the engine accepts the scene. The end is the start tick plus
				// the timeline duration.
				SCENES.put(payload.scene(), payload.tick() + effect.timeline().duration());
			}
		}
	}

	public static void stop(StopEffectPayload payload) {
		sync();
		ClientLevel level = Minecraft.getInstance().level;
		if (level != null && level.dimension().location().equals(payload.dimension()) && SCENES.remove(payload.scene()) !=
				null) {
			OrbAnimationEngine.stop(payload.scene());
		}
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post event) {
		sync();
	}

	private NetworkEffectClient() {
	}
}

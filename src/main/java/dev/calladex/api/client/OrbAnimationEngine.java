/*
 * Forwards every scene-playback request to one shared playback instance and advances that instance
 * once per client tick, after the tick has run. The overloads fill in defaults: the default
 * policy, a random scene id with the current game time as start tick, and one point used as both
 * start and focus at full strength.
 */
package dev.calladex.api.client;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.internal.client.animation.OrbPlayback;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class OrbAnimationEngine {
    public static final int MAX_ACTIVE = 192;
    public static final int MAX_SCENES = 2;
    private static final OrbPlayback PLAYBACK = new OrbPlayback();

    /**
     * The result is whatever playback reports about accepting the scene.
     */
    public static boolean play(OrbEffect effect, Vec3 start, Vec3 focus, double strength) {
        return play(effect, start, focus, strength, PlaybackPolicy.DEFAULT);
    }

    public static boolean play(OrbEffect effect, Vec3 start, Vec3 focus,
            double strength, PlaybackPolicy policy) {
        ClientLevel level = Minecraft.getInstance().level;
        // Returns false without touching playback when no client level is loaded.
        return level != null && play(effect, UUID.randomUUID(), start, focus, strength,
                level.getGameTime(), policy);
    }
    public static boolean play(OrbEffect effect, Vec3 position) {
        return play(effect, position, position, 1.0D);
    }

    public static boolean play(OrbEffect effect, UUID id, Vec3 start, Vec3 focus,
            double strength, long startTick) {
        return play(effect, id, start, focus, strength, startTick, PlaybackPolicy.DEFAULT);
    }
    public static boolean play(OrbEffect effect, UUID id, Vec3 start, Vec3 focus,
            double strength, long startTick, PlaybackPolicy policy) {
        return PLAYBACK.play(effect, id, start, focus, strength, startTick, policy);
    }
    public static boolean stop(UUID scene) { return PLAYBACK.stop(scene); }
    public static void stopAll() { PLAYBACK.clear(); }
    public static int[] qaStats() { return PLAYBACK.stats(); }
    public static double[] qaMotion() { return PLAYBACK.motionStats(); }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) { PLAYBACK.tick(); }

    private OrbAnimationEngine() {}
}

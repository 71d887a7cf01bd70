/*
 * Drives client-side showcase previews: the keybind or requestOpen sets a flag that the client
 * tick handler turns into the debug menu, and the play methods build a ShowcasePlayer in front of
 * the player through one shared start routine. At most one playback is held; starting another
 * stops the previous one, and playback is dropped when it finishes or the client level changes.
 * All state is static.
 */
package dev.calladex.examples;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calladex.api.client.SoftOrbParticle;

import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Coordinates the client-only preview playback, keybind and debug menu.
 */
@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class ShowcaseDebug {
    /**
     * Has no default key, so the player must bind it; Keys registers it.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.calladex.debug",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.calladex");
    private static ShowcasePlayer playback;
    /**
     * Last client level seen, compared by reference in syncLevel.
     */
    private static Object level;
    /**
     * Cleared by tick, which opens the menu only when a level and player exist.
     */
    private static boolean openRequested;

    public static void requestOpen() {
        openRequested = true;
    }

    public static boolean isPlaying() {
        return playback != null && playback.isPlaying();
    }

    public static void stop() {
        if (playback != null) {
            playback.close();
            playback = null;
        }
    }

    /** Starts one variant or the complete tour. Returns null on success, otherwise the reason it did not start. */
    public static Component play(ShowcaseCatalog.Variant variant, ShowcaseCatalog.Mode mode, boolean all) {
        // With all set, variant is ignored; a null mode selects the comparison or mode-less tour
        // factory.
        return start(center -> all
                ? mode == null ? ShowcasePlayer.tour(center) : ShowcasePlayer.tour(mode, center)
                : mode == null ? ShowcasePlayer.compare(variant, center) : ShowcasePlayer.play(variant, mode, center));
    }

    /** Starts one simple material or the simple tour. */
    public static Component playSimple(SimpleParticleCatalog.Variant variant, ShowcaseCatalog.Mode mode,
            boolean all) {
        return start(center -> all
                ? mode == null ? ShowcasePlayer.simpleTour(center) : ShowcasePlayer.simpleTour(mode, center)
                : mode == null ? ShowcasePlayer.compareSimple(variant, center) : ShowcasePlayer.playSimple(variant, mode, center));
    }

    /** Starts one variant or the complete tour with the given appearance. */
    public static Component playStyled(ShowcaseCatalog.Variant variant, ShowcaseAppearance appearance,
            boolean all) {
        return start(center -> all
                ? ShowcasePlayer.tour(appearance, center)
                : ShowcasePlayer.play(variant, appearance, center));
    }

    /** Starts one simple material or the simple tour with the given appearance. */
    public static Component playSimpleStyled(SimpleParticleCatalog.Variant variant, ShowcaseAppearance appearance,
            boolean all) {
        return start(center -> all
                ? ShowcasePlayer.simpleTour(appearance, center)
                : ShowcasePlayer.playSimple(variant, appearance, center));
    }

    /**
     * Failures return a translatable reason instead of throwing: no level, player or sprites,
     * particles set to MINIMAL, or a player that is not running after creation.
     */
    private static Component start(Function<Vec3, ShowcasePlayer> factory) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || SoftOrbParticle.sprites() == null) {
            return Component.translatable("calladex.debug.unavailable");
        }
        if (mc.options.particles().get() == ParticleStatus.MINIMAL) {
            return Component.translatable("calladex.debug.minimal");
        }
        // Runs before stop so that a level change is handled before the new center is computed.
        syncLevel();
        stop();
        Vec3 center = mc.player.getEyePosition().add(mc.player.getLookAngle().scale(ShowcaseCatalog.PREVIEW_DISTANCE));
        playback = factory.apply(center);
        // A player that is not running right after creation is reported as over budget and
        // discarded.
        if (!isPlaying()) {
            stop();
            return Component.translatable("calladex.debug.budget");
        }
        return null;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        syncLevel();
        // Drops finished playback so the next start or stop sees null.
        if (playback != null && !playback.isPlaying()) playback = null;
        // Drains every queued press this tick.
        while (OPEN_MENU.consumeClick()) {
            // Only open the menu when no other screen is showing.
            if (mc.screen == null) requestOpen();
        }
        if (openRequested) {
            openRequested = false;
            if (mc.level != null && mc.player != null) mc.setScreen(new ShowcaseDebugMenu());
        }
    }

    private static void syncLevel() {
        ClientLevel current = Minecraft.getInstance().level;
        // A null or different level means the world changed, so playback tied to the old one is
        // stopped.
        if (level != current) {
            stop();
            level = current;
        }
    }

    @EventBusSubscriber(modid = "calladex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        /**
         * RegisterKeyMappingsEvent fires on the mod bus, hence this separate subscriber.
         */
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(OPEN_MENU);
        }
    }

    private ShowcaseDebug() {}
}

package dev.calladex.api.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Decides what an orb scene may show and plays its sound cues. */
public interface PlaybackPolicy {
    /** Lets every scene and particle through and plays each cue in the client level. */
    PlaybackPolicy DEFAULT = new PlaybackPolicy() {
    };

    /** False refuses new scenes and ends running ones. */
    default boolean enabled() {
        return true;
    }

    /** Asked before each orb or trail tail of the scene; false stops that spawn loop. */
    default boolean particle(UUID scene) {
        return true;
    }

    default void sound(Vec3 position, SoundEvent sound, float volume, float pitch) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            level.playLocalSound(position.x, position.y, position.z, sound, SoundSource.PLAYERS, volume, pitch, false);
        }
    }
}

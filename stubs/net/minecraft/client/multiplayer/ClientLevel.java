// Stand-in for the game (Minecraft 1.21.1): the client's copy of a level; keeps the sounds played in it.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Records each local sound, ignoring distanceDelay, where the game's ClientLevel plays it.
 */
public class ClientLevel extends Level {
    public record PlayedSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    private final List<PlayedSound> sounds = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        sounds.add(new PlayedSound(x, y, z, sound, source, volume, pitch));
    }

    public List<PlayedSound> playedSounds() { return sounds; }
}

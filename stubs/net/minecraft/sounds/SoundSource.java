// Stand-in for the game (Minecraft 1.21.1): the volume categories of sounds.
package net.minecraft.sounds;

public enum SoundSource { PLAYERS }

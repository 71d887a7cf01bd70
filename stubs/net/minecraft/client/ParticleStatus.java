// Stand-in for the game (Minecraft 1.21.1): the particle setting.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }

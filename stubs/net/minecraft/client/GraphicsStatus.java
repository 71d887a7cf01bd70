// Stand-in for the game (Minecraft 1.21.1): the graphics setting; FABULOUS gives the level renderer its extra targets.
package net.minecraft.client;

public enum GraphicsStatus { FANCY, FABULOUS }

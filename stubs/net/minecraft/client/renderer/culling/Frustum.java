// Stand-in for the game's renderer (Minecraft 1.21.1): the view volume of a frame.
package net.minecraft.client.renderer.culling;

public class Frustum {}

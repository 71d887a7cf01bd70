// Stand-in for the game (Minecraft 1.21.1): how fog distance is measured.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE }

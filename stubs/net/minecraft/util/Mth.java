// Stand-in for the game (Minecraft 1.21.1): maths helpers.
package net.minecraft.util;

public final class Mth {
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }

    private Mth() {}
}

// Stand-in for the game (Minecraft 1.21.1): a shader uniform declared in its JSON; keeps the values set.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final float[] floats;
    private final int[] ints;

    public Uniform(int count) {
        this.floats = new float[count];
        this.ints = new int[count];
    }

    public float[] getFloats() { return floats.clone(); }
    public int[] getInts() { return ints.clone(); }

    public void set(float x) { floats[0] = x; }
    public void set(float x, float y, float z, float w) {
        floats[0] = x;
        floats[1] = y;
        floats[2] = z;
        floats[3] = w;
    }
    public void set(int x) { ints[0] = x; }
    public void set(int x, int y) {
        ints[0] = x;
        ints[1] = y;
    }
}

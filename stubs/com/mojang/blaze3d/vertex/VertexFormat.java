// Stand-in for the game (Minecraft 1.21.1): a named vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }

    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override public String toString() { return name; }
}

// Stand-in for the game (Minecraft 1.21.1 / GLFW): key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM;

        /**
         * Makes a new Key each call; the game caches them.
         */
        public Key getOrCreate(int value) { return new Key(this, value); }
    }

    public record Key(Type type, int value) {
        public int getValue() { return value; }
    }

    private InputConstants() {}
}

// Stand-in for the game (Minecraft 1.21.1): a named action bound to a key; presses are counted as clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** A press of a key gives one click to every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (key.getValue() != InputConstants.UNKNOWN.getValue() && mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    public String getName() { return name; }
    public void setKey(InputConstants.Key key) { this.key = key; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym != InputConstants.UNKNOWN.getValue() && key.type() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }
}

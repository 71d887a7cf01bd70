// Stand-in for the game (Minecraft 1.21.1): text shown to the player, literal or translated with arguments.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component empty() { return literal(""); }

    static Component literal(String text) {
        return new Text(text, null, new Object[0]);
    }

    static Component translatable(String key) { return translatable(key, new Object[0]); }

    static Component translatable(String key, Object... args) {
        return new Text(null, key, args.clone());
    }

    record Text(String literal, String key, Object[] args) implements Component {
        @Override public String getString() {
            if (key == null) return literal;
            String pattern = Language.getInstance().getOrDefault(key);
            Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
            try {
                // Any java.util.Formatter pattern works here; the game's translations accept only
                // %s, %n$s and %%, showing the raw pattern otherwise.
                return String.format(pattern, shown);
            } catch (IllegalFormatException e) {
                return pattern;
            }
        }

        @Override public String toString() { return getString(); }
    }
}

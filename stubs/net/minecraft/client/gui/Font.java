// Stand-in for the game (Minecraft 1.21.1): measures text; every glyph is 6 GUI pixels wide here.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }
}

// Stand-in for the game (Minecraft 1.21.1): keeps what a frame draws on the GUI so the host can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record DrawnText(String text, int x, int y) {}

    private final List<DrawnText> texts = new ArrayList<>();

    public void drawString(Font font, Component text, int x, int y, int color) {
        texts.add(new DrawnText(text.getString(), x, y));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    /** Nothing is kept of a plain fill. */
    public void fill(int x0, int y0, int x1, int y1, int color) {}

    public List<DrawnText> texts() { return List.copyOf(texts); }
}

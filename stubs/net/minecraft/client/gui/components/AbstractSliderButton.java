// Stand-in for the game (Minecraft 1.21.1): a widget holding a 0..1 value set by where it is clicked.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    /** The handle is 8 pixels wide, so the value spans the width less 4 pixels at each end. */
    @Override protected void onClick(double mouseX, double mouseY) {
        double old = value;
        value = Math.clamp((mouseX - (getX() + 4)) / (width - 8), 0.0, 1.0);
        if (old != value) applyValue();
        updateMessage();
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();
}

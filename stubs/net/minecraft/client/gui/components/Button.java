// Stand-in for the game (Minecraft 1.21.1): a widget that runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Runs its OnPress action when clicked. Unlike the game's Builder, tooltip is ignored here rather
 * than set on the built button.
 */
public class Button extends AbstractWidget {
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override protected void onClick(double mouseX, double mouseY) { onPress.onPress(this); }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Nothing is kept of a tooltip. */
        public Builder tooltip(Tooltip tooltip) { return this; }

        public Button build() { return new Button(x, y, width, height, message, onPress); }
    }
}

/*
 * Builds a menu screen for picking and playing showcase particle animations, in either a
 * two-column animation list or a three-column simple-particle grid, plus blur and pixelization
 * sliders. The selected variants, the mode and the appearance are held in static fields, so they
 * carry over to the next time the menu is opened. Each selection change calls refresh to gray out
 * the chosen button and to sync the stop button, while play passes the current choices to
 * ShowcaseDebug and closes the screen only if no error comes back.
 */
package dev.calladex.examples;

import dev.calladex.api.style.ParticleAppearance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Native in-game menu for every showcase theme. */
public final class ShowcaseDebugMenu extends Screen {
    /**
     * Static, so the last pick in each mode survives closing the menu and switching modes.
     */
    private static ShowcaseCatalog.Variant selected = ShowcaseCatalog.Variant.ORBITS;
    private static SimpleParticleCatalog.Variant selectedSimple =
            SimpleParticleCatalog.Variant.FLOWING;
    private static boolean simple;
    /**
     * A button's index here must equal its variant's ordinal, because refresh disables the button
     * whose index matches the selection.
     */
    private final List<Button> themes = new ArrayList<>();
    /**
     * Replaced with a new record on every slider move rather than changed in place, so each slider
     * keeps the other one's current value.
     */
    private static ShowcaseAppearance appearance = ShowcaseAppearance.DEFAULT;
    private Button stop;
    private Component error;
    private int top;

    public ShowcaseDebugMenu() {
        super(Component.translatable("calladex.debug.title"));
    }

    @Override
    protected void init() {
        // init runs again on every mode switch through rebuildWidgets, so stale buttons must be
        // dropped first.
        themes.clear();
        // On a 400-wide screen the panel is 310 wide and left is 45, which gives half = 152 and
        // quarter = (310 - 18) / 4 = 73.
        int width = Math.min(310, this.width - 16), left = (this.width - width) / 2, gap = 6;
        int half = (width - gap) / 2;
        int quarter = (width - gap * 3) / 4;
        top = (height - 236) / 2 + 44;
        Button animations = addRenderableWidget(Button.builder(
                        Component.translatable("calladex.debug.animations"), b -> {
                            simple = false;
                            // rebuildWidgets re-runs init, which swaps the button grid for the
                            // other mode.
                            rebuildWidgets();
                        })
                .bounds(left, top - 26, half, 20)
                .build());
        // Only the button for the mode not shown is clickable.
        animations.active = simple;
        Button simpleMode = addRenderableWidget(Button.builder(
                        Component.translatable("calladex.debug.simple"), b -> {
                            simple = true;
                            rebuildWidgets();
                        })
                .bounds(left + half + gap, top - 26, half, 20)
                .build());
        simpleMode.active = !simple;

        if (simple) {
            for (SimpleParticleCatalog.Variant variant : SimpleParticleCatalog.Variant.values()) {
                int slot = variant.ordinal();
                // Three columns with two gaps: at width 310 a cell is 99 wide, so slot 4 sits in
                // column 1, row 1, at left + 105 and top + 22.
                int cellWidth = (width - gap * 2) / 3;
                themes.add(addRenderableWidget(Button.builder(Component.literal(variant.title), b -> {
                                    selectedSimple = variant;
                                    refresh();
                                })
                        .bounds(left + slot % 3 * (cellWidth + gap), top + slot / 3 * 22, cellWidth, 20)
                        .tooltip(Tooltip.create(Component.literal(variant.description)))
                        .build()));
            }
        } else for (ShowcaseCatalog.Variant variant : ShowcaseCatalog.Variant.values()) {
            int slot = variant.ordinal();
            Button button = Button.builder(Component.literal(variant.title), b -> {
                        selected = variant;
                        refresh();
                    })
                    .bounds(left + slot % 2 * (half + gap), top + slot / 2 * 22, half, 20)
                    .tooltip(Tooltip.create(Component.literal(variant.description)))
                    .build();
            themes.add(addRenderableWidget(button));
        }

        // Sliders sit far enough below the grid to leave room for the rows and for the simple-mode
        // hint drawn at top + 86.
        int slider = top + 134;
        addRenderableWidget(new AppearanceSlider(
                left, slider, half, "blur", ShowcaseAppearance.MIN_BLUR, ShowcaseAppearance.MAX_BLUR,
                appearance.blur(),
                value -> appearance = new ShowcaseAppearance((float) value, appearance.pixelization())));
        addRenderableWidget(new AppearanceSlider(
                left + half + gap, slider, half, "pixel", ParticleAppearance.MIN_PIXELIZATION,
                ParticleAppearance.MAX_PIXELIZATION,
                appearance.pixelization(),
                value -> appearance = new ShowcaseAppearance(appearance.blur(), (float) value)));
        int actions = slider + 26;
        addRenderableWidget(Button.builder(Component.translatable("calladex.debug.play"),
                b -> play(false)).bounds(left, actions, quarter, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("calladex.debug.all"),
                b -> play(true)).bounds(left + quarter + gap, actions, quarter, 20).build());
        // Kept in a field so refresh can enable it only while something is playing.
        stop = addRenderableWidget(Button.builder(Component.translatable("calladex.debug.stop"),
                b -> {
                    ShowcaseDebug.stop();
                    refresh();
                }).bounds(left + quarter * 2 + gap * 2, actions, quarter, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(left + quarter * 3 + gap * 3, actions, quarter, 20)
                .build());
        // Must come after stop is assigned, since refresh reads it.
        refresh();
    }

    private void refresh() {
        // Picks the ordinal from whichever catalog the current mode shows.
        int active = simple ? selectedSimple.ordinal() : selected.ordinal();
        for (int index = 0; index < themes.size(); index++) {
            themes.get(index).active = index != active;
        }
        stop.active = ShowcaseDebug.isPlaying();
        // Any change of selection or of playback state clears the last error message.
        error = null;
    }

    private void play(boolean all) {
        // A null result means playback started, and then the menu closes; otherwise the message
        // stays up and render draws it in red.
        error = simple
                ? ShowcaseDebug.playSimpleStyled(selectedSimple, appearance, all)
                : ShowcaseDebug.playStyled(selected, appearance, all);
        if (error == null) onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);
        graphics.drawCenteredString(font, title, width / 2, top - 42, 0xFFFFFF);
        if (simple) graphics.drawCenteredString(font,
                Component.translatable("calladex.debug.simple.rows"), width / 2,
                top + 86, 0xCCCCCC);
        // Drawn below the action row, which sits at top + 160.
        if (error != null) graphics.drawCenteredString(font, error, width / 2, top + 184, 0xFF8888);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The same key binding that opens the menu also closes it.
        if (ShowcaseDebug.OPEN_MENU.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Inner class, so it can clear the enclosing screen's error whenever its value changes.
     */
    private final class AppearanceSlider extends AbstractSliderButton {
        private final String key;
        private final float min;
        private final float max;
        private final DoubleConsumer changed;

        AppearanceSlider(int x, int y, int w, String key, float min, float max,
                         float initial, DoubleConsumer changed) {
            // The slider stores a 0 to 1 fraction, so the starting value is scaled into that
            // range.
            super(x, y, w, 20, Component.empty(), (initial - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.changed = changed;
            setTooltip(Tooltip.create(Component.translatable(
                    "calladex.debug." + key + ".help", min, max)));
            updateMessage();
        }

        private float current() {
            // Maps the fraction back to the real range, rounds to two decimals and clamps. For min
            // 0, max 2 and value 0.3337, raw is 0.6674 and the result is 0.67.
            double raw = min + (max - min) * value;
            return Math.clamp(Math.round(raw * 100.0) / 100.0F, min, max);
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("calladex.debug." + key,
                    String.format(Locale.ROOT, "%.2f", current())));
        }

        @Override
        protected void applyValue() {
            changed.accept(current());
            // A new appearance makes the previous play error stale.
            error = null;
        }
    }
}

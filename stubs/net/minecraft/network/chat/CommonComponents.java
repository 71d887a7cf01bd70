// Stand-in for the game (Minecraft 1.21.1): texts shared by many screens.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {}
}

// Stand-in for the game (Minecraft 1.21.1): a few block kinds to place in levels.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
    public static final Block GLASS = new Block("glass");

    private Blocks() {}
}

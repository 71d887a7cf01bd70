// Stand-in for the game (Minecraft 1.21.1): a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        this.name = name;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }
    /**
     * Prints the bare name, not the game's registry id.
     */
    @Override public String toString() { return "Block{" + name + "}"; }
}

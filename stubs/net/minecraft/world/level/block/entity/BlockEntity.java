// Stand-in for the game (Minecraft 1.21.1): data attached to a block position of a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class BlockEntity {
    private final BlockPos pos;
    Level level;
    private boolean removed;

    protected BlockEntity(BlockPos pos) {
        this.pos = pos.immutable();
    }

    public BlockPos getBlockPos() { return pos; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }
}

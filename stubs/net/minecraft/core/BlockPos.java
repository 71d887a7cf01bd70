// Stand-in for the game (Minecraft 1.21.1): a block position.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** This class has no mutable subclass here, so every BlockPos already is immutable. */
    public BlockPos immutable() { return this; }
}

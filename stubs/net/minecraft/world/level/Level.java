// Stand-in for the game (Minecraft 1.21.1): a dimension's blocks, block entities, entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    /** Chunks within this many chunks of a player are loaded. */
    public static final int VIEW_DISTANCE = 10;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Placing a block drops the block entity that stood there. */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos.immutable(), state);
        BlockEntity old = blockEntities.remove(pos);
        if (old != null) old.setRemoved();
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
    }

    /**
     * The game asks its chunk source whether the chunk is loaded; this stub counts a chunk as
     * loaded when a player of this level is at most VIEW_DISTANCE chunks from it on both X and Z.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return players().stream().anyMatch(p -> Math.max(Math.abs((pos.getX() >> 4) - ((int) Math.floor(p.getX()) >> 4)),
                Math.abs((pos.getZ() >> 4) - ((int) Math.floor(p.getZ()) >> 4))) <= VIEW_DISTANCE);
    }

    public List<? extends Entity> players() {
        return entities.stream().filter(Entity::isPlayer).toList();
    }

    public List<Entity> entities() { return entities; }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** One game tick: time advances and every entity ticks; removed ones leave the level. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }
}

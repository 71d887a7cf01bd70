// Stand-in for the game (Minecraft 1.21.1): which players track which entities.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The level's players within view distance (in chunks) of the entity, the entity itself left out. */
    public List<ServerPlayer> getPlayersWatching(Entity entity) {
        int chunkX = (int) Math.floor(entity.getX()) >> 4, chunkZ = (int) Math.floor(entity.getZ()) >> 4;
        return level.getPlayers(p -> p != entity && Math.max(Math.abs(((int) Math.floor(p.getX()) >> 4) - chunkX),
                Math.abs(((int) Math.floor(p.getZ()) >> 4) - chunkZ)) <= Level.VIEW_DISTANCE);
    }
}

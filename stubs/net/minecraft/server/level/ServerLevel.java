// Stand-in for the game (Minecraft 1.21.1): a level as the server holds it.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    /**
     * The list is unmodifiable here, while the game returns a new mutable list.
     */
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        return entities().stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e)
                .filter(filter).toList();
    }
}

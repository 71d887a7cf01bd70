// Stand-in for the game (Minecraft 1.21.1): the integrated server, running its ticks and tasks on its own thread.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "Server thread");
        t.setDaemon(true);
        thread = t;
        return t;
    });

    public MinecraftServer() {
        // The stub creates only the overworld and the nether, while a default game world also has
        // the End.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
    }

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public boolean isSameThread() { return Thread.currentThread() == thread; }

    /** Runs the task on the server thread. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) { return CompletableFuture.supplyAsync(task, executor); }
    public CompletableFuture<Void> submit(Runnable task) { return CompletableFuture.runAsync(task, executor); }

    /** One server tick: every level advances. */
    public void tickServer() {
        if (!isSameThread()) throw new IllegalStateException("Server ticks run on the server thread");
        levels.values().forEach(Level::tick);
    }
}

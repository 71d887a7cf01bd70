// Stand-in for the game (Minecraft 1.21.1): a player as the server holds it, with its connection.
package net.minecraft.server.level;

import java.util.Set;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    public ServerGamePacketListenerImpl connection;

    /** The channels are the payload types this player's client registered; a null client only receives. */
    public ServerPlayer(ServerLevel level, Set<ResourceLocation> channels, Executor client) {
        super(level);
        this.connection = new ServerGamePacketListenerImpl(this, channels, client);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public boolean isPlayer() { return true; }
    @Override public float getEyeHeight() { return 1.62F; }
}

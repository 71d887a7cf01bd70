// Stand-in for the game (Minecraft 1.21.1): how far the frame is between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

// Stand-in for the game (Minecraft 1.21.1): the player this client controls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override public boolean isPlayer() { return true; }
    @Override public float getEyeHeight() { return 1.62F; }
}

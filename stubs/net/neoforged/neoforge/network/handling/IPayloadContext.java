// Stand-in for NeoForge 21.1: where a payload was received.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.Entity;

public interface IPayloadContext {
    /** The player on the receiving side. */
    Entity player();
}

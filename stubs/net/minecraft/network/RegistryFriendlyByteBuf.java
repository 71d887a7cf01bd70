// Stand-in for the game (Minecraft 1.21.1): the buffer play payloads are encoded into.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}

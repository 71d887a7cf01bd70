// Stand-in for the game (Minecraft 1.21.1): who runs a command and where.
package net.minecraft.commands;

import net.minecraft.world.entity.Entity;

public record CommandSourceStack(Entity getEntity) {}

package dev.calladex;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.Main;
import net.minecraft.world.level.Level;

/** Boots the stand-in game once, as its start does, and gives tests a fresh level to play in. */
public final class Host {
    public static Main game() {
        try {
            return Main.boot();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Default settings, no menu, and a newly joined overworld, so no state of an earlier test is left. */
    public static Main fresh() {
        Main game = game();
        Minecraft minecraft = game.minecraft;
        minecraft.setScreen(null);
        minecraft.options.particles().set(ParticleStatus.ALL);
        minecraft.options.graphicsMode().set(GraphicsStatus.FANCY);
        game.joinLevel(Level.OVERWORLD);
        game.tick();
        return game;
    }

    private Host() {}
}

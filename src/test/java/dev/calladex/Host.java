package dev.calladex;

import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.api.client.SoftOrbParticle;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.function.Executable;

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

    /** The call throws an IllegalArgumentException, or the given type, with this message. */
    public static void fails(String message, Executable call) {
        fails(IllegalArgumentException.class, message, call);
    }

    public static void fails(Class<? extends Throwable> type, String message, Executable call) {
        assertEquals(message, assertThrows(type, call).getMessage());
    }

    /** Live particles in the particle engine, in its order. */
    public static List<Particle> live() {
        List<Particle> out = new ArrayList<>();
        Minecraft.getInstance().particleEngine.iterateParticles(out::add);
        return out;
    }

    /** The live soft orbs among them. */
    public static List<SoftOrbParticle> orbs() {
        List<SoftOrbParticle> out = new ArrayList<>();
        for (Particle p : live()) if (p instanceof SoftOrbParticle o) out.add(o);
        return out;
    }

    /** A particle's own field, read as the game keeps it. */
    public static Object f(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    public static Vec3 pos(Object p) { return new Vec3((double) f(p, "x"), (double) f(p, "y"), (double) f(p, "z")); }

    private Host() {}
}

// Stand-in for the game (Minecraft 1.21.1): the client settings and the registered key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FANCY);
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<GraphicsStatus> graphicsMode() { return graphicsMode; }
}

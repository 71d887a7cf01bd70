// Stand-in for FML (NeoForge 21.1): the side this game was started as; set by the loader.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist;

    private FMLEnvironment() {}
}

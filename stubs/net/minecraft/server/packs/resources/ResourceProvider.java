// Stand-in for the game (Minecraft 1.21.1): reads resources; the game's packs are the classpath's assets/ here.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    InputStream open(ResourceLocation location) throws IOException;

    /** Resource "ns:path" is "assets/ns/path" on the classpath. */
    ResourceProvider CLASSPATH = location -> {
        InputStream in = ResourceProvider.class.getClassLoader()
                .getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };
}

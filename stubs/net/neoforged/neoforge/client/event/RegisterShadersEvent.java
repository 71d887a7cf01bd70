// Stand-in for NeoForge 21.1: fired on the mod bus on resource load; each shader is handed to its callback afterwards.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resources;
    private final List<Runnable> loaded = new ArrayList<>();

    public RegisterShadersEvent(ResourceProvider resources) {
        this.resources = resources;
    }

    public ResourceProvider getResourceProvider() { return resources; }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        loaded.add(() -> onLoaded.accept(shader));
    }

    /** Called by the game once every listener has run. */
    public void finish() { loaded.forEach(Runnable::run); }
}

/*
 * Registers the client-only command particlefx, which asks ShowcaseDebug to open the showcase.
 */
package dev.calladex.examples;

import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class ExampleCommands {
    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("particlefx").executes(context -> {
            ShowcaseDebug.requestOpen();
            // Returning 1 reports the command as successful to the dispatcher.
            return 1;
        }));
    }

    private ExampleCommands() {}
}

/*
 * Mod entry point: the constructor registers the particle types on the mod event bus and adds the
 * networking registration listener.
 */
package dev.calladex;

import dev.calladex.api.ParticleTypes;
import dev.calladex.internal.network.ParticleNetworking;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(CallaDex.ID)
public final class CallaDex {
	public static final String ID = "calladex";

	public CallaDex(IEventBus bus) {
		ParticleTypes.register(bus);
		bus.addListener(ParticleNetworking::register);
	}
}

/*
 * Declares three simple particle types in one deferred register under the mod's namespace, and
 * attaches that register to a mod event bus.
 */
package dev.calladex.api;

import dev.calladex.CallaDex;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ParticleTypes {
	private static final DeferredRegister<ParticleType<?>> TYPES =
			DeferredRegister.create(Registries.PARTICLE_TYPE, CallaDex.ID);

	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOFT_ORB = type("soft_orb");
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AIR_SPARK = type("air_spark");
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> QUALITY_MOTE = type("quality_mote");

	private static DeferredHolder<ParticleType<?>, SimpleParticleType> type(String name) {
		// The false flag leaves each type subject to the client's normal particle limits.
		return TYPES.register(name, () -> new SimpleParticleType(false));
	}

	/**
	 * Called from the mod constructor so the register joins the bus before registry events fire;
	 * until then the holders above cannot be resolved.
	 */
	public static void register(IEventBus bus) {
		TYPES.register(bus);
	}

	private ParticleTypes() {}
}

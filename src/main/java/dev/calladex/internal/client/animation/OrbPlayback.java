/*
 * Runs every orb scene on the client. play() checks and registers a scene, then immediately
 * schedules what is due for its current age. tick() runs once per new game tick: it drops expired
 * scenes with their particles, then schedules layers, sounds, burst counting and trails for the
 * rest. The scenes map and the active list, which pairs each particle with its scene id, are
 * shared by all paths. Every public entry starts with syncLevel(), which wipes both and resets the
 * stats when the level changes. Per-scene BitSets make each layer and sound fire at most once.
 */
package dev.calladex.internal.client.animation;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.animation.OrbMotion;
import dev.calladex.api.animation.OrbTimeline;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.client.OrbAnimationEngine;
import dev.calladex.api.client.PlaybackPolicy;
import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.api.style.ParticleAppearance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class OrbPlayback {
	/**
	 * Ties a particle to its scene so that stop or expiry can remove it.
	 */
	private record Active(UUID scene, Particle particle) {
	}
	private final Map<UUID, OrbScene> scenes = new LinkedHashMap<>();
	private final ArrayList<Active> active = new ArrayList<>();
	private Object lastLevel;
	/**
	 * Long.MIN_VALUE makes the first tick after a reset always run.
	 */
	private long lastTick = Long.MIN_VALUE;
	private int peak;
	private int bursts;
	private double maxAcceleration;
	private double maxSpeed;
	/**
	 * Order: live scenes, tracked particles, peak particles, scenes that reached their burst. The
	 * last two are reset only on a level change.
	 */
	public int[] stats() {
		return new int[] {scenes.size(), active.size(), peak, bursts };
	}
	public double[] motionStats() {
		return new double[] {maxAcceleration, maxSpeed};
	}
	boolean contains(UUID id) {
		return scenes.containsKey(id);
	}
	void recordMotion(OrbMotion motion) {
		maxAcceleration = Math.max(maxAcceleration, motion.maxAcceleration());
		maxSpeed = Math.max(maxSpeed, motion.maxSpeed());
	}
	public boolean play(OrbEffect effect, UUID id, Vec3 start, Vec3 focus, double strength, long startTick, PlaybackPolicy policy) {
		syncLevel();
		Objects.requireNonNull(effect, "effect");
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(policy, "policy");
		// Bad arguments throw, while the runtime refusals below return false.
		if (!Double.isFinite(strength) || strength <= 0.0 || strength > 3.5 || startTick < 0L || start == null || focus == null || !Double.isFinite(start.x + start.y + start.z + focus.x + focus.y + focus.z)) {
			throw new IllegalArgumentException("Invalid orb scene");
		}
		Minecraft mc = Minecraft.getInstance();
		// Refused when the focus is more than 32 blocks from the player, the start is over 2 ticks
		// ahead, the scene has already run its duration, the id is already playing, or MAX_SCENES
		// is reached.
		if (mc.level == null || mc.player == null || SoftOrbParticle.sprites() == null || disabled() || !policy.enabled() || focus.distanceToSqr(mc.player.position()) > 1024.0 || startTick > mc.level.getGameTime() + 2L || mc.level.getGameTime() - startTick >= effect.timeline().duration() || scenes.containsKey(id) || scenes.size() >= OrbAnimationEngine.MAX_SCENES) {
			return false;
		}
		active.removeIf(p -> !p.particle.isAlive());
		// Decreased particle settings use every second orb and halve the trail frequency.
		int stride = mc.options.particles().get() == ParticleStatus.DECREASED ? 2 : 1;
		OrbScene scene = new OrbScene(effect, id, start, focus, strength, startTick, stride, policy);
		scenes.put(id, scene);
		// Passing the elapsed age lets a late scene skip layers and sounds whose window is over.
		schedule(scene, (int) Math.max(0L, mc.level.getGameTime() - startTick));
		return true;
	}
	public boolean stop(UUID id) {
		syncLevel();
		if (scenes.remove(id) == null) {
			return false;
		}
		removeParticles(id);
		active.removeIf(p -> !p.particle.isAlive());
		return true;
	}
	public void clear() {
		active.forEach(p -> p.particle.remove());
		active.clear();
		scenes.clear();
	}
	private boolean disabled() {
		return Minecraft.getInstance().options.particles().get() == ParticleStatus.MINIMAL;
	}
	private void syncLevel() {
		ClientLevel level = Minecraft.getInstance().level;
		if (lastLevel == level) {
			return;
		}
		clear();
		lastLevel = level;
		bursts = 0;
		peak = 0;
		maxSpeed = 0.0;
		maxAcceleration = 0.0;
		lastTick = Long.MIN_VALUE;
	}
	private void schedule(OrbScene scene, int age) {
		// Restores the owner captured when the scene was created, so later ticks spawn under it
		// too.
		try (var owner = ParticleAppearance.forOwner(scene.owner)) {
			spawnLayers(scene, age);
			playSounds(scene, age);
			if (!scene.burst && age >= scene.effect.timeline().phase("burst").start()) {
				scene.burst = true;
				bursts++;
			}
			peak = Math.max(peak, active.size());
		}
	}
	private void spawnLayers(OrbScene scene, int age) {
		int base = 0;
		for (int layerIndex = 0; layerIndex < scene.effect.layers().size(); layerIndex++) {
			OrbEffect.Layer layer = scene.effect.layers().get(layerIndex);
			int birth = scene.effect.timeline().phase(layer.phase()).start();
			// A layer is marked once its birth age is reached, even if its life is already over,
			// so it is never retried. With birth 10, life 20 and a first schedule at age 35,
			// nothing spawns.
			if (!scene.layers.get(layerIndex) && age >= birth) {
				scene.layers.set(layerIndex);
				if (age < birth + layer.life()) {
					// Global indices base+i stay distinct across layers. Spawning stops at
					// MAX_ACTIVE or when the policy refuses.
					for (int i = 0; i < layer.count() && admit(scene); i += scene.stride) {
						AnimatedOrb particle = new AnimatedOrb(Minecraft.getInstance().level, this, scene, layer, i, base + i, age);
						// Orbs whose motion is already over at this age are discarded.
						if (particle.motion.alive(age)) {
							Minecraft.getInstance().particleEngine.add(particle);
							active.add(new Active(scene.id, particle));
						}
					}
				}
			}
			base += layer.count();
		}
	}
	private boolean admit(OrbScene scene) {
		return active.size() < OrbAnimationEngine.MAX_ACTIVE && scene.policy.particle(scene.id);
	}
	private void playSounds(OrbScene scene, int age) {
		for (int i = 0; i < scene.effect.sounds().size(); i++) {
			OrbEffect.Sound cue = scene.effect.sounds().get(i);
			int when = scene.effect.timeline().phase(cue.phase()).start() + cue.offset();
			if (scene.sounds.get(i) || age < when) {
				continue;
			}
			scene.sounds.set(i);
			ResourceLocation id = ResourceLocation.tryParse(cue.id());
			// Cues more than 5 ticks late, or with unknown ids, are marked without playing.
			if (age - when <= 5 && id != null && BuiltInRegistries.SOUND_EVENT.containsKey(id)) {
				scene.policy.sound(scene.focus, BuiltInRegistries.SOUND_EVENT.get(id), cue.volume(), cue.pitch());
			}
		}
	}
	public void tick() {
		syncLevel();
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || disabled()) {
			clear();
			return;
		}
		active.removeIf(p -> !p.particle.isAlive());
		long tick = mc.level.getGameTime();
		// Several calls within one game tick do the work only once.
		if (tick == lastTick) {
			return;
		}
		lastTick = tick;
		scenes.entrySet().removeIf(entry -> {
			OrbScene scene = entry.getValue();
			long age = tick - scene.tick;
			// A scene expires when its policy is disabled, its age passes the duration, it starts
			// over 2 ticks ahead, or the player is over 32 blocks from its focus.
			boolean expired = !scene.policy.enabled() || age >= scene.effect.timeline().duration() || age < -2L || scene.focus.distanceToSqr(mc.player.position()) > 1024.0;
			if (expired) {
				removeParticles(entry.getKey());
			}
			return expired;
		});
		active.removeIf(p -> !p.particle.isAlive());
		for (OrbScene scene : scenes.values()) {
			int age = (int) Math.max(0L, tick - scene.tick);
			schedule(scene, age);
			emitTrail(scene, age);
		}
	}
	private void removeParticles(UUID scene) {
		for (Active particle : active) {
			if (particle.scene.equals(scene)) {
				particle.particle.remove();
			}
		}
	}
	private void emitTrail(OrbScene scene, int age) {
		try (var owner = ParticleAppearance.forOwner(scene.owner)) {
			OrbEffect.Trail trail = scene.effect.trail();
			OrbTimeline timeline = scene.effect.timeline();
			// Trails run from halfway through gather until burst starts, at ages that are
			// multiples of cadence times stride; cadence 2 with stride 2 emits at 0, 4, 8...
			if (trail == null || age < timeline.phase("gather").end() / 2 || age >= timeline.phase("burst").start() || age % (trail.cadence() * scene.stride) != 0) {
				return;
			}
			List<AnimatedOrb> sources = active.stream().filter(p -> p.scene.equals(scene.id) && p.particle instanceof AnimatedOrb orb && orb.motion.layer().role() == trail.source() && orb.isAlive()).map(p -> (AnimatedOrb) p.particle).toList();
			if (sources.isEmpty()) {
				return;
			}
			for (int i = 0; i < trail.count() && admit(scene); i++) {
				// Sources rotate with age, and successive tails step three sources apart.
				AnimatedOrb source = sources.get(Math.floorMod(age + i * 3, sources.size()));
				OrbVector velocity = source.motion.velocity().scale(0.18);
				// A tail inherits 18% of its source's velocity plus a slight upward lift.
				SoftOrbParticle tail = SoftOrbParticle.spawn(scene.world(source.motion.position(), age), new Vec3(velocity.x(), velocity.y() + 0.006, velocity.z()), trail.size(), trail.life(), trail.color());
				if (tail != null) {
					tail.style(trail.style()).curves(trail.curves());
					active.add(new Active(scene.id, tail));
				}
			}
			peak = Math.max(peak, active.size());
		}
	}
}

/*
 * Holds one scene's fixed parameters along with its progress: bits for layers spawned and sounds
 * handled, plus the burst flag, all updated by OrbPlayback. The owner is read from
 * ParticleAppearance once, when the scene is created.
 */
package dev.calladex.internal.client.animation;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.client.PlaybackPolicy;
import dev.calladex.api.style.ParticleAppearance;

import java.util.BitSet;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

final class OrbScene {
	final OrbEffect effect;
	final UUID id;
	final Vec3 start;
	final Vec3 focus;
	final double strength;
	final long tick;
	final int stride;
	final PlaybackPolicy policy;
	final UUID owner = ParticleAppearance.owner();
	final BitSet layers = new BitSet();
	final BitSet sounds = new BitSet();
	boolean burst;
	OrbScene(OrbEffect effect, UUID id, Vec3 start, Vec3 focus, double strength, long tick, int stride, PlaybackPolicy policy) {
		this.effect = effect;
		this.id = id;
		this.start = start;
		this.focus = focus;
		this.strength = strength;
		this.tick = tick;
		this.stride = stride;
		this.policy = policy;
	}
	Vec3 world(OrbVector point, double age) {
		// The anchor moves from start toward focus by the eased gather progress at this age, and
		// the orb's local offset is added to it.
		return start.lerp(focus, effect.timeline().eased("gather", age)).add(point.x(), point.y(), point.z());
	}
}

/*
 * A particle that follows an OrbMotion for one index of one effect layer inside a scene. Every
 * tick it derives the scene age from game time and advances the motion to that age. It then sets
 * its position, size, alpha and colour from that motion and reports the motion's extremes to its
 * OrbPlayback. It removes itself once the scene leaves the playback or the motion stops being
 * alive.
 */
package dev.calladex.internal.client.animation;

import dev.calladex.api.animation.OrbEffect;
import dev.calladex.api.animation.OrbMotion;
import dev.calladex.api.client.SoftOrbParticle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

final class AnimatedOrb extends SoftOrbParticle {
	final OrbMotion motion;
	private final OrbScene scene;
	private final OrbPlayback playback;
	AnimatedOrb(ClientLevel level, OrbPlayback playback, OrbScene scene, OrbEffect.Layer layer, int index, int globalIndex, int currentAge) {
		super(level, scene.start.x, scene.start.y, scene.start.z, 0.0, 0.0, 0.0, SoftOrbParticle.sprites());
		this.scene = scene;
		this.playback = playback;
		style(layer.style());
		curves(layer.curves());
		motion = new OrbMotion(scene.effect, layer, index, globalIndex, scene.id.hashCode(), scene.strength);
		lifetime = scene.effect.timeline().duration();
		// Catching up to the current age lets orbs spawned late start mid-animation. Copying the
		// position into xo, yo and zo stops the first frame from interpolating out of the scene
		// start.
		motion.advanceTo(currentAge);
		update(currentAge);
		xo = x;
		yo = y;
		zo = z;
	}
	private void update(int time) {
		Vec3 point = scene.world(motion.position(), time);
		setPos(point.x, point.y, point.z);
		OrbMotion.Appearance appearance = motion.appearance(time);
		quadSize = motion.layer().size() * appearance.scale();
		alpha = appearance.alpha();
		int rgb = motion.layer().color();
		int pearl = 0xFFF0DE;
		float mix = appearance.pearl();
		// Each channel is a linear blend of the layer colour and a fixed pearl colour. Mix 0 keeps
		// the layer colour and 1 gives pearl; a channel of 64 against 240 at mix 0.5 becomes
		// 152/255.
		setColor(((rgb >> 16 & 255) * (1.0F - mix) + (pearl >> 16 & 255) * mix) / 255.0F, ((rgb >> 8 & 255) * (1.0F - mix) + (pearl >> 8 & 255) * mix) / 255.0F, ((rgb & 255) * (1.0F - mix) + (pearl & 255) * mix) / 255.0F);
		playback.recordMotion(motion);
	}
	@Override
	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		age++;
		// Clamped to 0 while the scene's start tick is still in the future.
		int time = (int) Math.max(0L, level.getGameTime() - scene.tick);
		if (!playback.contains(scene.id) || !motion.alive(time)) {
			remove();
			return;
		}
		motion.advanceTo(time);
		update(time);
	}
	@Override
	protected float curveProgress(float partialTick) {
		int birth = scene.effect.timeline().phase(motion.layer().phase()).start();
		int duration = Math.max(1, Math.min(motion.layer().life(), scene.effect.timeline().duration() - birth));
		// Progress runs over the layer's life from its phase start, capped by the rest of the
		// timeline. With birth 10, life 20 and age 20, it is (20-10-1)/20 = 0.45.
		return Math.clamp((level.getGameTime() - scene.tick - birth - 1L + partialTick) / duration, 0.0F, 1.0F);
	}
}

/*
 * Exercises the maths behind orb scenes without drawing anything: easing curves and timeline
 * phases, the vector type, a body with drag and a speed cap, the ring-buffer trail, mist cloud and
 * flame cone shapes, effect validation, and orb motion worked out by hand. Most tests check
 * computed values and also the exact refusal message for bad input, through Host.fails. The static
 * helpers build vectors on the x axis, single ring layers and effects whose phases each last 5
 * linear ticks.
 */
package dev.calladex.api.animation;

import static dev.calladex.Host.fails;
import static org.junit.jupiter.api.Assertions.*;

import dev.calladex.api.animation.OrbEffect.Role;
import dev.calladex.api.animation.OrbTimeline.Ease;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class AnimationMathsTest {
	/**
	 * Keeps y and z at 0, so trail and physics results can be read from one coordinate.
	 */
	static OrbVector x(double x) {
		return new OrbVector(x, 0, 0);
	}

	static OrbEffect.Layer ring(String phase) {
		return OrbEffect.Layer.of(Role.RING, 4).at(phase).build();
	}

	/**
	 * Phases are added in the order given, each 5 ticks long, and the effect gets one ring layer
	 * at gather, so the tests vary only the phase list.
	 */
	static OrbEffect.Builder effect(String... phases) {
		OrbTimeline.Builder timeline = OrbTimeline.builder();
		for (String phase : phases) timeline.phase(phase, 5, Ease.LINEAR);
		return OrbEffect.builder(timeline.build()).layer(ring("gather"));
	}

	@Test
	void modRunsOrbitEffectForAFewTicks() {
		OrbEffect effect = OrbEffects.orbit(0x33CCFF);
		assertEquals(21, effect.initialParticles(1));
		// Position is read before each advance, so every trail update gets the segment the orb
		// just moved along; after 10 updates the default trail holds 8 samples and its newest one
		// equals the current position.
		OrbMotion motion = new OrbMotion(effect, effect.layers().get(1), 0, 1, 7, 1);
		OrbTrail trail = new OrbTrail();
		for (int tick = 1; tick <= 10; tick++) {
			OrbVector before = motion.position();
			motion.advanceTo(tick);
			trail.update(tick, before, motion.position());
		}
		assertEquals(10, motion.simulated());
		assertTrue(motion.alive(10) && motion.maxAcceleration() <= 0.8 && motion.maxSpeed() <= 1.2);
		assertEquals(8, trail.size());
		assertEquals(motion.position(), trail.sample(1, 0));
	}

	@Test
	void easingEndPointsAndTimelineRules() {
		// Expected values at 0.5 in the enum's declaration order; every curve must also map inputs
		// below 0 to 0 and above 1 to 1.
		double[] half = {0.5, 0.5, 0.125, 0.875, 0.5};
		for (Ease ease : Ease.values()) {
			assertEquals(0, ease.apply(0), 1e-12);
			assertEquals(half[ease.ordinal()], ease.apply(0.5), 1e-12, ease.name());
			assertEquals(1, ease.apply(1), 1e-12);
			assertEquals(0, ease.apply(-2), 1e-12);
			assertEquals(1, ease.apply(3), 1e-12);
		}
		OrbTimeline timeline = OrbTimeline.standard();
		// Flight progress is 0 before the phase, 1 after it, and a fraction in between, a quarter
		// at tick 45.
		assertEquals(0, timeline.progress("flight", 10));
		assertEquals(0.25, timeline.progress("flight", 45));
		assertEquals(1, timeline.progress("flight", 99));
		fails("Unknown phase: spin", () -> timeline.phase("spin"));
		fails("Empty animation", () -> OrbTimeline.builder().build());
		OrbTimeline.Builder builder = OrbTimeline.builder().phase("a", 1_000, Ease.LINEAR);
		// A blank name, a zero length, a repeated name, a length of 201 and an overflowing length
		// all give the same message.
		fails("Invalid animation phase", () -> builder.phase(" ", 5, Ease.LINEAR));
		fails("Invalid animation phase", () -> builder.phase("b", 0, Ease.LINEAR));
		fails("Invalid animation phase", () -> builder.phase("a", 5, Ease.LINEAR));
		fails("Invalid animation phase", () -> builder.phase("b", 201, Ease.LINEAR));
		fails("Invalid animation phase", () -> builder.phase("b", Integer.MAX_VALUE, Ease.LINEAR));
	}

	@Test
	void vectorRejectsNonFiniteAndNormalizesSafely() {
		fails("Nonfinite orb vector", () -> new OrbVector(0, Double.NaN, 0));
		// Scaling 1e308 by 10 overflows to infinity and is refused like a NaN, so no OrbVector
		// holds a nonfinite part.
		fails("Nonfinite orb vector", () -> x(1e308).scale(10));
		// A length of 1e-10 normalizes to the shared ZERO instead of dividing by a tiny length;
		// limited returns the same instance when it is already within the cap and rescales
		// otherwise, 5 down to 2.
		assertSame(OrbVector.ZERO, x(1e-10).normalized());
		assertEquals(x(-1), x(-2).normalized());
		OrbVector small = x(1);
		assertSame(small, small.limited(2));
		assertEquals(x(2), x(5).limited(2));
		assertEquals(1, new OrbVector(0, 1, 0).rotateX(Math.PI / 2).z(), 1e-12);
		// sphere(i, n) gives point i a height; point 0 of 128 sits at 1 - 1/128, and all 128
		// heights differ.
		assertEquals(1 - 1.0 / 128, OrbVector.sphere(0, 128).y(), 1e-12);
		Set<Double> bands = new HashSet<>();
		for (int i = 0; i < 128; i++) bands.add(OrbVector.sphere(i, 128).y());
		assertEquals(128, bands.size());
	}

	@Test
	void physicsDragSpeedCapAndSpring() {
		OrbPhysics.Body body = new OrbPhysics.Body(OrbVector.ZERO);
		// After an impulse of 1 and one advance, velocity decays to exp(-0.05), about 0.951, and
		// the position ends at 0.5 times that same factor.
		body.impulse(x(1));
		body.advance(OrbVector.ZERO, 0.1, 0.5, 10);
		assertEquals(0.951, body.velocity().x(), 1e-3);
		assertEquals(0.5 * Math.exp(-0.05), body.position().x(), 1e-12);
		OrbPhysics.Body fast = new OrbPhysics.Body(OrbVector.ZERO);
		// An impulse of 10 with 2 as the last argument leaves velocity and position both at
		// exactly 2 on x.
		fast.impulse(x(10));
		fast.advance(OrbVector.ZERO, 0.1, 1, 2);
		assertEquals(x(2), fast.velocity());
		assertEquals(x(2), fast.position());
		assertEquals(new OrbVector(-5, 4, 0), fast.spring(new OrbVector(1, 2, 0), OrbVector.ZERO, 2, 1.5));
		// A zero step is refused.
		fails("Invalid physics step", () -> body.advance(OrbVector.ZERO, 0, 1.5, 1));
	}

	@Test
	void trailResetsOnJumpsAndWrapsItsRing() {
		fails("Trail capacity must be 3 to 64", () -> new OrbTrail(2));
		OrbTrail trail = new OrbTrail();
		for (int tick = 0; tick < 7; tick++) trail.update(tick, x(tick), x(tick + 1));
		assertEquals(4.5, trail.sample(0.5F, 2).x(), 1e-12);
		// Reusing tick 6 with far-off points leaves the ring as it was: after tick 7 it still
		// holds 8 samples running from 1 to 8.
		trail.update(6, x(50), x(60));
		trail.update(7, x(7), x(8));
		assertEquals(8, trail.size());
		assertEquals(1, trail.sample(0, 99).x(), 1e-12);
		assertEquals(8, trail.sample(1, 0).x(), 1e-12);
		// A jump from 8 to 20 in one tick resets the trail to two samples, both at the new end, so
		// it reports no motion.
		trail.update(8, x(8), x(20));
		assertEquals(2, trail.size());
		assertEquals(x(20), trail.sample(0, 0));
		assertEquals(x(20), trail.sample(1, 0));
		assertFalse(trail.hasMotion());
		// After a reset the next update starts from its own first point, 40, not from the old 20.
		trail.update(9, x(40), x(41));
		assertEquals(x(40), trail.sample(0, 0));
		// Skipping tick 10 also resets the trail to two samples.
		trail.update(11, x(41), x(42));
		assertEquals(2, trail.size());
		fails("Nonfinite trail position", () -> trail.update(12, 0, 0, 0, Double.NaN, 0, 0));
		OrbTrail small = new OrbTrail(3);
		// A three-slot ring wraps after five updates: one sample back reads 2, and the newest at
		// half a tick lies midway between 3 and 4.
		for (int tick = 0; tick < 5; tick++) small.update(tick, x(tick - 1), x(tick));
		assertEquals(2, small.sample(0, 1).x(), 1e-12);
		assertEquals(3.5, small.sample(0.5F, 0).x(), 1e-12);
	}

	@Test
	void mistCloudPhaseWrapsBandsAndFades() {
		fails("Cloud needs 1 to 32 puffs and a radius from 0 to 4 blocks", () -> new MistCloud(33, 1));
		fails("Invalid cloud sample", () -> MistCloud.DEFAULT.offset(12, 0));
		fails("Cloud stretch factors must be 0 to 4", () -> MistCloud.Motion.DEFAULT.withStretch(1, 5, 1));
		fails("Cloud spread must be 0 to .25 and rise -.25 to .25 blocks/tick", () -> MistCloud.Motion.DEFAULT.withRise(-0.3));
		MistCloud cloud = new MistCloud(4, 2);
		// Phase wraps every 1, so 1.25 and 0.25 give the same offset; the four puffs sit in height
		// bands 1 - (2i + 1)/4, from 0.75 down to -0.75.
		assertEquals(0, cloud.offset(1, 1.25).subtract(cloud.offset(1, 0.25)).length(), 1e-9);
		double[] bands = {0.75, 0.25, -0.25, -0.75};
		for (int i = 0; i < 4; i++) assertEquals(bands[i], cloud.offset(i, 0.1).normalized().y(), 1e-9);
		assertEquals(1, cloud.offset(0, 0.125 - 0.7548776662466927 + 1).length(), 1e-9);
		assertEquals(1, MistCloud.opacity(0.12), 1e-6);
		assertEquals(0, MistCloud.opacity(-5));
		assertEquals(1.75F, MistCloud.scale(3), 1e-6);
	}

	static double angle(OrbVector v) {
		// Folds atan2 into 0 to τ so lane angles compare without a jump at -π.
		double a = Math.atan2(v.y(), v.x());
		return a < 0 ? a + Math.TAU : a;
	}

	@Test
	void flameConeLanesClampsAndCaps() {
		// A negative second argument gives the shared ZERO, 7 reads the same as 1, and lane 7
		// repeats lane 0 while lane 1 is τ/7 further round.
		assertSame(OrbVector.ZERO, FlameCone.point(2, -1, 5, 4, 0.3));
		assertEquals(FlameCone.point(3, 1, 5, 4, 0.3), FlameCone.point(3, 7, 5, 4, 0.3));
		double base = angle(FlameCone.point(0, 1e-4, 5, 4, 0.3));
		assertEquals(base, angle(FlameCone.point(7, 1e-4, 5, 4, 0.3)), 1e-5);
		assertEquals(base + Math.TAU / 7, angle(FlameCone.point(1, 1e-4, 5, 4, 0.3)), 1e-5);
		for (int lane = 0; lane < FlameCone.DIRECTIONS; lane++) {
			// With 1 as second argument every lane's tip reaches the fourth argument on z and
			// stays within 2.35 of the axis.
			OrbVector tip = FlameCone.point(lane, 1, 3, 100, 1.1);
			assertTrue(tip.z() == 100 && Math.hypot(tip.x(), tip.y()) <= 2.35 + 1e-12);
		}
		assertEquals(1.3, FlameCone.speed(Math.PI / 2 / 1.37, 2), 1e-12);
		assertEquals(0, FlameCone.opacity(1.5));
	}

	@Test
	void effectRefusesBadPhaseOrderSoundsAndDensity() {
		String order = "Orb phases must progress from gather to burst";
		// Flight placed before orbit, or any phase before gather, breaks the required order.
		fails(order, () -> effect("gather", "flight", "orbit", "collapse", "burst").build());
		fails(order, () -> effect("warmup", "gather", "orbit", "flight", "collapse", "burst").build());
		fails("Unknown phase: flight", () -> effect("gather", "orbit").build());
		// The five lengths total 24 ticks and burst runs the last 4 from tick 20, so offset 3
		// lands on tick 23 and offset 4 on tick 24, past the end.
		OrbEffect.Builder ticks24 = OrbEffect.builder(OrbTimeline.standard(5, 5, 5, 5, 4)).layer(ring("gather"));
		ticks24.sound(new OrbEffect.Sound("burst", 3, "boom", 1, 1)).build();
		fails("Sound outside timeline", () -> ticks24.sound(new OrbEffect.Sound("burst", 4, "boom", 1, 1)).build());
		// An effect with no layers is refused, as is a layer of 129 orbs.
		fails("Invalid layer count", () -> OrbEffect.builder().build());
		fails("Unknown phase: later", () -> OrbEffect.builder().layer(ring("later")).build());
		fails("Invalid orb layer", () -> OrbEffect.Layer.of(Role.RING, 129).build());
		OrbEffect mixed = OrbEffect.builder().layer(OrbEffect.Layer.of(Role.RING, 16).build()).layer(ring("orbit")).build();
		// Density 3 gives 6 initial particles here, burst at density 1 gives 52, and density 0 is
		// refused.
		assertEquals(6, mixed.initialParticles(3));
		assertEquals(52, OrbEffects.burst(0).initialParticles(1));
		fails("Invalid density", () -> mixed.initialParticles(0));
	}

	@Test
	void ringMotionWorkedOutByHand() {
		// One ring orb born at orbit start (tick 10): gather is done, so its radius is the full 2, and no tilt,
		// spin or flight leaves it on x turned about y by b = 0.2 sin(0.035 tick).
		OrbEffect.Layer ring = OrbEffect.Layer.of(Role.RING, 1).at("orbit").radius(2).tilt(0).spin(0, 0).spring(1, 0).build();
		OrbMotion motion = new OrbMotion(OrbEffect.builder(OrbTimeline.standard(10, 10, 10, 10, 10)).layer(ring).build(), ring, 0, 0, 0, 1);
		double b = 0.2 * Math.sin(0.35);
		assertEquals(0, motion.position().subtract(new OrbVector(2 * Math.cos(b), 0, -2 * Math.sin(b))).length(), 1e-12);
		// Spring 1 without damping, two half steps toward T: v = 3/8 (T(10.5) - T(10)) + 1/2 (T(11) - T(10)).
		motion.advanceTo(11);
		assertEquals(0, motion.velocity().subtract(new OrbVector(-0.00064135, 0, -0.00896720)).length(), 1e-8);
		assertEquals(0, motion.position().subtract(new OrbVector(1.99486305, 0, -0.14316976)).length(), 1e-8);
	}

	@Test
	void motionStrengthVariationCenterAndLifetime() {
		OrbEffect effect = OrbEffects.orbit(0);
		OrbEffect.Layer core = effect.layers().get(0);
		// A third argument of 1 is refused for the core layer, as is a strength of 3.6.
		fails("Invalid animation body", () -> new OrbMotion(effect, core, 1, 0, 0, 1));
		fails("Invalid animation body", () -> new OrbMotion(effect, core, 0, 0, 0, 3.6));
		float unit = new OrbMotion(effect, core, 0, 0, 0, 1).appearance(30).scale();
		// Strength 2.56 scales the orb to 1.6 times the unit size, and 3.5 gives no more.
		assertEquals(1.6 * unit, new OrbMotion(effect, core, 0, 0, 0, 2.56).appearance(30).scale(), 1e-5);
		assertEquals(1.6 * unit, new OrbMotion(effect, core, 0, 0, 0, 3.5).appearance(30).scale(), 1e-5);
		OrbEffect burst = OrbEffects.burst(0);
		OrbEffect.Layer spark = burst.layers().get(0);
		assertEquals(0.5 + 1.5 * 31 / 65_521.0, new OrbMotion(burst, spark, 0, 0, 1, 1).appearance(3).scale(), 1e-6);
		// The scene center sits at (0, 1.9, 0.9) at tick 50 and is the shared ZERO from tick 60.
		assertEquals(0, OrbMotion.center(effect.timeline(), 50).subtract(new OrbVector(0, 1.9, 0.9)).length(), 1e-12);
		assertSame(OrbVector.ZERO, OrbMotion.center(effect.timeline(), 60));
		// The core lives through tick 83; simulation stops at 100 ticks and advancing to an
		// earlier tick does not run it back.
		OrbMotion motion = new OrbMotion(effect, core, 0, 0, 0, 1);
		assertTrue(motion.alive(83));
		assertFalse(motion.alive(84));
		motion.advanceTo(1000);
		motion.advanceTo(5);
		assertEquals(100, motion.simulated());
		OrbMotion late = new OrbMotion(effect, ring("burst"), 0, 0, 0, 1);
		late.advanceTo(10);
		assertEquals(70, late.simulated());
	}
}

/*
 * Describes a particle effect as immutable data: a timeline, up to sixteen layers of orb
 * particles, an optional trail and sound cues tied to named phases. Each record validates its
 * fields in its compact constructor. The outer constructor checks that the five phases run in
 * order from gather to burst, looks up the phase of every layer and sound, and keeps each cue
 * inside the timeline's duration. LayerBuilder and Builder collect values without checking them,
 * so errors surface only when build runs those constructors. The with-methods rebuild every layer
 * through toBuilder and construct a new effect, so each variant is validated again.
 */
package dev.calladex.api.animation;

import dev.calladex.api.style.LifetimeCurves;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.ParticleAppearance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** An animated, procedurally distributed group of soft-orb layers on a timeline. */
public record OrbEffect(
		OrbTimeline timeline,
		List<Layer> layers,
		Trail trail,
		List<Sound> sounds
) {
	/**
	 * Fixed order in which the constructor looks up each phase name on the timeline and checks the
	 * intervals.
	 */
	private static final List<String> PHASES = List.of("gather", "orbit", "flight", "collapse", "burst");

	/**
	 * Role is stored on each layer and names the source of a trail; nothing in this file branches
	 * on it.
	 */
	public enum Role {
		CORE,
		HALO,
		RING,
		SATELLITE,
		CHARGE,
		SPARK,
		SHOCKWAVE
	}

	/**
	 * One group of particles with a role, spawned in a timeline phase, with
	 * spring, spin and burst motion parameters.
	 */
	public record Layer(
			String phase,
			Role role,
			int count,
			int color,
			float size,
			double radius,
			double tilt,
			double spin,
			double spinAcceleration,
			double stiffness,
			double damping,
			double drag,
			double outwardAcceleration,
			int life,
			OrbStyle style,
			LifetimeCurves curves
	) {
		/**
		 * Rejects missing fields, counts outside 1 to 128, non-positive size, negative radius or
		 * motion coefficients, and lifetimes outside 1 to 1200 ticks; tilt, spin and spin
		 * acceleration may be negative.
		 */
		public Layer {
			// Null curves fail with NullPointerException, whereas the other null fields below fail
			// with IllegalArgumentException.
			Objects.requireNonNull(curves, "curves");
			// The finite test sums the nine floating fields: one NaN or infinity among them makes
			// the sum non-finite, so a single check covers all. Color accepts any int and is not
			// checked.
			if (phase == null || role == null || style == null || count < 1 || count > 128
					|| size <= 0.0F || radius < 0.0 || stiffness < 0.0 || damping < 0.0
					|| drag < 0.0 || outwardAcceleration < 0.0 || life < 1 || life > 1200
					|| !Double.isFinite(size + radius + tilt + spin + spinAcceleration + stiffness
							+ damping + drag + outwardAcceleration)) {
				throw new IllegalArgumentException("Invalid orb layer");
			}
		}

		/**
		 * Shortcut that fills in LifetimeCurves.DEFAULT.
		 */
		public Layer(String phase, Role role, int count, int color, float size,
				double radius, double tilt, double spin, double spinAcceleration,
				double stiffness, double damping, double drag,
				double outwardAcceleration, int life, OrbStyle style) {
			this(
					phase, role, count, color, size, radius, tilt, spin, spinAcceleration,
					stiffness, damping, drag, outwardAcceleration, life, style,
					LifetimeCurves.DEFAULT
			);
		}

		/**
		 * Shortcut that adds OrbStyle.DEFAULT and, through the constructor above, the default
		 * curves.
		 */
		public Layer(String phase, Role role, int count, int color, float size, double radius,
				double tilt, double spin, double spinAcceleration, double stiffness,
				double damping, double drag, double outwardAcceleration, int life) {
			this(phase, role, count, color, size, radius, tilt, spin, spinAcceleration,
					stiffness, damping, drag, outwardAcceleration, life, OrbStyle.DEFAULT);
		}

		/**
		 * Starts a builder with role and count fixed; every other field begins at the LayerBuilder
		 * defaults.
		 */
		public static LayerBuilder of(Role role, int count) {
			return new LayerBuilder(role, count);
		}

		/**
		 * Copies every component back into a builder, so callers can change one field and rebuild;
		 * the rebuilt layer passes through the same validation.
		 */
		public LayerBuilder toBuilder() {
			return of(role, count)
					.at(phase)
					.color(color)
					.size(size)
					.radius(radius)
					.tilt(tilt)
					.spin(spin, spinAcceleration)
					.spring(stiffness, damping)
					.burst(outwardAcceleration, drag)
					.life(life)
					.style(style)
					.curves(curves);
		}
	}

	/** Fluent construction of a {@link Layer}. */
	public static final class LayerBuilder {
		private final Role role;
		private final int count;
		/**
		 * Layers that never call at() spawn in the gather phase, which the effect constructor pins
		 * to tick zero.
		 */
		private String phase = "gather";
		private int color = 0xFFF0DE;
		/**
		 * Defaults to 1200 ticks, the largest lifetime Layer accepts.
		 */
		private int life = 1200;
		private float size = 0.10F;
		private double radius = 1.0;
		private double tilt = 0.5;
		private double spin = 0.06;
		private double spinAcceleration = 0.001;
		private double stiffness = 0.13;
		private double damping = 0.5;
		private double drag = 0.026;
		private double outwardAcceleration = 0.017;
		private OrbStyle style = OrbStyle.DEFAULT;
		private LifetimeCurves curves = LifetimeCurves.DEFAULT;

		private LayerBuilder(Role role, int count) {
			this.role = role;
			this.count = count;
		}

		/**
		 * No setter validates its argument; a bad value, including a null phase, is reported only
		 * when build() runs the Layer constructor.
		 */
		public LayerBuilder at(String phase) {
			this.phase = phase;
			return this;
		}

		public LayerBuilder color(int rgb) {
			color = rgb;
			return this;
		}

		public LayerBuilder size(float value) {
			size = value;
			return this;
		}

		public LayerBuilder radius(double value) {
			radius = value;
			return this;
		}

		public LayerBuilder tilt(double value) {
			tilt = value;
			return this;
		}

		public LayerBuilder spin(double speed, double acceleration) {
			spin = speed;
			spinAcceleration = acceleration;
			return this;
		}

		public LayerBuilder spring(double stiffness, double damping) {
			this.stiffness = stiffness;
			this.damping = damping;
			return this;
		}

		/**
		 * Takes outward acceleration first and drag second, the reverse of their order in the
		 * Layer constructor.
		 */
		public LayerBuilder burst(double acceleration, double drag) {
			outwardAcceleration = acceleration;
			this.drag = drag;
			return this;
		}

		public LayerBuilder life(int ticks) {
			life = ticks;
			return this;
		}

		/**
		 * Style and curves are the only setters that reject null immediately, with
		 * NullPointerException.
		 */
		public LayerBuilder style(OrbStyle style) {
			this.style = Objects.requireNonNull(style);
			return this;
		}

		public LayerBuilder curves(LifetimeCurves curves) {
			this.curves = Objects.requireNonNull(curves);
			return this;
		}

		public Layer build() {
			return new Layer(
					phase,
					role,
					count,
					color,
					size,
					radius,
					tilt,
					spin,
					spinAcceleration,
					stiffness,
					damping,
					drag,
					outwardAcceleration,
					life,
					style,
					curves
			);
		}
	}

	/**
	 * Trail settings keyed to a source role: cadence must be at least 1 and count 1 to 8, while
	 * color and style are kept as given.
	 */
	public record Trail(Role source, int cadence, int count, int life, float size, int color,
			OrbStyle style, LifetimeCurves curves) {
		public Trail {
			Objects.requireNonNull(curves, "curves");
			// The isFinite test is what rejects a NaN size, since NaN <= 0 is false.
			if (source == null || style == null || cadence < 1 || count < 1 || count > 8
					|| life < 1 || size <= 0.0F || !Float.isFinite(size)) {
				throw new IllegalArgumentException("Invalid trail");
			}
		}

		public Trail(Role source, int cadence, int count, int life, float size, int color,
				OrbStyle style) {
			this(source, cadence, count, life, size, color, style, LifetimeCurves.DEFAULT);
		}

		public Trail(Role source, int cadence, int count, int life, float size, int color) {
			this(source, cadence, count, life, size, color, OrbStyle.DEFAULT);
		}
	}

	/**
	 * A cue placed offset ticks after the start of a named phase; volume may be zero but pitch
	 * must be positive, and the summed finite test rejects NaN or infinity in either.
	 */
	public record Sound(String phase, int offset, String id, float volume, float pitch) {
		public Sound {
			if (phase == null || id == null || offset < 0 || volume < 0.0F || pitch <= 0.0F
					|| !Float.isFinite(volume + pitch)) {
				throw new IllegalArgumentException("Invalid sound cue");
			}
		}
	}

	public OrbEffect {
		Objects.requireNonNull(timeline, "timeline");
		// Copies the lists so later builder calls cannot change a built effect; List.copyOf also
		// rejects null elements.
		layers = List.copyOf(layers);
		sounds = List.copyOf(sounds);
		// Walks the phases in order, requiring each to start no earlier than the previous one
		// ended; the explicit gather test forces it to start at exactly tick 0. Example: gather
		// ending at 20 with orbit starting at 18 is rejected, orbit starting at 20 is accepted.
		int previousEnd = 0;
		for (String phase : PHASES) {
			OrbTimeline.Phase interval = timeline.phase(phase);
			if (interval.start() < previousEnd || phase.equals("gather") && interval.start() != 0) {
				throw new IllegalArgumentException("Orb phases must progress from gather to burst");
			}
			previousEnd = interval.end();
		}

		// Between 1 and 16 layers; the trail may be null and the sound list empty.
		if (layers.isEmpty() || layers.size() > 16) {
			throw new IllegalArgumentException("Invalid layer count");
		}
		// The returned interval is unused: each layer's phase name is looked up only for whatever
		// check phase() itself applies.
		for (Layer layer : layers) timeline.phase(layer.phase());
		for (Sound sound : sounds) {
			// A cue's absolute tick is its phase start plus offset and must fall before the
			// duration: a phase starting at 40 with offset 5 and duration 45 gives tick 45, which
			// is rejected.
			if (timeline.phase(sound.phase()).start() + sound.offset() >= timeline.duration()) {
				throw new IllegalArgumentException("Sound outside timeline");
			}
		}
	}

	/** Number of particles spawned at tick zero when only every {@code stride}-th particle of a layer is kept. */
	public int initialParticles(int stride) {
		// A stride of 1 keeps every particle.
		if (stride < 1) {
			throw new IllegalArgumentException("Invalid density");
		}
		// Counts only layers whose phase starts at tick 0 and rounds each share up, so every such
		// layer keeps at least one particle: 16 particles at stride 3 give (16 + 2) / 3 = 6, a
		// single core gives 1.
		return layers.stream()
				.filter(layer -> timeline.phase(layer.phase()).start() == 0)
				.mapToInt(layer -> (layer.count() + stride - 1) / stride)
				.sum();
	}

	public static Builder builder() {
		return builder(OrbTimeline.standard());
	}

	public static Builder builder(OrbTimeline timeline) {
		return new Builder(timeline);
	}

	/**
	 * Returns a mutable builder holding the same timeline, trail, layers and sounds in their
	 * original order, so more layers or cues can be appended before building again.
	 */
	public Builder toBuilder() {
		Builder builder = builder(timeline).trail(trail);
		layers.forEach(builder::layer);
		sounds.forEach(builder::sound);
		return builder;
	}

	/**
	 * Applies one RGB value to every layer and to the trail; a null trail stays null, and the
	 * timeline and sounds are reused unchanged.
	 */
	public OrbEffect withColor(int rgb) {
		List<Layer> recolored = layers.stream()
				.map(layer -> layer.toBuilder().color(rgb).build())
				.toList();
		Trail tail = trail == null
				? null
				: new Trail(trail.source(), trail.cadence(), trail.count(), trail.life(),
						trail.size(), rgb, trail.style(), trail.curves());
		return new OrbEffect(timeline, recolored, tail, sounds);
	}

	/**
	 * Same pattern as withColor: each layer's style and the trail's style are replaced by their
	 * withSharpness variant, every other field left as it was.
	 */
	public OrbEffect withSharpness(float sharpness) {
		List<Layer> restyled = layers.stream()
				.map(layer -> layer.toBuilder()
						.style(layer.style().withSharpness(sharpness))
						.build())
				.toList();
		Trail tail = trail == null
				? null
				: new Trail(trail.source(), trail.cadence(), trail.count(), trail.life(),
						trail.size(), trail.color(), trail.style().withSharpness(sharpness),
						trail.curves());
		return new OrbEffect(timeline, restyled, tail, sounds);
	}

	/**
	 * Treats blur as the reciprocal of sharpness: the value returned by
	 * ParticleAppearance.checkedBlur is inverted, so a checked blur of 2 yields sharpness 0.5.
	 */
	public OrbEffect withBlur(float blur) {
		return withSharpness(1.0F / ParticleAppearance.checkedBlur(blur));
	}

	/**
	 * Applies pixelization through each style's withPixelization in the same way, covering both
	 * layers and trail.
	 */
	public OrbEffect withPixelization(float value) {
		List<Layer> restyled = layers.stream()
				.map(layer -> layer.toBuilder()
						.style(layer.style().withPixelization(value))
						.build())
				.toList();
		Trail tail = trail == null
				? null
				: new Trail(trail.source(), trail.cadence(), trail.count(), trail.life(),
						trail.size(), trail.color(), trail.style().withPixelization(value),
						trail.curves());
		return new OrbEffect(timeline, restyled, tail, sounds);
	}

	public OrbEffect withCurves(LifetimeCurves curves) {
		// Checks curves up front so a null fails before any layer is rebuilt.
		Objects.requireNonNull(curves, "curves");
		List<Layer> restyled = layers.stream()
				.map(layer -> layer.toBuilder().curves(curves).build())
				.toList();
		Trail tail = trail == null
				? null
				: new Trail(trail.source(), trail.cadence(), trail.count(), trail.life(),
						trail.size(), trail.color(), trail.style(), curves);
		return new OrbEffect(timeline, restyled, tail, sounds);
	}

	/**
	 * Mutable collector for OrbEffect; nothing is validated until build().
	 */
	public static final class Builder {
		private final OrbTimeline timeline;
		private final List<Layer> layers = new ArrayList<>();
		private final List<Sound> sounds = new ArrayList<>();
		private Trail trail;

		private Builder(OrbTimeline timeline) {
			this.timeline = Objects.requireNonNull(timeline);
		}

		public Builder layer(Layer layer) {
			layers.add(Objects.requireNonNull(layer));
			return this;
		}

		/**
		 * Null clears the trail, and the built effect then has none.
		 */
		public Builder trail(Trail trail) {
			this.trail = trail;
			return this;
		}

		public Builder sound(Sound sound) {
			sounds.add(Objects.requireNonNull(sound));
			return this;
		}

		/**
		 * Drops the cues collected so far, for example those copied in by toBuilder.
		 */
		public Builder withoutSounds() {
			sounds.clear();
			return this;
		}

		/**
		 * Each call constructs a fresh effect from the current lists, so one builder can produce
		 * several effects; the constructor copies the lists.
		 */
		public OrbEffect build() {
			return new OrbEffect(timeline, layers, trail, sounds);
		}
	}
}

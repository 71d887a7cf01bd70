/*
 * Named phases are laid end to end from tick 0; Builder gives each new phase the running cursor as
 * its start. progress maps a tick to 0..1 inside one phase, and eased passes that value through
 * the phase's curve. Unknown names throw.
 */
package dev.calladex.api.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Immutable, contiguous animation timeline with deterministic easing. */
public final class OrbTimeline {
    public enum Ease {
        LINEAR,
        SMOOTH,
        IN_CUBIC,
        OUT_CUBIC,
        IN_OUT_CUBIC;

        public double apply(double t) {
            // Input is clamped, so every curve returns exactly 0 before its phase and 1 after it.
            t = Math.clamp(t, 0, 1);
            return switch (this) {
                case LINEAR -> t;
                case SMOOTH -> t * t * (3 - 2 * t);
                case IN_CUBIC -> t * t * t;
                case OUT_CUBIC -> 1 - Math.pow(1 - t, 3);
                // Both halves give 0.5 at t = 0.5, so the curve is continuous.
                case IN_OUT_CUBIC -> t < 0.5 ? 4 * t * t * t
                        : 1 - Math.pow(-2 * t + 2, 3) / 2;
            };
        }
    }

    public record Phase(String name, int start, int duration, Ease ease) {
        public int end() { return start + duration; }
    }

    private final List<Phase> phases;
    private final Map<String, Phase> names;

    private OrbTimeline(List<Phase> phases) {
        this.phases = List.copyOf(phases);
        // Names are unique because the builder rejects duplicates, so the map collector never sees
        // a clash.
        names = phases.stream().collect(Collectors.toUnmodifiableMap(Phase::name, phase -> phase));
    }

    public List<Phase> phases() { return phases; }
    /** Timelines with the same phases are equal, so equal effect definitions compare equal. */
    @Override public boolean equals(Object o) { return o instanceof OrbTimeline t && phases.equals(t.phases); }
    @Override public int hashCode() { return phases.hashCode(); }
    /**
     * The builder guarantees at least one phase, and phases are contiguous from 0, so the last end
     * is the total length.
     */
    public int duration() { return phases.getLast().end(); }

    public Phase phase(String name) {
        Phase phase = names.get(name);
        if (phase == null) throw new IllegalArgumentException("Unknown phase: " + name);
        return phase;
    }

    public double progress(String name, double tick) {
        Phase p = phase(name);
        // Duration is at least 1, so there is no division by zero. With gather at 0..20, tick 10
        // gives 0.5, which IN_CUBIC eases to 0.125.
        return Math.clamp((tick - p.start) / p.duration, 0, 1);
    }

    public double eased(String name, double tick) {
        return phase(name).ease().apply(progress(name, tick));
    }

    public static Builder builder() { return new Builder(); }

    /** Default 100 tick orb lifecycle. */
    public static OrbTimeline standard() { return standard(20, 20, 20, 10, 30); }

    /**
     * Phase starts with the defaults are gather 0, orbit 20, flight 40, collapse 60 and burst 70.
     */
    public static OrbTimeline standard(int gather, int orbit, int flight,
                                       int collapse, int burst) {
        return builder()
                .phase("gather", gather, Ease.IN_CUBIC)
                .phase("orbit", orbit, Ease.SMOOTH)
                .phase("flight", flight, Ease.IN_OUT_CUBIC)
                .phase("collapse", collapse, Ease.IN_CUBIC)
                .phase("burst", burst, Ease.OUT_CUBIC)
                .build();
    }

    public static final class Builder {
        private final List<Phase> phases = new ArrayList<>();
        private int cursor;

        public Builder phase(String name, int ticks, Ease ease) {
            // Each phase must last at least one tick, and the whole timeline at most 1200 ticks.
            if (name == null || name.isBlank() || ticks < 1 || ticks > 1_200 - cursor
                    || ease == null || phases.stream().anyMatch(p -> p.name().equals(name)))
                throw new IllegalArgumentException("Invalid animation phase");
            phases.add(new Phase(name, cursor, ticks, ease));
            cursor += ticks;
            return this;
        }

        public OrbTimeline build() {
            if (phases.isEmpty()) throw new IllegalArgumentException("Empty animation");
            // The constructor copies the list, so later builder calls do not change a built
            // timeline.
            return new OrbTimeline(phases);
        }
    }
}

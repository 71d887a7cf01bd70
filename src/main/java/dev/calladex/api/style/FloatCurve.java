/*
 * A scalar curve over normalized lifetime, built from 2 to 16 keyframes at strictly increasing
 * times from exactly 0 to exactly 1. Instances are immutable, and smoothed returns a copy that
 * eases every interval. sample finds the interval that holds the clamped progress and interpolates
 * within it. equals and hashCode cover both the keys and the smoothing flag.
 */
package dev.calladex.api.style;

import java.util.List;
import java.util.Objects;

/** A normalized-lifetime keyframe curve for one scalar property. */
public final class FloatCurve {
    public record Keyframe(float time, float value) {
        public Keyframe {
            if (!Float.isFinite(time) || time < 0 || time > 1 || !Float.isFinite(value)) {
                throw new IllegalArgumentException("Curve keyframes need time 0 to 1 and a finite value");
            }
        }
    }

    private final List<Keyframe> keys;
    private final boolean smooth;

    private FloatCurve(List<Keyframe> keys, boolean smooth) {
        // An immutable copy is stored, and the checks below run on the same contents, so an
        // invalid list throws before the object can be used.
        this.keys = List.copyOf(keys);
        this.smooth = smooth;
        // 2 to 16 keyframes spanning exactly 0 to 1.
        if (keys.size() < 2 || keys.size() > 16 || keys.getFirst().time() != 0 || keys.getLast().time() != 1) {
            throw new IllegalArgumentException("Curves need 2 to 16 keyframes, starting at 0 and ending at 1");
        }
        for (int i = 1; i < keys.size(); i++) {
            if (keys.get(i).time() <= keys.get(i - 1).time()) {
                throw new IllegalArgumentException("Curve keyframe times must increase strictly");
            }
        }
    }

    public static Keyframe at(float time, float value) {
        return new Keyframe(time, value);
    }

    public static FloatCurve constant(float value) {
        // A constant is two equal keyframes, so every sample returns that value.
        return linear(value, value);
    }

    public static FloatCurve linear(float start, float end) {
        return keyframes(at(0, start), at(1, end));
    }

    public static FloatCurve smooth(float start, float end) {
        // The curve eases out of its start and into its end. The slope is zero at progress 0 and
        // 1.
        return linear(start, end).smoothed();
    }

    public static FloatCurve keyframes(Keyframe... keys) {
        return new FloatCurve(List.of(keys), false);
    }

    /** Applies the shared 3t^2 - 2t^3 ease independently to each interval. */
    public FloatCurve smoothed() {
        // Reuses the already checked, immutable key list and only flips the interpolation mode.
        return new FloatCurve(keys, true);
    }

    public List<Keyframe> keyframes() {
        return keys;
    }

    public float sample(float progress) {
        if (!Float.isFinite(progress)) throw new IllegalArgumentException("Curve progress must be finite");
        float t = Math.clamp(progress, 0, 1);
        for (int i = 1; i < keys.size(); i++) {
            if (t <= keys.get(i).time()) {
                Keyframe a = keys.get(i - 1), b = keys.get(i);
                float u = (t - a.time()) / (b.time() - a.time());
                // Smoothstep maps u from [0,1] onto [0,1]. Example: linear 0 to 10 at progress
                // 0.25 gives u 0.15625, so the sample is 1.5625 instead of 2.5.
                if (smooth) u = u * u * (3 - 2 * u);
                // The difference is computed in double, so opposite extreme floats can't overflow
                // to infinity before scaling.
                return (float) (a.value() + ((double) b.value() - a.value()) * u);
            }
        }
        return keys.getLast().value();
    }

    /**
     * Checks only keyframe values. Both linear and smoothed interpolation stay between
     * neighbouring keys, so every sample stays in the same range.
     */
    void requireRange(float min, float max, String setting) {
        for (Keyframe key : keys) {
            if (key.value() < min || key.value() > max) {
                throw new IllegalArgumentException(setting + " curve values must be between " + min + " and " + max);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatCurve c && smooth == c.smooth && keys.equals(c.keys);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keys, smooth);
    }
}

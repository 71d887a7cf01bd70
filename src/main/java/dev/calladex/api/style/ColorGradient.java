/*
 * An immutable color gradient over an orb's lifetime, built from 2 to 16 RGB keyframes at strictly
 * increasing times from exactly 0 to exactly 1. sample finds the interval that holds the clamped
 * progress and blends each 8-bit channel separately.
 */
package dev.calladex.api.style;

import java.util.List;

/** A one dimensional color transition over an orb's normalized lifetime. */
public record ColorGradient(List<Keyframe> keyframes) {
    public record Keyframe(float time, int color) {
        public Keyframe {
            if (!Float.isFinite(time) || time < 0 || time > 1) throw new IllegalArgumentException("Color keyframe time must be 0 to 1");
            // Drops any alpha or other high bits, so only the 24-bit RGB part is stored and
            // compared.
            color &= 0xFFFFFF;
        }
    }

    public ColorGradient {
        // An immutable copy is made before validation, so later changes to the caller's list can't
        // break the checks.
        keyframes = List.copyOf(keyframes);
        // 2 to 16 keyframes spanning exactly 0 to 1.
        if (keyframes.size() < 2 || keyframes.size() > 16 || keyframes.getFirst().time() != 0
                || keyframes.getLast().time() != 1) {
            throw new IllegalArgumentException("Gradients need 2 to 16 keyframes, starting at 0 and ending at 1");
        }
        for (int i = 1; i < keyframes.size(); i++) {
            // Strictly increasing times also mean no interval has zero width, so the division in
            // sample never divides by zero.
            if (keyframes.get(i).time() <= keyframes.get(i - 1).time()) {
                throw new IllegalArgumentException("Color keyframe times must increase strictly");
            }
        }
    }

    public static Keyframe at(float time, int rgb) {
        return new Keyframe(time, rgb);
    }

    public static ColorGradient between(int start, int end) {
        return keyframes(at(0, start), at(1, end));
    }

    public static ColorGradient keyframes(Keyframe... keys) {
        return new ColorGradient(List.of(keys));
    }

    /** Samples the keys using linear RGB interpolation. */
    public int sample(float progress) {
        if (!Float.isFinite(progress)) throw new IllegalArgumentException("Gradient progress must be finite");
        // Out-of-range progress is clamped, so values below 0 give the first color and values
        // above 1 give the last.
        float t = Math.clamp(progress, 0, 1);
        for (int i = 1; i < keyframes.size(); i++) {
            if (t <= keyframes.get(i).time()) {
                Keyframe a = keyframes.get(i - 1), b = keyframes.get(i);
                float u = (t - a.time()) / (b.time() - a.time());
                int rgb = 0;
                for (int shift = 0; shift <= 16; shift += 8) { // blue, green, red
                    int ca = a.color() >> shift & 0xFF, cb = b.color() >> shift & 0xFF;
                    // Example: from 0xFF0000 to 0x0000FF at progress 0.5, red is round(127.5) =
                    // 128 and blue is also 128, giving 0x800080.
                    rgb |= Math.round(ca * (1 - u) + cb * u) << shift;
                }
                return rgb;
            }
        }
        // The clamp and the last keyframe at time 1 mean the loop normally returns first. This
        // line is the fall-through result.
        return keyframes.getLast().color();
    }
}

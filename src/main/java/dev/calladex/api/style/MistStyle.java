/*
 * Mist growth and fading over normalized progress, shaped by a smoothstep curve. Scales must lie
 * in 0–3 and fade lengths are fractions of the lifetime from 0 to 1.
 */
package dev.calladex.api.style;

/** Shared timing that makes mist expand quickly and dissipate gradually. */
public record MistStyle(double startScale, double endScale, double fadeIn, double fadeOut) {
    public static final MistStyle DEFAULT = new MistStyle(0.65, 1.75, 0.12, 0.85);

    public MistStyle {
        if (!Double.isFinite(startScale) || !Double.isFinite(endScale) || startScale < 0 || endScale < 0
                || startScale > 3 || endScale > 3) {
            throw new IllegalArgumentException("Mist growth scales must be 0 to 3");
        }
        if (!Double.isFinite(fadeIn) || !Double.isFinite(fadeOut) || fadeIn < 0
                || fadeOut < 0 || fadeIn > 1 || fadeOut > 1) {
            throw new IllegalArgumentException("Mist fade durations must be fractions from 0 to 1");
        }
    }

    public MistStyle withGrowth(double start, double end) {
        return new MistStyle(start, end, fadeIn, fadeOut);
    }

    public MistStyle withFade(double in, double out) {
        return new MistStyle(startScale, endScale, in, out);
    }

    public float scale(double progress) {
        // Progress is clamped before easing. With DEFAULT at progress 0.5, the scale is 0.65 + 1.1
        // × 0.5 = 1.2.
        return (float) (startScale + (endScale - startScale) * smooth(progress));
    }

    public float opacity(double progress) {
        // Any progress outside [0, 1), including NaN and infinity, renders fully transparent.
        if (!Double.isFinite(progress) || progress < 0 || progress >= 1) return 0;
        // A fade length of 0 skips that fade, avoiding division by zero. With DEFAULT at progress
        // 0.06, fade-in is smooth(0.5) = 0.5 and fade-out clamps to 1, giving opacity 0.5.
        return (float) ((fadeIn == 0 ? 1 : smooth(progress / fadeIn))
                * (fadeOut == 0 ? 1 : smooth((1 - progress) / fadeOut)));
    }

    private static double smooth(double value) {
        // A NaN here can come only from scale, because opacity rejects it first. Infinities are
        // clamped like any other out-of-range value.
        if (Double.isNaN(value)) throw new IllegalArgumentException("Mist progress must not be NaN");
        double t = Math.clamp(value, 0, 1);
        return t * t * (3 - 2 * t);
    }
}

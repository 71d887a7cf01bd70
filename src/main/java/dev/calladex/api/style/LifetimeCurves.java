/*
 * Optional size, opacity and color curves over a recipe's lifetime, where a null field means no
 * multiplier. The constructor limits size values to 0–4 and opacity values to 0–1. The scale
 * accessors return 1 for any missing curve.
 */
package dev.calladex.api.style;

import java.util.Objects;

/** Optional multipliers applied over a recipe's lifetime. */
public record LifetimeCurves(FloatCurve size, FloatCurve opacity, ColorGradient color) {
    public static final LifetimeCurves DEFAULT = new LifetimeCurves(null, null, null);

    public LifetimeCurves {
        // The color gradient is not range-checked here, because its keyframes already mask colors
        // to RGB.
        if (size != null) size.requireRange(0, 4, "Size multiplier");
        if (opacity != null) opacity.requireRange(0, 1, "Opacity multiplier");
    }

    public LifetimeCurves withSize(FloatCurve value) {
        // A with-method can't clear a curve because it rejects null. Start from DEFAULT or the
        // constructor to leave one out.
        return new LifetimeCurves(Objects.requireNonNull(value), opacity, color);
    }

    public LifetimeCurves withOpacity(FloatCurve value) {
        return new LifetimeCurves(size, Objects.requireNonNull(value), color);
    }

    public LifetimeCurves withColor(ColorGradient value) {
        return new LifetimeCurves(size, opacity, Objects.requireNonNull(value));
    }

    public boolean enabled() {
        return size != null || opacity != null || color != null;
    }

    public float sizeScale(float age) {
        return size == null ? 1 : size.sample(age);
    }

    public float opacityScale(float age) {
        return opacity == null ? 1 : opacity.sample(age);
    }
}

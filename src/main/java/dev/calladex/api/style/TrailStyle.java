/*
 * Immutable, validated settings for the fading trails drawn behind moving particles. The canonical
 * constructor checks sharpness and pixelization through ParticleAppearance and range-checks the
 * four trail numbers. The shorter constructors default sharpness to 1.0 and pixelization to 0.0.
 * Every with method builds a new record through that constructor, so each copy is validated again.
 */
package dev.calladex.api.style;

/**
 * Fading streamers behind moving particles.
 */
public record TrailStyle(
        float ticks,
        float width,
        float opacity,
        float taper,
        float sharpness,
        float pixelization
) {
    public static final TrailStyle DEFAULT = new TrailStyle(5, 0.30f, 0.32f, 1.6f);
    public static final TrailStyle TRACKED = new TrailStyle(5, 0.36f, 0.45f, 1.6f);
    public static final TrailStyle NONE = new TrailStyle(0, 0, 0, 1.6f);
    public static final TrailStyle WISP = new TrailStyle(7, 0.18f, 0.20f, 2.4f);
    public static final TrailStyle RIBBON = new TrailStyle(12, 0.65f, 0.55f, 0.65f);

    public TrailStyle {
        ParticleAppearance.checkedSharpness(sharpness);
        ParticleAppearance.checkedPixelization(pixelization);
        // Summing the four values catches NaN or infinity in any one of them, because one such
        // term makes the whole sum non-finite.
        if (!Float.isFinite(ticks + width + opacity + taper)
                || ticks < 0 || ticks > 32 || width < 0 || width > 4
                || opacity < 0 || opacity > 1 || taper <= 0 || taper > 8) {
            throw new IllegalArgumentException("Invalid trail style");
        }
    }

    public TrailStyle(float ticks, float width, float opacity, float taper) {
        this(ticks, width, opacity, taper, 1.0f);
    }

    public TrailStyle(float ticks, float width, float opacity, float taper, float sharpness) {
        this(ticks, width, opacity, taper, sharpness, 0.0f);
    }

    public TrailStyle withSharpness(float value) {
        return new TrailStyle(ticks, width, opacity, taper, value, pixelization);
    }

    public float blur() {
        // Blur is the reciprocal of sharpness, so sharpness 2.0 reads as blur 0.5.
        return 1.0f / sharpness;
    }

    public TrailStyle withBlur(float value) {
        // The blur value is checked first and then inverted, so blur 0.5 becomes sharpness 2.0,
        // which the constructor checks again.
        return withSharpness(1.0f / ParticleAppearance.checkedBlur(value));
    }

    public TrailStyle withPixelization(float value) {
        return new TrailStyle(ticks, width, opacity, taper, sharpness, value);
    }

    public boolean enabled() {
        // NONE has zero ticks, width and opacity, so it reports disabled.
        return ticks > 0 && width > 0 && opacity > 0;
    }

    public int historySize() {
        // Never fewer than 8 entries: 5 ticks gives ceil 5 + 3 = 8, and RIBBON's 12 ticks gives
        // 15.
        return Math.max(8, (int) Math.ceil(ticks) + 3);
    }
}

/*
 * An immutable render style made of a shape, an opacity from 0 to 1, a trail, a sharpness and a
 * pixelization amount. The last two use ParticleAppearance's limits. Shorter constructors fill in
 * sharpness 1 and pixelization 0, and every with-method builds a new instance that passes the same
 * checks.
 */
package dev.calladex.api.style;

import java.util.Objects;

/** Selects the rendered orb treatment and adds a configurable visual trail. */
public record OrbStyle(Shape shape, float opacity, TrailStyle trail, float sharpness, float pixelization) {
    public enum Shape {
        /**
         * Each shape has an explicit code, so code() does not change if constants are reordered,
         * unlike ordinal().
         */
        FLOWING(0), GLOW(1), RING(2), SPARK(3), MIST(4);

        private final int code;

        Shape(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }

    public static final OrbStyle DEFAULT = new OrbStyle(Shape.FLOWING, 1, TrailStyle.DEFAULT);
    public static final OrbStyle GLOW = new OrbStyle(Shape.GLOW, 1, TrailStyle.WISP);
    public static final OrbStyle RING = new OrbStyle(Shape.RING, 1, TrailStyle.NONE);
    public static final OrbStyle SPARK = new OrbStyle(Shape.SPARK, 1, TrailStyle.WISP);
    public static final OrbStyle MIST = new OrbStyle(Shape.MIST, 0.5F, TrailStyle.NONE);

    public OrbStyle {
        // Sharpness and pixelization are checked before the null checks, so a bad number throws
        // even when shape or trail is also null.
        ParticleAppearance.checkedSharpness(sharpness);
        ParticleAppearance.checkedPixelization(pixelization);
        Objects.requireNonNull(shape, "shape");
        Objects.requireNonNull(trail, "trail");
        if (!Float.isFinite(opacity) || opacity < 0 || opacity > 1) {
            throw new IllegalArgumentException("Opacity must be between 0 and 1");
        }
    }

    public OrbStyle(Shape shape, float opacity, TrailStyle trail) {
        this(shape, opacity, trail, 1);
    }

    public OrbStyle(Shape shape, float opacity, TrailStyle trail, float sharpness) {
        this(shape, opacity, trail, sharpness, 0);
    }

    public OrbStyle withTrail(TrailStyle trail) {
        return new OrbStyle(shape, opacity, trail, sharpness, pixelization);
    }

    public OrbStyle withOpacity(float opacity) {
        return new OrbStyle(shape, opacity, trail, sharpness, pixelization);
    }

    public OrbStyle withSharpness(float sharpness) {
        return new OrbStyle(shape, opacity, trail, sharpness, pixelization);
    }

    /** The inverse of sharpness; 1 keeps the original look. */
    public float blur() {
        // Sharpness is at least 0.25, so this never divides by zero. Sharpness 4 gives blur 0.25.
        return 1 / sharpness;
    }

    public OrbStyle withBlur(float blur) {
        // Blur is checked against 0.25–4 before inversion, so the resulting sharpness also lands
        // in 0.25–4. For example, blur 2 becomes sharpness 0.5.
        return withSharpness(1 / ParticleAppearance.checkedBlur(blur));
    }

    public OrbStyle withPixelization(float value) {
        return new OrbStyle(shape, opacity, trail, sharpness, value);
    }
}

package dev.calladex.api.style;

/**
 * Named levels for {@link ParticleAppearance#setPixelization}.
 *
 * <p>The value is the world size of one effect pixel in blocks. These are suggestions rather
 * than an exhaustive list: any accepted amount (0 to 4) can be passed directly.
 */
public final class Pixelization {
    /** 0: no pixelization; keeps the smooth look. */
    public static final float SMOOTH = 0;

    /** 0.5: half-block effect pixels. */
    public static final float FINE = 0.5F;

    /** 1: one full block per effect pixel. */
    public static final float MINECRAFT = 1;

    /** 2: two blocks per effect pixel. */
    public static final float COARSE = 2;

    /** 4: the broadest allowed pattern. */
    public static final float VERY_COARSE = 4;

    /**
     * Holds only constants. Every level is within the 0 to 4 range that checkedPixelization
     * accepts, and VERY_COARSE is exactly the maximum.
     */
    private Pixelization() {
    }
}

/*
 * Defines the nine simple particle examples and their layout: three stacked rows per column, each
 * row with its own size and colour. style() picks a base OrbStyle per variant and applies the
 * mode's sharpness. sample() gives a position, size and opacity for any age, so callers can query
 * it every tick.
 */
package dev.calladex.examples;

import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;

import java.util.Objects;

/**
 * Parameters for the simple particle examples. Each row carries a fixed size and
 * colour; {@link #sample} is stateless and depends only on the variant, row and age.
 */
public final class SimpleParticleCatalog {

    /**
     * Each variant's id, title and description are kept as plain public fields.
     */
    public enum Variant {
        FLOWING("flowing", "Flowing Orb",
                "The original flowing material, without a wake."),
        GLOW("glow", "Soft Glow", "A simple soft glow, without motion or a wake."),
        RING("ring", "Hollow Ring", "The hollow ring particle profile."),
        SPARK("spark", "Spark", "The cross-shaped spark particle profile."),
        MIST("mist", "Mist Puff", "One colored mist billow per cell, with fixed authored size."),
        WISP("wisp", "Wisp Trail", "A gently moving glow with a short native wisp."),
        RIBBON("ribbon", "Ribbon Trail", "The same motion with a broader native ribbon."),
        DRIFT("drift", "Drifting Mote", "A gently drifting glow without a wake."),
        PULSE("pulse", "Pulsing Glow", "A glow with a small, synchronized size pulse.");

        public final String id;
        public final String title;
        public final String description;

        Variant(String id, String title, String description) {
            this.id = id;
            this.title = title;
            this.description = description;
        }
    }

    public static final int ROWS = 3;
    /**
     * Horizontal distance between comparison columns, in blocks.
     */
    public static final double COLUMN_GAP = 3.2D;
    /**
     * Vertical distance between rows; row 0 sits highest.
     */
    public static final double ROW_GAP = 2.2D;

    // Render size per row.
    private static final float[] SIZES = {0.22F, 0.40F, 0.65F};

    // One colour per row.
    private static final int[] COLORS = {0x75E9E3, 0xC09AFF, 0xFFD28A};

    public record Sample(OrbVector position, float size, float opacity) {
    }

    private SimpleParticleCatalog() {
    }

    public static float size(int row) {
        checkRow(row);
        return SIZES[row];
    }

    public static int color(int row) {
        checkRow(row);
        return COLORS[row];
    }

    /**
     * Spaces seeds 97 apart by ordinal, e.g. GLOW (ordinal 1) gets SEED + 97; each variant gets
     * one seed shared by all its rows.
     */
    public static int materialSeed(Variant variant) {
        return ShowcaseCatalog.SEED + Objects.requireNonNull(variant).ordinal() * 97;
    }

    public static OrbStyle style(Variant variant, ShowcaseCatalog.Mode mode) {
        Objects.requireNonNull(mode, "mode");
        // The switch covers every constant, so adding a variant without a case fails to compile.
        OrbStyle base = switch (Objects.requireNonNull(variant, "variant")) {
            case FLOWING -> OrbStyle.DEFAULT.withTrail(TrailStyle.NONE);
            case RING -> OrbStyle.RING;
            case SPARK -> OrbStyle.SPARK.withTrail(TrailStyle.NONE);
            case MIST -> OrbStyle.MIST;
            case WISP -> OrbStyle.GLOW.withTrail(TrailStyle.WISP);
            case RIBBON -> OrbStyle.GLOW.withTrail(TrailStyle.RIBBON);
            case GLOW, DRIFT, PULSE -> OrbStyle.GLOW.withTrail(TrailStyle.NONE);
        };
        // The mode only changes sharpness; everything else comes from the variant.
        return base.withSharpness(mode.sharpness);
    }

    public static Sample sample(Variant variant, int row, double age) {
        Objects.requireNonNull(variant, "variant");
        checkRow(row);
        if (!Double.isFinite(age)) {
            throw new IllegalArgumentException("Simple particle age must be finite");
        }
        // Converts ticks to radians with one full cycle every 100 ticks.
        double time = age * Math.PI * 2.0D / 100.0D;
        double lateral = 0.0D;
        double vertical = 0.0D;
        double depth = 0.0D;
        float size = size(row);
        // Wisp and ribbon share one orbit of ±0.55 lateral and ±0.30 vertical; only their trails
        // differ.
        if (variant == Variant.WISP || variant == Variant.RIBBON) {
            lateral = 0.55D * Math.sin(time);
            vertical = 0.30D * Math.cos(time);
            depth = 0.10D * Math.sin(time * 0.5D);
        } else if (variant == Variant.DRIFT) {
            lateral = 0.25D * Math.sin(time * 0.6D);
            vertical = 0.22D * Math.sin(time * 0.5D);
            depth = 0.08D * Math.cos(time * 0.4D);
        } else if (variant == Variant.PULSE) {
            // Size swings between 70 % and 100 % on a slow sine.
            size *= 0.85F + 0.15F * (float) Math.sin(time);
        }
        // Rows stack around the anchor: row 0 at +2.2, row 1 at 0, row 2 at −2.2 blocks, plus any
        // motion offset.
        OrbVector point = new OrbVector(lateral, (1 - row) * ROW_GAP + vertical, depth);
        // Opacity comes from the shared envelope, so simple rows fade in and out like the gallery
        // orbs.
        return new Sample(point, size, ShowcaseCatalog.envelope(age));
    }

    /**
     * Guards the row-indexed arrays so a bad row fails with a clear message.
     */
    private static void checkRow(int row) {
        if (row < 0 || row >= ROWS) {
            throw new IllegalArgumentException("Simple particle row must be 0 to 2");
        }
    }
}

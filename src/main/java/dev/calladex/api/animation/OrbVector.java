/*
 * Immutable 3D vector whose constructor rejects NaN and infinity, so any operation that overflows
 * throws instead of passing a bad value on.
 */
package dev.calladex.api.animation;

/** Immutable finite double vector for deterministic animation math. */
public record OrbVector(double x, double y, double z) {
    public static final OrbVector ZERO = new OrbVector(0, 0, 0);

    public OrbVector {
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
            throw new IllegalArgumentException("Nonfinite orb vector");
    }

    public OrbVector add(OrbVector v) { return new OrbVector(x + v.x, y + v.y, z + v.z); }
    public OrbVector subtract(OrbVector v) { return new OrbVector(x - v.x, y - v.y, z - v.z); }
    public OrbVector scale(double s) { return new OrbVector(x * s, y * s, z * s); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public double dot(OrbVector other) { return x * other.x + y * other.y + z * other.z; }

    public OrbVector normalized() {
        double size = length();
        // Vectors shorter than 1e-9 normalize to ZERO instead of dividing by almost nothing.
        return size < 1.0e-9 ? ZERO : scale(1 / size);
    }

    public OrbVector limited(double maximum) {
        double size = length();
        // Keeps the direction and shrinks the length to the maximum; shorter vectors are returned
        // unchanged.
        return size > maximum ? scale(maximum / size) : this;
    }

    public OrbVector lerp(OrbVector end, double t) {
        return scale(1 - t).add(end.scale(t));
    }

    /**
     * Standard right-handed rotations about the X and Y axes.
     */
    public OrbVector rotateX(double angle) {
        return new OrbVector(x, y * Math.cos(angle) - z * Math.sin(angle),
                y * Math.sin(angle) + z * Math.cos(angle));
    }

    public OrbVector rotateY(double angle) {
        return new OrbVector(x * Math.cos(angle) + z * Math.sin(angle), y,
                -x * Math.sin(angle) + z * Math.cos(angle));
    }

    /** Deterministic golden-angle sphere distribution. */
    public static OrbVector sphere(int index, int count) {
        // The height level comes from index·37 modulo count, and count must be non-zero. With
        // count 128, index 0 gives y = 1 - 1/128 ≈ 0.992.
        double y = 1 - 2 * (Math.floorMod(index * 37, count) + 0.5) / count;
        double radius = Math.sqrt(1 - y * y);
        // golden angle in radians
        double angle = index * 2.399963229728653;
        return new OrbVector(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }
}

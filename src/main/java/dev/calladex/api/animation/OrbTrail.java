/*
 * Keeps the last few positions of a moving point, one per tick, in a flat ring buffer, and samples
 * a smooth point between them for drawing. update appends a sample or restarts the trail on a gap
 * or jump. sample picks a fractional position counted back from the newest sample and interpolates
 * it with tangent-clamped Hermite curves that never overshoot their segment.
 */
package dev.calladex.api.animation;

/** Fixed-capacity ring buffer of recent positions, sampled with clamped Hermite splines. */
public final class OrbTrail {
    public static final int CAPACITY = 8;
    /**
     * x, y, z triples; slot i occupies indices 3i to 3i+2.
     */
    private final double[] points;
    private final int capacity;
    /**
     * Physical slot of the oldest sample.
     */
    private int first;
    private int count;
    /**
     * Tick of the last update; a second update in the same tick is ignored.
     */
    private int tick = Integer.MIN_VALUE;

    public OrbTrail() { this(CAPACITY); }

    public OrbTrail(int capacity) {
        if (capacity < 3 || capacity > 64)
            throw new IllegalArgumentException("Trail capacity must be 3 to 64");
        this.capacity = capacity;
        this.points = new double[capacity * 3];
    }

    public void update(int tick, OrbVector previous, OrbVector current) {
        if (this.tick == tick) return;
        update(tick, previous.x(), previous.y(), previous.z(),
                current.x(), current.y(), current.z());
    }

    public void update(int tick, double previousX, double previousY, double previousZ,
                       double x, double y, double z) {
        if (this.tick == tick) return;
        if (!Double.isFinite(previousX) || !Double.isFinite(previousY)
                || !Double.isFinite(previousZ) || !Double.isFinite(x)
                || !Double.isFinite(y) || !Double.isFinite(z))
            throw new IllegalArgumentException("Nonfinite trail position");
        double step = distance(x, y, z, previousX, previousY, previousZ);
        // The trail continues only if ticks are consecutive and neither the new step nor the gap
        // from the stored head to previous exceeds 8.
        boolean continuous = count != 0 && tick == this.tick + 1 && step <= 8
                && distance(coordinate(count - 1, 0), coordinate(count - 1, 1),
                        coordinate(count - 1, 2), previousX, previousY, previousZ) <= 8;
        // After a restart, the trail holds previous then current, which is 2 samples. A jump over
        // 8 stores current twice instead, so no segment is drawn across it.
        if (!continuous) {
            count = 0;
            first = 0;
            if (step > 8) append(x, y, z);
            else append(previousX, previousY, previousZ);
        }
        append(x, y, z);
        this.tick = tick;
    }

    private static double distance(double x, double y, double z,
                                   double a, double b, double c) {
        double dx = x - a, dy = y - b, dz = z - c;
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz))
            throw new IllegalArgumentException("Nonfinite trail displacement");
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private void append(double x, double y, double z) {
        // When full, the oldest sample is dropped by moving first forward, wrapping at capacity.
        if (count == capacity) { if (++first == capacity) first = 0; count--; }
        int index = first + count++;
        if (index >= capacity) index -= capacity;
        index *= 3;
        points[index] = x;
        points[index + 1] = y;
        points[index + 2] = z;
    }

    /**
     * Logical index 0 is the oldest sample; it is mapped to a physical slot by wrapping.
     */
    private double coordinate(int index, int axis) {
        index += first;
        if (index >= capacity) index -= capacity;
        return points[index * 3 + axis];
    }

    public int size() { return count; }

    public boolean hasMotion() {
        // Checks only the newest capacity - 2 segments, or all of them if fewer exist. A segment
        // counts as motion when its length exceeds 0.001.
        for (int i = Math.max(1, count - (capacity - 2)); i < count; i++) {
            double x = coordinate(i, 0) - coordinate(i - 1, 0);
            double y = coordinate(i, 1) - coordinate(i - 1, 1);
            double z = coordinate(i, 2) - coordinate(i - 1, 2);
            if (x * x + y * y + z * z > 1e-6) return true;
        }
        return false;
    }

    public OrbVector sample(float partialTick, double ticksBehind) {
        if (count == 0) return OrbVector.ZERO;
        // With ticksBehind 0, partialTick moves from the second-newest sample to the newest. For
        // example, count 8, partial 0.25 and 2 ticks behind give position 4.25, so start is 4 and
        // t is 0.25.
        double position = Math.clamp(count - 2 + Math.clamp(partialTick, 0, 1) - ticksBehind,
                0, count - 1);
        // With a single sample, start is -1 and that point is returned as is.
        int start = Math.min(count - 2, (int) position);
        if (start < 0) return new OrbVector(
                coordinate(0, 0), coordinate(0, 1), coordinate(0, 2));
        double t = position - start;
        return new OrbVector(sampleAxis(start, 0, t),
                sampleAxis(start, 1, t), sampleAxis(start, 2, t));
    }

    private double sampleAxis(int start, int component, double t) {
        double a = coordinate(start, component);
        double b = coordinate(start + 1, component);
        // Missing older samples are extrapolated linearly backwards from the first segment.
        double before = start > 0 ? coordinate(start - 1, component)
                : a - (b - a);
        double earlier = start > 1 ? coordinate(start - 2, component)
                : before - (a - before);
        return axis(a, b, (a - earlier) * 0.5, (b - before) * 0.5, t);
    }

    private static double axis(double a, double b, double first,
                               double second, double t) {
        double delta = b - a;
        // A flat segment returns its start value, which avoids dividing by a near-zero delta.
        if (Math.abs(delta) < 1e-9) return a;
        // Tangents are clamped to 0..3 times the chord in the chord's direction, and the result is
        // clamped between a and b, so the curve never backtracks or overshoots.
        first = Math.clamp(first / delta, 0, 3) * delta;
        second = Math.clamp(second / delta, 0, 3) * delta;
        double t2 = t * t, t3 = t2 * t;
        return Math.clamp((2 * t3 - 3 * t2 + 1) * a
                + (t3 - 2 * t2 + t) * first
                + (-2 * t3 + 3 * t2) * b
                + (t3 - t2) * second, Math.min(a, b), Math.max(a, b));
    }
}

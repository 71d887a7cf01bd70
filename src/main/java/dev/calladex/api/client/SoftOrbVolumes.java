/*
 * Emits camera-relative quads for an upper hemisphere shell around a center point, in one color or
 * with a color computed per surface direction. Two unit-sphere meshes are built once at class
 * load. Each draw picks the finer or the coarser mesh, skips patches whose tangent plane the eye
 * is not in front of, and writes four vertices per remaining patch. Per-vertex colors are cached
 * in an int array borrowed from the chosen mesh's pool for the length of one draw.
 */
package dev.calladex.api.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.calladex.api.style.OrbStyle;
import dev.calladex.internal.render.AppearanceData;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.ToIntFunction;

import net.minecraft.world.phys.Vec3;

public final class SoftOrbVolumes {
    /**
     * Every normal maps to the same color, and the material passed on is the glow shape's code.
     */
    public static boolean hemisphere(
            VertexConsumer vertices, Vec3 eye, Vec3 center, float radius, int color,
            float alpha, OrbStyle style, boolean lowQuality) {
        return surface(vertices, eye, center, radius, normal -> color, alpha, style,
                lowQuality, OrbStyle.Shape.GLOW.code());
    }

    public static boolean paintedHemisphere(
            VertexConsumer vertices, Vec3 eye, Vec3 center, float radius,
            ToIntFunction<Vec3> surfaceColor, float alpha,
            OrbStyle style, boolean lowQuality) {
        return surface(vertices, eye, center, radius, surfaceColor, alpha, style,
                lowQuality, PAINTED_SURFACE);
    }

    private static boolean surface(
            VertexConsumer vertices, Vec3 eye, Vec3 center, float radius,
            ToIntFunction<Vec3> surfaceColor, float alpha,
            OrbStyle style, boolean lowQuality, int material) {
        // Returns false without emitting anything for a non-positive radius or near-zero alpha;
        // true only means the patch loop ran, even if every patch was skipped.
        if (radius <= 0 || alpha <= 0.001f) return false;

        Surface shell = lowQuality ? REDUCED : FULL;
        // The material shifts the middle packed value by 256 per step, so the painted material 5
        // gives 16384 + 1280 = 17664.
        int light = AppearanceData.pack(
                0, 16384 + material * 256,
                AppearanceData.sharpnessCode(style.sharpness()));
        // Vertices are emitted relative to the eye, so every position below starts from center
        // minus eye.
        Vec3 origin = center.subtract(eye);

        float pixelU = AppearanceData.pixelizationOffset(style.pixelization());
        // A buffer is removed from the pool while in use, so a nested draw on the same mesh gets
        // its own; a new one is allocated when the pool is empty.
        int[] colors = shell.colorBuffers.pollFirst();
        if (colors == null) colors = new int[shell.normals.length];
        // -1 marks every slot as not yet computed, because a pooled buffer still holds colors from
        // an earlier, possibly different, color function.
        Arrays.fill(colors, -1);
        try {
            // The test keeps a patch when n·(eye − center) > radius: for an eye 2r straight above
            // the center the top patch gives 2r and is drawn, while a rim patch with a horizontal
            // normal gives 0 and is skipped.
            for (Patch p : shell.patches) {
                // Only patches facing the eye are drawn.
                if (-p.normal.dot(origin) <= radius) continue;
                // Neighboring patches share corner indices, so color() runs the color function at
                // most once per normal per draw.
                vertex(vertices, origin, shell.normals[p.a], radius,
                        color(shell, colors, p.a, surfaceColor),
                        alpha * style.opacity(), light, pixelU);
                vertex(vertices, origin, shell.normals[p.b], radius,
                        color(shell, colors, p.b, surfaceColor),
                        alpha * style.opacity(), light, pixelU);
                vertex(vertices, origin, shell.normals[p.c], radius,
                        color(shell, colors, p.c, surfaceColor),
                        alpha * style.opacity(), light, pixelU);
                vertex(vertices, origin, shell.normals[p.d], radius,
                        color(shell, colors, p.d, surfaceColor),
                        alpha * style.opacity(), light, pixelU);
            }
            return true;
        } finally {
            // The buffer goes back to the pool even when the color function throws.
            shell.colorBuffers.addFirst(colors);
        }
    }

    private static int color(
            Surface shell, int[] colors, int index,
            ToIntFunction<Vec3> surfaceColor) {
        // Stored colors are masked to 24 bits and so are never negative, which keeps -1 free as
        // the empty marker.
        if (colors[index] < 0) {
            colors[index] = surfaceColor.applyAsInt(shell.normals[index]) & 0xFFFFFF;
        }
        return colors[index];
    }

    private static void vertex(
            VertexConsumer vertices, Vec3 origin, Vec3 normal, float radius,
            int rgb, float alpha, int light, float pixelU) {
        double x = origin.x + normal.x * radius;
        double y = origin.y + normal.y * radius;
        double z = origin.z + normal.z * radius;
        double distance = Math.sqrt(x * x + y * y + z * z);
        // facing is the cosine between the normal and the direction to the eye, clamped to zero
        // for back-facing vertices.
        double facing = Math.max(0.0,
                -(normal.x * x + normal.y * y + normal.z * z)
                        / Math.max(0.001, distance));
        // edge rises from 0 to 1 as facing drops below 0.2: facing 0.1 gives edge 0.5, alphaMask
        // 0.3275 and U = pixelU + 0.66375, while facing 0.2 or more always gives U = pixelU +
        // 0.62.
        double edge = 1.0 - Math.clamp(facing / 0.20, 0.0, 1.0);
        double alphaMask = 0.24 + 0.35 * edge * edge;
        // At the top vertex facing the eye the shade caps at 1; at a grazing rim vertex it is
        // 0.84.
        float hue = (float) Math.min(1.0, 0.84 + 0.12 * normal.y + 0.06 * facing);
        vertices.addVertex((float) x, (float) y, (float) z)
                .setUv(pixelU + (float) (0.5 + alphaMask * 0.5), 0.5f)
                .setColor(
                        ((rgb >> 16) & 0xFF) / 255f * hue,
                        ((rgb >> 8) & 0xFF) / 255f * hue,
                        (rgb & 0xFF) / 255f * hue, alpha)
                .setLight(light);
    }

    /**
     * The finer mesh has 257 × 129 normals and 32768 patches; the coarser one has 8192 patches.
     */
    private static final Surface FULL = patches(256, 128);
    private static final Surface REDUCED = patches(128, 64);
    private static final int PAINTED_SURFACE = 5;

    private record Patch(int a, int b, int c, int d, Vec3 normal) {}

    private record Surface(Vec3[] normals, Patch[] patches,
                           ArrayDeque<int[]> colorBuffers) {}

    private static Surface patches(int meridians, int parallels) {
        // Each row holds meridians + 1 normals because the last column repeats azimuth 2π at the
        // seam, so patches index m + 1 without wrapping; elevation runs from 0 at the equator to
        // π/2 at the pole.
        Vec3[] normals = new Vec3[(meridians + 1) * (parallels + 1)];
        for (int p = 0; p <= parallels; p++) {
            for (int m = 0; m <= meridians; m++) {
                normals[p * (meridians + 1) + m] = normal(m * Math.PI * 2.0 / meridians,
                        p * Math.PI / (2 * parallels));
            }
        }

        Patch[] patches = new Patch[meridians * parallels];
        int index = 0;
        for (int p = 0; p < parallels; p++) {
            for (int m = 0; m < meridians; m++) {
                double m0 = m * Math.PI * 2.0 / meridians;
                double m1 = (m + 1) * Math.PI * 2.0 / meridians;
                double l0 = p * Math.PI / (2 * parallels);
                double l1 = (p + 1) * Math.PI / (2 * parallels);
                // a and a + 1 lie on parallel p, and b and b + 1 lie on parallel p + 1; the patch
                // normal, used only for the facing test, is taken at the middle of both angle
                // ranges.
                int a = p * (meridians + 1) + m;
                int b = a + meridians + 1;
                patches[index++] = new Patch(a, b, b + 1, a + 1,
                        normal((m0 + m1) * 0.5, (l0 + l1) * 0.5));
            }
        }
        return new Surface(normals, patches, new ArrayDeque<>());
    }

    private static Vec3 normal(double azimuth, double elevation) {
        // y is up, so elevation π/2 gives (0, 1, 0) up to rounding.
        return new Vec3(Math.cos(azimuth) * Math.cos(elevation), Math.sin(elevation),
                Math.sin(azimuth) * Math.cos(elevation));
    }

    private SoftOrbVolumes() {}
}

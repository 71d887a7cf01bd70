/*
 * Builds camera-relative ribbons of quads, four vertices per segment, for three kinds of line. The
 * first is a fading trail sampled from an orb's recorded motion. The second is a ribbon along a
 * list of points textured with the orb particle's sprite. The third is a band whose side vector is
 * kept horizontal. The shorter public overloads fill in default values and forward to the fullest
 * form. Side vectors are computed per point first, and each segment then emits its quad from its
 * two end points offset by plus and minus those vectors.
 */
package dev.calladex.api.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.calladex.api.animation.OrbTrail;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.style.ParticleAppearance;
import dev.calladex.internal.render.AppearanceData;

import java.util.List;

import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

public final class SoftSpellPaths {
    /**
     * Counts trail calls that reached the end and emitted quads; nothing here resets it.
     */
    private static int trailDraws;

    public static int qaTrailDraws() { return trailDraws; }

    public static boolean trail(
            VertexConsumer ribbon,
            Vec3 camera,
            OrbTrail trail,
            float partialTick,
            float width,
            int rgb,
            float opacity) {
        // Across the overload chain the defaults are trail length 5, growth 1.6, sharpness 1 and
        // pixelization 0.
        return trail(ribbon, camera, trail, partialTick, width, rgb, opacity,
                5.0f);
    }

    public static boolean trail(
            VertexConsumer ribbon,
            Vec3 camera,
            OrbTrail trail,
            float partialTick,
            float width,
            int rgb,
            float opacity,
            float trailLength) {
        return trail(ribbon, camera, trail, partialTick, width, rgb, opacity,
                trailLength, 1.6f);
    }

    public static boolean trail(
            VertexConsumer ribbon, Vec3 camera, OrbTrail trail,
            float partialTick, float width, int rgb, float opacity,
            float trailLength, float trailGrowth) {
        return trail(ribbon, camera, trail, partialTick, width, rgb, opacity,
                trailLength, trailGrowth, 1.0f);
    }

    public static boolean trail(
            VertexConsumer ribbon, Vec3 camera, OrbTrail trail,
            float partialTick, float width, int rgb, float opacity,
            float trailLength, float trailGrowth, float sharpness) {
        return trail(ribbon, camera, trail, partialTick, width, rgb, opacity,
                trailLength, trailGrowth, sharpness,
                0.0f);
    }

    public static boolean trail(
            VertexConsumer ribbon,
            Vec3 camera,
            OrbTrail trail,
            float partialTick,
            float width,
            int rgb,
            float opacity,
            float trailLength,
            float trailGrowth,
            float sharpness,
            float pixelization) {
        // Returns false before any vertex is written; a trail needs at least three recorded
        // points, motion and loaded particle sprites.
        if (opacity <= 0.001f || width <= 0 || trailLength <= 0
                || trail.size() < 3 || !trail.hasMotion()
                || SoftOrbParticle.sprites() == null) return false;

        int sample = 16;
        int light = AppearanceData.pack(0, 0x0400, AppearanceData.sharpnessCode(sharpness));
        float pixelU = AppearanceData.pixelizationOffset(pixelization);

        // maximumAge caps how far back samples reach: with 10 recorded points, partialTick 0.5 and
        // trailLength 5 it is min(5, 8.5) = 5.
        double maximumAge = Math.min(trailLength, trail.size() - 2 + partialTick);
        double[] position = new double[sample * 3];
        double length = 0.0;
        for (int i = 0; i < sample; i++) {
            double fraction = i / (double) (sample - 1);
            // Sample 0 is the oldest point, at maximumAge, and sample 15 the newest, at age 0, so
            // fraction grows from tail to head.
            OrbVector point = trail.sample(partialTick, maximumAge * (1.0 - fraction));
            int j = i * 3;
            position[j] = point.x();
            position[j + 1] = point.y();
            position[j + 2] = point.z();
            if (i > 0) {
                double dx = position[j] - position[j - 3];
                double dy = position[j + 1] - position[j - 2];
                double dz = position[j + 2] - position[j - 1];
                length += Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
        }
        // Trails shorter than 0.015 in total are dropped, and short ones fade: with width 0.1 the
        // divisor is 0.2, so a length of 0.1 halves the opacity.
        if (length < 0.015) return false;
        opacity = (float) (opacity * Math.min(1.0, length / Math.max(0.04, width * 2.0f)));

        double[] binormal = new double[sample * 3];
        float[] alpha = new float[sample];
        for (int i = 0; i < sample; i++) {
            double fraction = i / (double) (sample - 1);
            int j = i * 3;
            // Tangents use central differences, falling back to one-sided differences at the two
            // ends.
            int before = Math.max(0, i - 1) * 3;
            int after = Math.min(sample - 1, i + 1) * 3;
            double tx = position[after] - position[before];
            double ty = position[after + 1] - position[before + 1];
            double tz = position[after + 2] - position[before + 2];
            double cx = camera.x - position[j];
            double cy = camera.y - position[j + 1];
            double cz = camera.z - position[j + 2];
            // The side offset grows with sqrt(fraction): zero at the tail, half the width at
            // fraction 0.25 and the full width at the head.
            double strength = width * Math.sqrt(fraction);
            trailEdge(binormal, j, tx, ty, tz, cx, cy, cz, strength);
            // Alpha follows fraction^trailGrowth, so with growth 1.6 the middle sample gets about
            // 0.33 of the opacity and the tail gets none.
            alpha[i] = opacity * (float) Math.pow(fraction, trailGrowth);
        }

        // Each of the 15 segments emits one quad from its two samples; U is pixelU on the minus
        // side and pixelU + 1 on the plus side, so the texture spans the ribbon, which is twice
        // each side vector across.
        for (int i = 0; i < sample - 1; i++) {
            int a = i * 3;
            int b = a + 3;
            double ax = position[a] - camera.x;
            double ay = position[a + 1] - camera.y;
            double az = position[a + 2] - camera.z;
            double bx = position[b] - camera.x;
            double by = position[b + 1] - camera.y;
            double bz = position[b + 2] - camera.z;

            trailVertex(ribbon, ax - binormal[a], ay - binormal[a + 1],
                    az - binormal[a + 2], pixelU, rgb, alpha[i], light);
            trailVertex(ribbon, ax + binormal[a], ay + binormal[a + 1],
                    az + binormal[a + 2], pixelU + 1f, rgb, alpha[i], light);
            trailVertex(ribbon, bx + binormal[b], by + binormal[b + 1],
                    bz + binormal[b + 2], pixelU + 1f, rgb, alpha[i + 1], light);
            trailVertex(ribbon, bx - binormal[b], by - binormal[b + 1],
                    bz - binormal[b + 2], pixelU, rgb, alpha[i + 1], light);
        }
        // Only trails that emitted quads reach this point.
        trailDraws++;
        return true;
    }

    private static void normalize(
            double[] target, int index, double x, double y, double z) {
        // Near-zero input yields the zero vector, which callers detect through its squared length.
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 0.0001) {
            target[index] = target[index + 1] = target[index + 2] = 0.0;
        } else {
            target[index] = x / length;
            target[index + 1] = y / length;
            target[index + 2] = z / length;
        }
    }

    // Side vector across the trail facing the camera, falling back to a vertical
    // reference and then the X axis when the cross product degenerates.
    private static void trailEdge(
            double[] target, int index, double tx, double ty, double tz,
            double cx, double cy, double cz, double width) {
        double length = Math.sqrt(tx * tx + ty * ty + tz * tz);
        // A near-zero tangent becomes the zero vector, which makes both cross products zero and
        // forces the X-axis fallback.
        if (length < 0.0001) { tx = 0; ty = 0; tz = 0; }
        else { tx /= length; ty /= length; tz /= length; }
        // The tangent crossed with the direction to the camera is perpendicular to both, so the
        // ribbon's face turns toward the camera.
        normalize(target, index, ty * cz - tz * cy,
                tz * cx - tx * cz, tx * cy - ty * cx);
        double valid = target[index] * target[index]
                + target[index + 1] * target[index + 1]
                + target[index + 2] * target[index + 2];
        // After normalize the squared length is either about 1 or 0, so the 0.01 threshold only
        // separates those two cases.
        if (valid < 0.01) {
            // (-tz, 0, tx) is the tangent crossed with (0, 1, 0).
            normalize(target, index, -tz, 0.0, tx);
            valid = target[index] * target[index]
                    + target[index + 1] * target[index + 1]
                    + target[index + 2] * target[index + 2];
            if (valid < 0.01) {
                target[index] = 1; target[index + 1] = 0; target[index + 2] = 0;
            }
        }
        // Scaling comes last, so the fallback vectors get the per-sample width too.
        target[index] *= width; target[index + 1] *= width; target[index + 2] *= width;
    }

    public static void path(
            VertexConsumer ribbon,
            Vec3 camera,
            List<Vec3> path,
            float width,
            int rgb,
            float opacity,
            boolean closed) {
        // Across this overload chain the defaults are sharpness 1 and pixelization 0.
        path(ribbon, camera, path, width, rgb, opacity, closed,
                1.0f);
    }

    public static void path(
            VertexConsumer ribbon, Vec3 camera, List<Vec3> path,
            float width, int rgb, float opacity, boolean closed,
            float sharpness) {
        path(ribbon, camera, path, width, rgb, opacity, closed, sharpness,
                0.0f);
    }

    public static void path(
            VertexConsumer ribbon,
            Vec3 camera,
            List<Vec3> path,
            float width,
            int rgb,
            float opacity,
            boolean closed,
            float sharpness,
            float pixelization) {
        int light = AppearanceData.pack(240, 240, AppearanceData.sharpnessCode(sharpness));
        float pixelU = AppearanceData.pixelizationOffset(pixelization);
        SpriteSet sprites = SoftOrbParticle.sprites();
        if (sprites == null || path.size() < 2 || opacity <= 0f) return;

        // All quads share one sprite; V is fixed at the sprite's vertical middle, and U runs from
        // its left edge to its right edge across the ribbon.
        TextureAtlasSprite sprite = sprites.get(0, 1);
        float v = (sprite.getV0() + sprite.getV1()) * 0.5f;
        int count = path.size();
        Vec3[] binormal = new Vec3[count];
        for (int i = 0; i < count; i++) {
            // Closed paths take neighbors with wrap-around, so point 0 uses the last point as its
            // predecessor; open paths clamp at the ends.
            Vec3 before = path.get(closed ? Math.floorMod(i - 1, count) : Math.max(0, i - 1));
            Vec3 after = path.get(closed ? (i + 1) % count : Math.min(count - 1, i + 1));
            Vec3 tangent = after.subtract(before).normalize();
            Vec3 toCamera = camera.subtract(path.get(i));
            Vec3 side = tangent.cross(toCamera).normalize();
            // A cross product that comes out degenerate is replaced by the tangent crossed with
            // vertical, then by the X axis.
            if (side.lengthSqr() < 0.01) {
                side = tangent.cross(new Vec3(0, 1, 0)).normalize();
                if (side.lengthSqr() < 0.01) side = new Vec3(1, 0, 0);
            }
            // width is the offset to each side, so the ribbon is 2 × width across.
            binormal[i] = side.scale(width);
        }

        // A closed path also joins the last point back to the first, giving count segments instead
        // of count - 1.
        for (int i = 0; i < (closed ? count : count - 1); i++) {
            int next = (i + 1) % count;
            Vec3 a = path.get(i).subtract(camera);
            Vec3 b = path.get(next).subtract(camera);
            Vec3 aSide = binormal[i];
            Vec3 bSide = binormal[next];
            // Open paths fade at both ends: with five points the opacity factors are 0, 0.5, 1,
            // 0.5 and 0.
            float aOpacity = opacity * (closed
                    ? 1f
                    : Math.min(1f, Math.min(i, count - 1 - i) / 2f));
            float bOpacity = opacity * (closed
                    ? 1f
                    : Math.min(1f, Math.min(next, count - 1 - next) / 2f));

            vertex(ribbon, a.subtract(aSide), pixelU + sprite.getU0(), v, rgb,
                    aOpacity, light);
            vertex(ribbon, a.add(aSide), pixelU + sprite.getU1(), v, rgb,
                    aOpacity, light);
            vertex(ribbon, b.add(bSide), pixelU + sprite.getU1(), v, rgb,
                    bOpacity, light);
            vertex(ribbon, b.subtract(bSide), pixelU + sprite.getU0(), v, rgb,
                    bOpacity, light);
        }
    }

    /**
     * Renders a translucent ribbon lying in the horizontal plane, with its
     * winding chosen by whether the camera is above or below each segment.
     */
    public static void surface(
            VertexConsumer surface, Vec3 camera, List<Vec3> path,
            float halfWidth, int rgb, float opacity) {
        // Default sharpness is 0.65.
        surface(surface, camera, path, halfWidth, rgb, opacity,
                0.65f);
    }

    public static void surface(
            VertexConsumer surface, Vec3 camera, List<Vec3> path,
            float halfWidth, int rgb, float opacity, float sharpness) {
        // Unlike the other methods, an invalid half-width or opacity throws, NaN and infinities
        // included; zero opacity only returns.
        if (!Float.isFinite(halfWidth) || halfWidth <= 0) {
            throw new IllegalArgumentException("Surface half-width must be positive blocks");
        }
        if (!Float.isFinite(opacity) || opacity < 0 || opacity > 1) {
            throw new IllegalArgumentException("Surface opacity must be 0..1");
        }
        ParticleAppearance.checkedSharpness(sharpness);
        if (path.size() < 2 || opacity == 0) return;

        int count = path.size();
        double[] distance = new double[count];
        // distance holds cumulative arc length from the first point, so its last entry is the path
        // length.
        for (int i = 1; i < count; i++) {
            distance[i] = distance[i - 1] + path.get(i - 1).distanceTo(path.get(i));
        }
        double length = distance[count - 1];
        if (length < 0.001) return;

        int light = AppearanceData.pack(0, 0x0400, AppearanceData.sharpnessCode(sharpness));
        // Pixelization is fixed at 0 for this band.
        float pixelU = AppearanceData.pixelizationOffset(0f);
        Vec3[] right = new Vec3[count];
        float[] alpha = new float[count];

        // Horizontal side vector; the previous one is kept where the tangent is vertical.
        Vec3 previous = new Vec3(1, 0, 0);
        for (int i = 0; i < count; i++) {
            Vec3 direction = path.get(Math.min(count - 1, i + 1))
                    .subtract(path.get(Math.max(0, i - 1)));
            // (-dz, 0, dx) is perpendicular to the horizontal part of the direction, so the band
            // stays horizontal on any slope; a vertical first tangent falls back to the X axis.
            Vec3 horizontal = new Vec3(-direction.z, 0, direction.x);
            if (horizontal.lengthSqr() > 1.0e-8) previous = horizontal.normalize();
            // fade ramps from 0 at each end to 1 over min(1.75, 0.4 × length): on a 10-block path
            // a point 0.875 from an end gets a raw fade of 0.5.
            double fade = Math.min(1.0, Math.min(distance[i], length - distance[i])
                    / Math.min(1.75, length * 0.4));
            // The smootherstep 6t⁵ − 15t⁴ + 10t³ keeps t = 0.5 at 0.5, giving a width factor of
            // 0.22 + 0.78 × 0.5 = 0.61 and half alpha; the ends keep 22% of the width at zero
            // alpha.
            fade = fade * fade * fade * (fade * (fade * 6 - 15) + 10);
            right[i] = previous.scale(halfWidth * (0.22 + 0.78 * fade));
            alpha[i] = opacity * (float) fade;
        }

        // The winding flips with the camera's side so the face stays visible from
        // above and below.
        for (int i = 0; i < count - 1; i++) {
            Vec3 a = path.get(i).subtract(camera);
            Vec3 b = path.get(i + 1).subtract(camera);
            Vec3 left0 = a.subtract(right[i]);
            Vec3 right0 = a.add(right[i]);
            Vec3 left1 = b.subtract(right[i + 1]);
            Vec3 right1 = b.add(right[i + 1]);

            // The segment's height is the average of its two end points, and a camera level with
            // it counts as above.
            if (camera.y >= (path.get(i).y + path.get(i + 1).y) * 0.5) {
                surfaceVertex(surface, left0, pixelU, rgb, alpha[i], light);
                surfaceVertex(surface, right0, pixelU + 1f, rgb, alpha[i], light);
                surfaceVertex(surface, right1, pixelU + 1f, rgb, alpha[i + 1], light);
                surfaceVertex(surface, left1, pixelU, rgb, alpha[i + 1], light);
            } else {
                surfaceVertex(surface, right0, pixelU + 1f, rgb, alpha[i], light);
                surfaceVertex(surface, left0, pixelU, rgb, alpha[i], light);
                surfaceVertex(surface, left1, pixelU, rgb, alpha[i + 1], light);
                surfaceVertex(surface, right1, pixelU + 1f, rgb, alpha[i + 1], light);
            }
        }
    }

    private static void surfaceVertex(
            VertexConsumer surface, Vec3 point, float u, int rgb, float alpha, int light) {
        // Band vertices reuse the trail vertex writer, so V is 0 here too.
        trailVertex(surface, point.x, point.y, point.z, u, rgb, alpha, light);
    }

    private static void vertex(
            VertexConsumer ribbon,
            Vec3 point,
            float u,
            float v,
            int rgb,
            float opacity,
            int light) {
        // Color channels are unpacked from a 0xRRGGBB int without shading, and opacity becomes the
        // vertex alpha.
        ribbon.addVertex((float) point.x, (float) point.y, (float) point.z)
                .setUv(u, v)
                .setColor(((rgb >> 16) & 0xFF) / 255f,
                        ((rgb >> 8) & 0xFF) / 255f,
                        (rgb & 0xFF) / 255f, opacity)
                .setLight(light);
    }

    private static void trailVertex(VertexConsumer ribbon,
                                    double x, double y, double z,
                                    float u, int rgb, float opacity, int light) {
        // V is always 0, so only U varies, across the ribbon's width.
        ribbon.addVertex((float) x, (float) y, (float) z)
                .setUv(u, 0f)
                .setColor(((rgb >> 16) & 0xFF) / 255f,
                        ((rgb >> 8) & 0xFF) / 255f,
                        (rgb & 0xFF) / 255f, opacity)
                .setLight(light);
    }

    private SoftSpellPaths() {}
}

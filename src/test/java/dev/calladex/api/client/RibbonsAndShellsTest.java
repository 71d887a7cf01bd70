/*
 * Writes trail ribbons, paths, surfaces and hemisphere shells into a fresh quad buffer and checks
 * the vertices that come out. quads collects whatever a drawing call wrote, and at picks position,
 * u, alpha and light for compact comparison. Positions come out relative to the eye, so a point at
 * y 64 seen from EYE at y 65 has y -1. Each shape also has cases that draw nothing, such as too
 * few points, near-zero opacity, zero size or a degenerate view.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.fails;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import dev.calladex.Host;
import dev.calladex.api.animation.OrbTrail;
import dev.calladex.api.style.OrbStyle;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RibbonsAndShellsTest {
    static final Vec3 EYE = new Vec3(0, 65, 0);

    /**
     * Starts a QUADS buffer in the particle vertex format for one drawing call; build gives null
     * when nothing was written, and that becomes an empty list.
     */
    static List<BufferBuilder.Vertex> quads(Consumer<BufferBuilder> draw) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        draw.accept(buffer);
        MeshData mesh = buffer.build();
        return mesh == null ? List.of() : mesh.vertices();
    }

    static float[] at(BufferBuilder.Vertex v) {
        return new float[] {v.x, v.y, v.z, v.u, v.alpha, v.light};
    }

    @Test
    void trailPathAndSurfaceWriteTheirRibbons() {
        Host.fresh();
        OrbTrail trail = new OrbTrail();
        trail.update(1, 0, 64, -5, 0, 64, -6);
        boolean[] drawn = new boolean[3];
        // A trail with a single update cannot draw yet: the call returns false and writes nothing.
        assertEquals(List.of(), quads(b -> drawn[0] = SoftSpellPaths.trail(b, EYE, trail, 0.5F, 0.1F, 0xFF8000, 1)));
        trail.update(2, 0, 64, -6, 0, 64, -7);
        // At alpha 0.001 the two-update trail still draws nothing and returns false.
        assertEquals(List.of(), quads(b -> drawn[1] = SoftSpellPaths.trail(b, EYE, trail, 0.5F, 0.1F, 0xFF8000, 0.001F)));
        List<BufferBuilder.Vertex> ribbon = quads(b -> drawn[2] = SoftSpellPaths.trail(b, EYE, trail, 0.5F, 0.1F, 0xFF8000, 1));
        assertArrayEquals(new boolean[] {false, false, true}, drawn);
        // 15 quads from the tail (no width, no alpha) back 1.5 ticks to the head (0.1 each side, full alpha).
        assertEquals(60, ribbon.size());
        assertArrayEquals(new float[] {0, -1, -5, 0, 0, 0x04000000}, at(ribbon.getFirst()), 1e-5F);
        // u runs from 0 to 1 across the head, and the colour 0xFF8000 comes out as red 255, green
        // 128 and blue 0.
        assertArrayEquals(new float[] {0.1F, -1, -6.5F, 1, 255, 0x04000000}, at(ribbon.get(58)), 1e-5F);
        assertArrayEquals(new float[] {-0.1F, -1, -6.5F, 0, 255, 0x04000000}, at(ribbon.get(59)), 1e-5F);
        assertArrayEquals(new int[] {255, 128, 0}, new int[] {ribbon.get(59).red, ribbon.get(59).green, ribbon.get(59).blue});

        List<Vec3> line = List.of(new Vec3(0, 64, -5), new Vec3(1, 64, -5), new Vec3(2, 64, -5), new Vec3(3, 64, -5), new Vec3(4, 64, -5));
        List<BufferBuilder.Vertex> open = quads(b -> SoftSpellPaths.path(b, EYE, line, 0.1F, 0x00FF00, 1, false));
        // An open path fades at both ends: alpha is 0 at the first and last points, 127 at the
        // next ones and 255 at the middle point, with each of the four quads holding two vertices
        // at each of its ends.
        assertEquals(List.of(0, 0, 127, 127, 127, 127, 255, 255, 255, 255, 127, 127, 127, 127, 0, 0), open.stream().map(v -> v.alpha).toList());
        TextureAtlasSprite sprite = SoftOrbParticle.sprites().get(0, 1);
        // Width lies at right angles to both the line and the view. The line runs along x and the
        // eye looks along (0, -1, -5), giving the direction (0, 5, -1)/√26; times 0.1 that is (0,
        // 0.098058, -0.019612), added to the point (0, -1, -5). u spans the sprite's edges across
        // the width, and v sits at the sprite's middle.
        assertArrayEquals(new float[] {0, -0.901942F, -5.019612F, sprite.getU0(), 0, 0x00F000F0}, at(open.getFirst()), 1e-5F);
        assertArrayEquals(new float[] {0, -1.098058F, -4.980388F, sprite.getU1(), 0, 0x00F000F0}, at(open.get(1)), 1e-5F);
        assertEquals((sprite.getV0() + sprite.getV1()) / 2, open.getFirst().v);
        // A closed path of three points draws three quads, the last one returning to the first
        // point at x 0, with no end fade.
        List<BufferBuilder.Vertex> closed = quads(b -> SoftSpellPaths.path(b, EYE, line.subList(0, 3), 0.1F, 0x00FF00, 1, true));
        assertEquals(12, closed.size());
        assertTrue(closed.stream().allMatch(v -> v.alpha == 255));
        assertEquals(0, closed.get(10).x, 1e-6);
        // Fewer than two points, or zero opacity, draw nothing.
        assertEquals(List.of(), quads(b -> SoftSpellPaths.path(b, EYE, line.subList(0, 1), 0.1F, 0x00FF00, 1, false)));
        assertEquals(List.of(), quads(b -> SoftSpellPaths.path(b, EYE, line, 0.1F, 0x00FF00, 0, false)));

        List<Vec3> flat = List.of(new Vec3(0, 64, -5), new Vec3(5, 64, -5), new Vec3(10, 64, -5));
        List<BufferBuilder.Vertex> above = quads(b -> SoftSpellPaths.surface(b, EYE, flat, 0.5F, 0xFFFFFF, 1));
        // Three points give two quads.
        assertEquals(8, above.size());
        // Ends narrow to 22% with no alpha; the winding flips when the camera is below.
        assertArrayEquals(new float[] {0, -1, -5.11F, 0, 0, 0x2C009000}, at(above.getFirst()), 1e-5F);
        // At the middle point the full half-width of 0.5 applies (z -4.5) with alpha 255, while at
        // the ends 0.5 × 22% = 0.11 gives z -5.11.
        assertArrayEquals(new float[] {5, -1, -4.5F, 1, 255, 0x2C009000}, at(above.get(2)), 1e-5F);
        assertArrayEquals(new float[] {0, 1, -4.89F, 1, 0, 0x2C009000},
                at(quads(b -> SoftSpellPaths.surface(b, new Vec3(0, 63, 0), flat, 0.5F, 0xFFFFFF, 1)).getFirst()), 1e-5F);
        assertEquals(List.of(), quads(b -> SoftSpellPaths.surface(b, EYE, flat.subList(0, 1), 0.5F, 0xFFFFFF, 1)));
        assertEquals(List.of(), quads(b -> SoftSpellPaths.surface(b, EYE, flat, 0.5F, 0xFFFFFF, 0)));
        // Two coincident points draw nothing.
        assertEquals(List.of(), quads(b -> SoftSpellPaths.surface(b, EYE, List.of(flat.get(0), flat.get(0)), 0.5F, 0xFFFFFF, 1)));
        // Arguments are checked before the buffer is touched, so a null buffer still yields the
        // validation message.
        fails("Surface half-width must be positive blocks", () -> SoftSpellPaths.surface(null, EYE, flat, 0, 0, 1));
        fails("Surface opacity must be 0..1", () -> SoftSpellPaths.surface(null, EYE, flat, 0.5F, 0, 1.5F));
        fails("Sharpness must be between 0.25 and 4 (1 keeps the original look)",
                () -> SoftSpellPaths.surface(null, EYE, flat, 0.5F, 0, 1, 5));
    }

    @Test
    void hemispheresDrawTheirFacingPatches() {
        Host.fresh();
        int[] calls = new int[1];
        Vec3 center = new Vec3(0, 64, -5);
        // Seen from far above every patch faces the eye; each grid vertex's colour is asked once.
        for (int[] grid : new int[][] {{256, 128}, {128, 64}}) {
            calls[0] = 0;
            // The last argument picks the grid: true gives 128 by 64 and false gives 256 by 128.
            List<BufferBuilder.Vertex> shell = quads(b -> assertTrue(SoftOrbVolumes.paintedHemisphere(b, new Vec3(0, 1e6, -5), center, 1,
                    n -> { calls[0]++; return 0xFF00FF00; }, 0.5F, OrbStyle.DEFAULT, grid[0] == 128)));
            // Each patch has four vertices, and the colour function runs (w + 1) × (h + 1) times,
            // for example 257 × 129 for the larger grid.
            assertEquals(grid[0] * grid[1] * 4, shell.size());
            assertEquals((grid[0] + 1) * (grid[1] + 1), calls[0]);
            // The first vertex lies one radius along x, with y = 64 - 1e6 = -999936, and opacity
            // 0.5 gives alpha 127.
            assertArrayEquals(new float[] {1, -999936, 0, 0.795F, 127, 0x45000000}, at(shell.getFirst()), 1e-5F);
            assertArrayEquals(new int[] {0, 214, 0}, new int[] {shell.getFirst().red, shell.getFirst().green, shell.getFirst().blue});
        }
        List<BufferBuilder.Vertex> glow = quads(b -> SoftOrbVolumes.hemisphere(b, new Vec3(3, 66, -5), center, 1, 0xFFFFFF, 1, OrbStyle.DEFAULT, true));
        // Seen from (3, 66, -5), the first vertex is the centre minus the eye, (-3, -2, 0), moved
        // one radius along x.
        assertArrayEquals(new float[] {-2, -2, 0, 0.62F, 255, 0x41000000}, at(glow.getFirst()), 1e-5F);
        assertEquals(225, glow.getFirst().red);
        boolean[] drawn = new boolean[3];
        assertEquals(List.of(), quads(b -> drawn[0] = SoftOrbVolumes.hemisphere(b, EYE, center, 0, 0xFFFFFF, 1, OrbStyle.DEFAULT, true)));
        assertEquals(List.of(), quads(b -> drawn[1] = SoftOrbVolumes.hemisphere(b, EYE, center, 1, 0xFFFFFF, 0.001F, OrbStyle.DEFAULT, true)));
        assertEquals(List.of(), quads(b -> drawn[2] = SoftOrbVolumes.hemisphere(b, center, center, 1, 0xFFFFFF, 1, OrbStyle.DEFAULT, true)));
        // Zero radius, near-zero opacity and an eye at the centre each return false and write
        // nothing.
        assertArrayEquals(new boolean[] {false, false, true}, drawn);
    }
}

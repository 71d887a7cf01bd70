/*
 * Drives the casting orb that is drawn on an entity through real game ticks: a static stage hook
 * draws the orb and positions its wake on each frame, then the recorded draws are checked for
 * texture, blend state, vertex data, and the wake fading once positioning stops. A second test
 * fills the wake table to 128 entities and shows the next one pushing out the oldest. Mover gives
 * each entity a set speed, so only moving entities leave a wake to draw.
 */
package dev.calladex.api.client;

import static dev.calladex.Host.fails;
import static dev.calladex.api.client.SoftOrbRenderTest.draws;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.calladex.Host;
import dev.calladex.api.style.OrbStyle;
import dev.calladex.api.style.TrailStyle;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class CastingOrbTest {
    /**
     * Steps speed blocks along -z on each tick; a speed of 0 keeps it in place.
     */
    static final class Mover extends Entity {
        final double speed;

        Mover(Level level, double x, double speed) {
            super(level);
            this.speed = speed;
            moveTo(x, 64.5, -4, 0, 0);
            level.addFreshEntity(this);
        }

        @Override public void tick() {
            super.tick();
            setPos(getX(), getY(), getZ() - speed);
        }
    }

    /**
     * Gives -1 when a draw has no vertices, so an empty frame is told apart from a fully faded
     * one.
     */
    static int maxAlpha(BufferUploader.Draw draw) {
        return draw.mesh().vertices().stream().mapToInt(v -> v.alpha).max().orElse(-1);
    }

    @Test
    void entityRendererDrawsCastingOrbAndItsLateWakeFades() {
        Main game = Host.fresh();
        Mover mover = new Mover(game.minecraft.level, 0.5, 0.5);
        MultiBufferSource.BufferSource buffers = game.minecraft.renderBuffers().bufferSource();
        // The hook runs only for these four ticks; the finally clears it, so a failing assertion
        // cannot leave it drawing during other tests.
        SoftOrbRenderTest.stage = e -> {
            PoseStack poses = new PoseStack();
            CastingOrbTrails.position(mover, 0.5F, poses, 0.3F, 0xFF8000);
            CastingOrbMaterial.draw(poses.last(), buffers, 0.3F, 0xFF8000, 3,
                    new OrbStyle(OrbStyle.Shape.RING, 0.5F, TrailStyle.NONE, 2, 0));
            buffers.endBatch();
        };
        try {
            for (int i = 0; i < 4; i++) game.tick();
        } finally {
            SoftOrbRenderTest.stage = null;
        }
        BufferUploader.Draw orb = draws("after_particles", "calladex:casting_orb").getFirst();
        assertEquals(game.minecraft.getTextureManager().getTexture(CastingOrbMaterial.SOFT).getId(), orb.texture());
        assertTrue(orb.blend());
        BufferBuilder.Vertex corner = orb.mesh().vertices().getFirst();
        // The first corner lies at minus the size on x and y, with uv (0, 1).
        assertArrayEquals(new float[] {-0.3F, -0.3F, 0, 0, 1}, new float[] {corner.x, corner.y, corner.z, corner.u, corner.v}, 1e-5F);
        assertEquals(4, orb.vertexCount());
        // Seed 3 * 1597 mod 4096 = 695, shape RING (2) over 0xFF, sharpness 2 = code 192.
        assertEquals(0xA2FF02B7, corner.overlay);
        assertEquals(0x00F000F0, corner.light);
        assertArrayEquals(new int[] {255, 128, 0, 128}, new int[] {corner.red, corner.green, corner.blue, corner.alpha});
        // The wake is drawn after the level with blending and without depth writes, 60 vertices,
        // peak alpha 114.
        BufferUploader.Draw wake = draws("after_level", "calladex:soft_orb").getFirst();
        assertEquals(60, wake.vertexCount());
        assertTrue(wake.blend() && !wake.depthMask());
        assertEquals(114, maxAlpha(wake));
        // Not positioned any more: 114 * (1 - (k + 0.5) / 5)^2 after k ticks, none at 5, dropped after 5.
        List<Integer> fading = new ArrayList<>();
        // The first tick here is k = 1: 114 × 0.7² ≈ 56, then 0.5² gives 28, 0.3² gives 10, 0.1²
        // gives 1, and at k = 5 nothing is drawn.
        for (int i = 0; i < 5; i++) {
            game.tick();
            fading.add(draws("after_level", "calladex:soft_orb").stream().mapToInt(CastingOrbTest::maxAlpha).max().orElse(-1));
        }
        assertEquals(List.of(56, 28, 10, 1, -1), fading);
        // The entry is still counted after its last draw and is dropped one tick later;
        // positioning adds it again, and Host.fresh clears the table.
        assertEquals(1, CastingOrbTrails.qaCount());
        game.tick();
        assertEquals(0, CastingOrbTrails.qaCount());
        CastingOrbTrails.position(mover, 0.5F, new PoseStack(), 0.3F, 0xFF8000);
        assertEquals(1, CastingOrbTrails.qaCount());
        Host.fresh();
        assertEquals(0, CastingOrbTrails.qaCount());
    }

    @Test
    void the129thEntityEvictsTheOldestWake() {
        Main game = Host.fresh();
        List<Mover> movers = new ArrayList<>();
        // Entities stand 0.1 apart and only the first one moves.
        for (int i = 0; i < 129; i++) movers.add(new Mover(game.minecraft.level, i * 0.1, i == 0 ? 0.5 : 0));
        for (int t = 0; t < 3; t++) {
            // Only the first 128 are positioned, for three ticks, which fills the table.
            for (Mover mover : movers.subList(0, 128)) CastingOrbTrails.position(mover, 0.5F, new PoseStack(), 0.3F, 0xFFFFFF);
            game.tick();
        }
        assertEquals(128, CastingOrbTrails.qaCount());
        // Only the first, moving entity has a wake to draw.
        assertEquals(60, draws("after_level", "calladex:soft_orb").getFirst().vertexCount());
        // Positioning the 129th keeps the count at 128; after the next tick no wake is drawn, so
        // the entry pushed out was the first, moving one.
        CastingOrbTrails.position(movers.get(128), 0.5F, new PoseStack(), 0.3F, 0xFFFFFF);
        assertEquals(128, CastingOrbTrails.qaCount());
        game.tick();
        assertEquals(List.of(), draws("after_level", "calladex:soft_orb"));
        // A null style fails with a NullPointerException whose message is "style".
        fails(NullPointerException.class, "style", () -> CastingOrbTrails.position(movers.get(0), 0.5F, new PoseStack(), 0.3F, 0, null));
    }
}

/*
 * Keeps a short position history for each rendered orb entity so the orb can be drawn at a
 * smoothed trail head with a fading trail behind it. position() creates or refreshes an entry on
 * every frame the orb renders, records a sample and shifts the pose; tick() keeps recording every
 * client tick; render() draws all trails in one batch. Entries are keyed by entity id, capped at
 * 128, dropped after more than five game ticks without a position() call, and wiped whenever the
 * client level instance changes.
 */
package dev.calladex.api.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import dev.calladex.api.animation.OrbTrail;
import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.style.TrailStyle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Keeps bounded temporal trails bound to casting-anchored visible orbs. */
public final class CastingOrbTrails {
    /**
     * Insertion order makes the first key the earliest-added entry, which is the one the cap
     * evicts.
     */
    private static final Map<Integer, Wake> WAKES = new LinkedHashMap<>();
    private static Object lastLevel;

    private static final class Wake {
        final Entity entity;
        OrbTrail history = new OrbTrail();
        TrailStyle style = TrailStyle.TRACKED;
        long seen;
        float size;
        int color;

        Wake(Entity entity) { this.entity = entity; }
    }

    /**
     * Compared by identity, so switching worlds or dropping to no level discards every trail from
     * the previous one.
     */
    private static void syncLevel() {
        var level = Minecraft.getInstance().level;
        if (lastLevel != level) {
            WAKES.clear();
            lastLevel = level;
        }
    }

    static void tick() {
        syncLevel();
        var level = Minecraft.getInstance().level;
        if (level == null) return;
        WAKES.values().removeIf(w -> level.getGameTime() - w.seen > 5L);
        for (Wake wake : WAKES.values()) {
            if (!wake.entity.isRemoved()) record(wake);
        }
    }

    private static void record(Wake wake) {
        Entity entity = wake.entity;
        // Passes the entity's tick count together with its previous-tick and current positions.
        wake.history.update(entity.tickCount, entity.xOld, entity.yOld, entity.zOld,
                entity.getX(), entity.getY(), entity.getZ());
    }

    public static void position(Entity entity, float partial, PoseStack poses, float size, int color) {
        position(entity, partial, poses, size, color, TrailStyle.TRACKED);
    }

    public static void position(Entity entity, float partial, PoseStack poses, float size,
            int color, TrailStyle style) {
        Objects.requireNonNull(style, "style");
        syncLevel();
        Wake wake = WAKES.get(entity.getId());
        // Another entity object under the same id replaces the entry, discarding the old history.
        if (wake == null || wake.entity != entity) {
            // Evict the oldest tracked orb once the cap is reached
            if (WAKES.size() >= 128) {
                WAKES.remove(WAKES.keySet().iterator().next());
            }
            wake = new Wake(entity);
            WAKES.put(entity.getId(), wake);
        }
        // A new history length throws away recorded samples; new entries start as TRACKED, so a
        // first call with another length also rebuilds the trail.
        if (wake.style.historySize() != style.historySize()) {
            wake.history = new OrbTrail(style.historySize());
        }
        wake.style = style;
        record(wake);
        wake.size = size;
        wake.color = color;
        // render() draws an entry at full strength only while this equals the current game time.
        wake.seen = entity.level().getGameTime();
        OrbVector point = wake.history.sample(partial, 0.0);
        // Shifts the pose by the gap between the sampled trail point and the entity's interpolated
        // position, so what is drawn next sits on the trail.
        poses.translate(point.x() - Mth.lerp(partial, entity.xOld, entity.getX()),
                point.y() - Mth.lerp(partial, entity.yOld, entity.getY()),
                point.z() - Mth.lerp(partial, entity.zOld, entity.getZ()));
    }

    static void render(Camera camera, float partial) {
        syncLevel();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || WAKES.isEmpty()) return;
        long now = mc.level.getGameTime();
        WAKES.values().removeIf(w -> now - w.seen > 5L);
        BufferBuilder vertices = SoftOrbParticle.RENDER_TYPE.begin(Tesselator.getInstance(),
                mc.getTextureManager());
        Vec3 eye = camera.getPosition();
        for (Wake wake : WAKES.values()) {
            // Live entries get full opacity; others fade linearly over five ticks, e.g. last seen
            // 2 ticks ago at partial 0.5 gives 1 - 2.5/5 = 0.5, and squaring it makes opacity
            // 0.25.
            float fade = wake.seen == now && !wake.entity.isRemoved()
                    ? 1.0F : Math.clamp(1.0F - (now - wake.seen + partial) / 5.0F, 0.0F, 1.0F);
            // Skips trails beyond 64 blocks from the camera by comparing squared distances.
            if (wake.entity.position().distanceToSqr(eye) > 64.0D * 64.0D) continue;
            // Stale entries get a fixed 1.0 in place of the frame's partial tick.
            SoftSpellPaths.trail(vertices, eye, wake.history, wake.seen == now ? partial : 1.0F,
                    wake.size * wake.style.width(), wake.color,
                    wake.style.opacity() * fade * fade, wake.style.ticks(),
                    wake.style.taper(), wake.style.sharpness(), wake.style.pixelization());
        }
        // build() returns null when no trail added vertices, in which case nothing is drawn.
        MeshData mesh = vertices.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }

    public static int qaCount() { return WAKES.size(); }
    private CastingOrbTrails() {}
}

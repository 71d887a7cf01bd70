/*
 * Spawns small client particles used as feedback: motes that fly between two possibly moving
 * points, brief rising glints, and rings of motes that circle a box and then spiral into its
 * centre as a shared countdown drops. The sprite set is captured when particle providers are
 * registered; until then, or with no client level, every spawn call does nothing. A Recovery is
 * created and changed by the caller, and every mote spawned from it re-reads its bounds, remaining
 * count and cancelled flag each tick, so lowering remaining drives the return and reaching zero or
 * cancelling removes them all.
 */
package dev.calladex.api.client;

import dev.calladex.api.ParticleTypes;
import dev.calladex.api.style.OrbStyle;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Public renderer helpers for quality feedback particles. */
@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MoteParticles {
    public static final class Recovery {
        public AABB bounds;
        public int remaining, emitted, elapsed;
        public boolean cancelled;
        public final int color;
        public final int returnWindow;
        public final OrbStyle style;

        public Recovery(AABB bounds, int color, int remaining) {
            this(bounds, color, remaining, OrbStyle.DEFAULT);
        }

        public Recovery(AABB bounds, int color, int remaining, OrbStyle style) {
            this.bounds = bounds;
            this.color = color;
            this.remaining = remaining;
            this.style = Objects.requireNonNull(style);
            // Half the starting count, clamped to 4..16: 3 gives 4, 10 gives 5, 40 gives 16. It is
            // fixed here even if remaining changes later.
            returnWindow = Math.min(16, Math.max(4, remaining / 2));
        }

        public void emit() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null && sprites != null) {
                // emitted advances only when a mote is actually added, so indices stay consecutive
                // and each new mote takes the next orbit slot.
                mc.particleEngine.add(new ReturningMote(mc.level, this, emitted++, sprites));
            }
        }
    }

    private static final class ReturningMote extends SoftOrbParticle {
        private final Recovery recovery;
        private final double phase, height;
        private final int returnDelay;
        private final float size;
        private Vec3 returningOffset;
        private int returnRemaining;
        private double returnProgress;

        ReturningMote(ClientLevel level, Recovery recovery, int index, SpriteSet sprites) {
            super(level, recovery.bounds.getCenter().x, recovery.bounds.getCenter().y,
                    recovery.bounds.getCenter().z, 0, 0, 0, sprites);
            this.recovery = recovery;
            style(recovery.style);
            // Consecutive indices are spread around the orbit by a fixed angular step, with the
            // colour's green byte adding a small shared shift.
            this.phase = index * 2.399963229728653D + ((recovery.color >> 8) & 0xFF) * 0.013D;
            // Places motes on 24 vertical bands from about -0.96 to 0.96; index 1 gives 7.5/12 - 1
            // = -0.375.
            this.height = ((index * 7) % 24 + 0.5D) / 12.0D - 1.0D;
            // Delays of 0..4 stagger when each mote starts returning; size adds 0, 0.008 or 0.016
            // depending on index.
            this.returnDelay = (index * 3) % 5;
            this.size = 0.075F + ((index % 3) * 0.008F);
            // Starts invisible at 35% size; tick fades and grows it in.
            this.lifetime = 240;
            this.hasPhysics = false;
            this.quadSize = size * 0.35F;
            this.alpha = 0.0F;
            int color = recovery.color;
            setColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
            Vec3 point = recovery.bounds.getCenter().add(orbit());
            setPos(point.x, point.y, point.z);
            // Setting the previous position to the start keeps the first frame from interpolating
            // out of the box centre.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
        }

        /**
         * Elliptical orbit advancing 0.055 rad per tick, 0.17 beyond the box's half-width
         * horizontally, scaled vertically by height, with a small bob at 1.7 times the orbit rate.
         */
        private Vec3 orbit() {
            AABB box = recovery.bounds;
            double angle = phase + age * 0.055D;
            return new Vec3(
                    Math.cos(angle) * (box.getXsize() * 0.5D + 0.17D),
                    height * (box.getYsize() * 0.5D + 0.14D) + Math.sin(angle * 1.7D) * 0.045D,
                    Math.sin(angle) * (box.getZsize() * 0.5D + 0.17D));
        }

        @Override
        public void tick() {
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // Dies when the recovery is cancelled, its count reaches zero, or after 240 ticks.
            if (recovery.cancelled || recovery.remaining <= 0 || ++age >= lifetime) {
                remove();
                return;
            }
            // Fades in over 6 ticks while the offset starts 12% wider and settles onto the orbit.
            double appearance = smooth(Math.min(1.0D, age / 6.0D));
            Vec3 offset = orbit().scale(1.0D + 0.12D * (1.0D - appearance));
            // Return begins once remaining falls to max(3, returnWindow - returnDelay); with a
            // window of 8, delay 0 starts at 8 and delay 4 at 4, so motes peel off in turn.
            if (recovery.remaining <= Math.max(3, recovery.returnWindow - returnDelay)) {
                // The offset and count at the start of the return are captured once and anchor the
                // whole spiral.
                if (returningOffset == null) {
                    returningOffset = offset;
                    returnRemaining = recovery.remaining;
                }
                // Return progress never moves backwards.
                returnProgress = Math.max(returnProgress,
                        Math.max(0.0D, Math.min(1.0D,
                                1.0D - (recovery.remaining - 1.0D)
                                        / Math.max(1, returnRemaining - 1))));
                // Progress maps the countdown to 0..1: with returnRemaining 4, remaining 4, 3, 2,
                // 1 gives 0, 1/3, 2/3, 1; a captured count of 1 divides by max(1, 0) and jumps
                // straight to 1.
                double t = returnProgress;
                // The radius eases from the captured offset down to the centre while the angle
                // turns it about the vertical axis with a spin that speeds up with t squared; the
                // vertical arc peaks midway, capped at 0.2 or a fifth of the box height.
                double radius = 1.0D - smooth(t);
                double angle = 0.055D * (returnRemaining - 1) * t
                        + (2.4D + returnDelay * 0.12D) * t * t;
                double cos = Math.cos(angle), sin = Math.sin(angle);
                offset = new Vec3(
                        (returningOffset.x * cos - returningOffset.z * sin) * radius,
                        returningOffset.y * radius + Math.min(0.2D, recovery.bounds.getYsize() * 0.2D)
                                * Math.sin(Math.PI * t) * (1.0D - t),
                        (returningOffset.x * sin + returningOffset.z * cos) * radius);
            }
            Vec3 point = recovery.bounds.getCenter().add(offset);
            setPos(point.x, point.y, point.z);
            // Fully opaque until progress reaches 0.8, then eases to zero at 1.
            alpha = (float) (appearance * smooth(Math.min(1.0D, (1.0D - returnProgress) * 5.0D)));
            // Size grows from 35% to full as the mote appears, then follows 1 + 0.18 sin(pi p) -
            // 0.65 p squared during return: about 1.02 at p = 0.5 and 0.35 at p = 1.
            quadSize = size * (float) (0.35D + 0.65D * appearance)
                    * (float) (1.0D + 0.18D * Math.sin(Math.PI * returnProgress)
                            - 0.65D * returnProgress * returnProgress);
        }

        /**
         * Smoothstep: maps 0..1 onto 0..1 with zero slope at both ends.
         */
        private static double smooth(double t) { return t * t * (3.0D - 2.0D * t); }
    }

    private static final class Mote extends SoftOrbParticle {
        /**
         * Endpoints are suppliers re-read every tick, so the mote follows targets that move during
         * its 14-tick flight.
         */
        private final Supplier<Vec3> from, to;
        private final Vec3 offset;
        Mote(ClientLevel level, Supplier<Vec3> from, Supplier<Vec3> to, int color,
                Vec3 offset, SpriteSet sprites) {
            super(level, from.get().x, from.get().y, from.get().z, 0, 0, 0, sprites);
            this.from = from;
            this.to = to;
            this.offset = offset;
            this.lifetime = 14;
            this.hasPhysics = false;
            // Identity check against the Vec3.ZERO constant: passing that constant itself gives
            // the larger 0.095 size.
            this.quadSize = offset == Vec3.ZERO ? 0.095F : 0.055F;
            setColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F);
        }
        @Override
        public void tick() {
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            if (++this.age >= this.lifetime) { remove(); return; }
            // Age is already incremented, so t runs from 1/13 at age 1 to 1 at age 13.
            double t = (double) this.age / (this.lifetime - 1);
            double eased = t * t * (3.0D - 2.0D * t);
            // The offset follows a sine bulge, zero at both ends and full at mid-flight.
            Vec3 point = from.get().lerp(to.get(), eased).add(offset.scale(Math.sin(
                    t * Math.PI)));
            setPos(point.x, point.y, point.z);
            // Fully opaque until t = 0.8, then fades linearly to zero at t = 1.
            this.alpha = (float) Math.min(1.0D, (1.0D - t) * 5.0D);
        }
    }

    @SubscribeEvent
    public static void register(RegisterParticleProvidersEvent event) {
        // Captures the sprite set for the helper methods; the provider treats the velocity as per
        // tick, so the mote ends at start plus 14 times it, matching its lifetime.
        event.registerSpriteSet(ParticleTypes.QUALITY_MOTE.get(), set -> {
            sprites = set;
            return (type, level, x, y, z, dx, dy, dz) -> new Mote(level,
                    () -> new Vec3(x, y, z), () -> new Vec3(x + dx * 14.0, y + dy * 14.0, z + dz * 14.0),
                    0xBDA0F0, Vec3.ZERO, set);
        });
    }

    /**
     * Null until provider registration; every spawning method checks it first.
     */
    private static SpriteSet sprites;

    public static void transfer(Supplier<Vec3> from, Supplier<Vec3> to, int color, Vec3 offset) {
        transfer(from, to, color, offset, OrbStyle.DEFAULT);
    }

    public static void transfer(Supplier<Vec3> from, Supplier<Vec3> to, int color,
            Vec3 offset, OrbStyle style) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && sprites != null) {
            mc.particleEngine.add(new Mote(mc.level, from, to, color, offset, sprites).style(style));
        }
    }

    public static void glint(Vec3 point, double strength, int color) {
        glint(point, strength, color, OrbStyle.DEFAULT);
    }

    /**
     * Rises 0.04 blocks over the mote's life; the scale divides by the base 0.095 size so the
     * final size is 0.045 + 0.05 * strength, which is 0.095 at strength 1.
     */
    public static void glint(Vec3 point, double strength, int color, OrbStyle style) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null && sprites != null) {
            Mote mote = new Mote(mc.level, () -> point, () -> point.add(0.0D, 0.04D, 0.0D),
                    color, Vec3.ZERO, sprites);
            mote.scale((float) (0.045D + 0.050D * strength) / 0.095F);
            mote.style(style);
            mc.particleEngine.add(mote);
        }
    }

    private MoteParticles() {}
}

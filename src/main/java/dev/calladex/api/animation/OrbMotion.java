/*
 * Simulates one particle of an orb effect layer. The constructor derives a size scale from
 * strength, a per-particle variation in [0, 1) and a sphere direction from the seed and global
 * index, then places a physics body at the role's starting point. advanceTo steps that body
 * forward from the layer's phase start in half-tick substeps. Each substep either springs the body
 * toward a moving orbit target or pushes it outward with a decaying force. alive and appearance
 * depend only on the tick and the layer's role.
 */
package dev.calladex.api.animation;

import java.util.Objects;

/** Per-particle motion state of one orb effect layer, simulated in half-tick steps. */
public final class OrbMotion {
    /**
     * Renderer output: a size multiplier, an opacity clamped to 0..1, and a flag that appearance
     * sets to 1 for sparks and for cores, halos, rings and satellites once the burst starts.
     */
    public record Appearance(float scale, float alpha, float pearl) {}

    private final OrbEffect effect;
    private final OrbEffect.Layer layer;
    private final int index;
    private final int globalIndex;
    /**
     * Start tick of the layer's phase. Simulation, fade-in and lifetime all count from here.
     */
    private final int birth;
    private final double scale;
    /**
     * A value in [0, 1) that skews drag, kick speed, push strength and rendered size per particle.
     */
    private final double variation;
    private final OrbVector outward;
    private final OrbPhysics.Body body;
    /**
     * Whole ticks already integrated. It starts at birth, so ticks before the phase are never
     * simulated.
     */
    private int simulated;
    /**
     * Set on the first scatter substep so that the velocity reset and outward kick happen only
     * once.
     */
    private boolean released;
    /**
     * Running maxima over every substep, exposed through the accessors.
     */
    private double maxAcceleration;
    private double maxSpeed;

    public OrbMotion(OrbEffect effect, OrbEffect.Layer layer, int index, int globalIndex,
                     int seed, double strength) {
        this.effect = Objects.requireNonNull(effect);
        this.layer = Objects.requireNonNull(layer);
        if (index < 0 || index >= layer.count() || !Double.isFinite(strength)
                || strength <= 0 || strength > 3.5)
            throw new IllegalArgumentException("Invalid animation body");
        this.index = index;
        this.globalIndex = globalIndex;
        // Strength 1 gives scale 1, while strength 3.5 gives about 1.87, which is capped to 1.6.
        // The scale multiplies radii, the center path, force and speed caps, and rendered size.
        this.scale = Math.min(1.6, Math.sqrt(strength));
        this.birth = effect.timeline().phase(layer.phase()).start();
        // Dividing the non-negative floorMod result by its modulus keeps the value below 1.
        this.variation = Math.floorMod((seed & 0xffff) * 31 + globalIndex * 73, 65_521)
                / 65_521.0;
        this.outward = OrbVector.sphere(globalIndex + (seed & 0xff) * 131, 128);
        // initial() reads scale, birth and outward, so those fields must be set before this line.
        this.body = new OrbPhysics.Body(initial());
        this.simulated = birth;
    }

    public OrbEffect.Layer layer() { return layer; }
    public OrbVector position() { return body.position(); }
    public OrbVector velocity() { return body.velocity(); }
    public double maxAcceleration() { return maxAcceleration; }
    public double maxSpeed() { return maxSpeed; }
    public int simulated() { return simulated; }

    private OrbVector initial() {
        // Charge particles start on a shell around the origin. Sparks and shockwaves start on a
        // shell or ring around the flight center at birth. Every other role starts exactly on its
        // target, with no position error for the spring.
        if (layer.role() == OrbEffect.Role.CHARGE)
            return outward.scale(layer.radius() * scale);
        if (layer.role() == OrbEffect.Role.SPARK)
            return outward.scale(layer.radius() * scale).add(center(effect.timeline(), birth).scale(scale));
        if (layer.role() == OrbEffect.Role.SHOCKWAVE)
            return waveDirection().scale(layer.radius() * scale).add(center(effect.timeline(), birth).scale(scale));
        return target(birth);
    }

    /** Path of the effect center during the flight phase; zero from the collapse phase on. */
    public static OrbVector center(OrbTimeline timeline, double tick) {
        // The eased flight value t runs from 0 to 1. At t = 0.5 the center is (0, 1.9, 0.9), and
        // at both ends it is zero because the sines of 0, π and 2π vanish, so the path leaves and
        // returns to the origin without a jump.
        double t = timeline.eased("flight", tick);
        double end = timeline.phase("collapse").start();
        if (tick >= end) return OrbVector.ZERO;
        return new OrbVector(
                Math.sin(t * Math.PI * 2) * 1.45,
                Math.sin(t * Math.PI) * 1.9,
                Math.sin(t * Math.PI) * 0.9);
    }

    private OrbVector waveDirection() {
        // Spaces particles evenly on a unit circle in the XZ plane. For example, index 1 of 4
        // points along +Z before the tilt about X.
        double angle = Math.PI * 2 * index / layer.count();
        return new OrbVector(Math.cos(angle), 0, Math.sin(angle)).rotateX(layer.tilt());
    }

    private OrbVector target(double tick) {
        OrbTimeline timeline = effect.timeline();
        OrbVector center = center(timeline, tick);
        if (layer.role() == OrbEffect.Role.CORE || layer.role() == OrbEffect.Role.HALO)
            return center.scale(scale);

        double gather = timeline.eased("gather", tick);
        double collapse = timeline.eased("collapse", tick);
        // Constant angular acceleration, angle = spin·t + ½·spinAcceleration·t², plus an even
        // offset by index.
        double angle = layer.spin() * tick
                + 0.5 * layer.spinAcceleration() * tick * tick
                + Math.PI * 2 * index / layer.count();
        // The radius grows from 5% to full as gather eases in and shrinks to zero as collapse
        // completes. With the standard 20-tick cubic gather, tick 10 gives 0.05 + 0.95·0.125 ≈
        // 0.169 of the layer radius.
        double radius = layer.radius() * (0.05 + 0.95 * gather) * (1 - collapse);
        if (layer.role() == OrbEffect.Role.SATELLITE)
            radius *= 1 + 0.18 * Math.sin(tick * 0.09 + index);
        if (layer.role() == OrbEffect.Role.CHARGE) {
            // Charge ignores collapse. It contracts from full radius to zero using raw gather
            // progress to the power 2.7, so most of the pull-in comes late.
            double pull = Math.pow(timeline.progress("gather", tick), 2.7);
            radius = layer.radius() * (1 - pull);
        }

        // The wobble phase depends on globalIndex - index, so particles with the same offset
        // between the two indices tilt together.
        OrbVector local = new OrbVector(Math.cos(angle) * radius, 0, Math.sin(angle) * radius)
                .rotateX(layer.tilt() + 0.32 * Math.sin(
                        tick * 0.023 + (globalIndex - index) * 0.07))
                .rotateY(0.20 * Math.sin(
                        tick * 0.035 + (globalIndex - index) * 0.03));
        // Scaling after the add means the center path grows with strength too.
        return local.add(center).scale(scale);
    }

    /** Advance whole ticks, advancing by half ticks internally for symplectic Euler. */
    public void advanceTo(int tick) {
        // Clamped to the timeline duration, and it never runs backwards. From birth 0,
        // advanceTo(2) runs substeps at ticks 0.5, 1.0, 1.5 and 2.0, each with dt 0.5 and forces
        // sampled at the substep's end time.
        int end = Math.min(tick, effect.timeline().duration());
        for (; simulated < end; simulated++) {
            integrate(simulated + 0.5);
            integrate(simulated + 1.0);
        }
    }

    private void integrate(double tick) {
        OrbEffect.Role role = layer.role();
        int burst = effect.timeline().phase("burst").start();
        // Sparks and shockwaves always scatter. Other roles scatter from the burst start, except
        // core, halo and charge, which stay on springs throughout.
        boolean scattering = role == OrbEffect.Role.SPARK
                || role == OrbEffect.Role.SHOCKWAVE
                || (tick >= burst && role != OrbEffect.Role.CORE
                    && role != OrbEffect.Role.HALO
                    && role != OrbEffect.Role.CHARGE);
        OrbVector acceleration = scattering ? scatter(tick, burst) : attract(tick);
        acceleration = acceleration.limited(0.80 * scale);
        // Only scattering applies drag; spring motion is damped by the spring itself.
        double drag = scattering ? layer.drag() + variation * 0.008 : 0;
        body.advance(acceleration, drag, 0.5, 1.2 * scale);
        maxAcceleration = Math.max(maxAcceleration, acceleration.length());
        maxSpeed = Math.max(maxSpeed, body.velocity().length());
    }

    private OrbVector scatter(double tick, int burst) {
        OrbEffect.Role role = layer.role();
        OrbVector direction = role == OrbEffect.Role.SHOCKWAVE
                ? waveDirection() : outward;
        // On the first scatter, the radial velocity is removed and the tangential part is cut to
        // 18%. For example, velocity (0.1, 0.2, 0) with direction +X becomes (0, 0.036, 0); a
        // shockwave then gains 0.10·scale along X.
        if (!released) {
            OrbVector velocity = this.body.velocity();
            OrbVector tangent = velocity.subtract(
                    direction.scale(velocity.dot(direction)));
            this.body.impulse(tangent.scale(0.18).subtract(velocity));
            double speed = role == OrbEffect.Role.SHOCKWAVE
                    ? 0.10 : 0.045 + 0.025 * variation;
            this.body.impulse(direction.scale(speed * scale));
            released = true;
        }
        // Sparks and shockwaves decay from birth and others from the burst start. The time
        // constant is 10 ticks for shockwaves and 18 otherwise, so a spark 18 ticks old keeps
        // about 37% of its push.
        double elapsed = Math.max(0, tick - (role == OrbEffect.Role.SPARK
                || role == OrbEffect.Role.SHOCKWAVE ? birth : burst));
        double envelope = Math.exp(-elapsed / (role == OrbEffect.Role.SHOCKWAVE ? 10 : 18));
        // The push varies by ±25% with variation. A small X sway and a constant downward pull are
        // added, and shockwaves skip the pull.
        return direction.scale(
                layer.outwardAcceleration() * envelope * (0.75 + 0.5 * variation) * scale)
                .add(new OrbVector(0.0009 * Math.sin(tick * 0.20 + globalIndex),
                        role == OrbEffect.Role.SHOCKWAVE ? 0 : -0.0015 * scale,
                        0));
    }

    private OrbVector attract(double tick) {
        OrbTimeline timeline = effect.timeline();
        OrbVector aim = target(tick);
        // Central difference over half a tick, giving the target's velocity per tick.
        OrbVector aimVelocity = target(tick + 0.25).subtract(target(tick - 0.25)).scale(2);
        double stiffness = layer.stiffness();
        double damping = layer.damping();
        if (layer.role() == OrbEffect.Role.CHARGE)
            stiffness *= 0.25 + 2.5 * Math.pow(timeline.progress("gather", tick), 2);
        // Floors that keep particles bound to the shrinking target through collapse.
        if (tick >= timeline.phase("collapse").start()) {
            stiffness = Math.max(0.20, stiffness);
            damping = Math.max(0.62, damping);
        }
        return body.spring(aim, aimVelocity, stiffness, damping);
    }

    public boolean alive(int tick) {
        // The && binds before the ||, so the 14-tick limit past the burst start applies only to
        // core and halo, matching their alpha falloff below.
        return tick < effect.timeline().duration()
                && tick < birth + layer.life()
                && (layer.role() != OrbEffect.Role.CORE
                    && layer.role() != OrbEffect.Role.HALO
                    || tick < effect.timeline().phase("burst").start() + 14);
    }

    /** Renderer values corresponding to the phase that contains the fractional tick. */
    public Appearance appearance(double tick) {
        OrbTimeline timeline = effect.timeline();
        double burstAge = tick - timeline.phase("burst").start();
        double sinceBirth = tick - birth;
        double gather = timeline.eased("gather", tick);
        double collapse = timeline.eased("collapse", tick);
        // Fades in over 5 ticks after birth and out over the last 18 ticks before the earlier of
        // the timeline end and birth + life. SMOOTH clamps, so alpha is 0 before birth.
        double fade = OrbTimeline.Ease.SMOOTH.apply(sinceBirth / 5);
        double end = OrbTimeline.Ease.SMOOTH.apply(
                (Math.min(timeline.duration(), birth + layer.life()) - tick) / 18);
        double size = 1, alpha = fade * end, pearl = 0;

        switch (layer.role()) {
            case CORE, HALO -> {
                size = (0.07 + 0.93 * gather)
                        * (1 + 0.09 * Math.sin(tick * (0.16 + tick * 0.002)))
                        * (1 + collapse * 0.65);
                // After the burst, the end fade is replaced by a quadratic falloff. At burstAge 7,
                // size is 1.7 + 1.54 = 3.24 and alpha is fade·0.25.
                if (burstAge >= 0) {
                    size = 1.7 + burstAge * 0.22;
                    alpha = fade * Math.pow(Math.max(0, 1 - burstAge / 14), 2);
                    pearl = 1;
                }
                if (layer.role() == OrbEffect.Role.HALO) alpha *= 0.18;
            }
            case RING, SATELLITE -> {
                // Fade-in is staggered by 0.32 ticks per index, each taking 8 ticks.
                alpha *= OrbTimeline.Ease.SMOOTH.apply((tick - index * 0.32) / 8);
                size = 0.5 + 0.5 * gather;
                if (burstAge >= 0) {
                    size *= 0.65 + 0.35 * variation;
                    pearl = 1;
                } else size *= 1 + 0.08 * Math.sin(tick * 0.18 + index);
            }
            case CHARGE -> {
                size = 0.6 + variation * 0.6;
                alpha *= Math.pow(Math.max(0, 1 - timeline.progress("gather", tick)), 0.4);
            }
            case SHOCKWAVE -> {
                alpha *= Math.exp(-sinceBirth / 9);
                size = 1 + sinceBirth * 0.01;
            }
            case SPARK -> {
                size = 0.5 + variation * 1.5;
                pearl = 1;
            }
            default -> {
            }
        }
        return new Appearance((float) (size * scale),
                (float) Math.clamp(alpha, 0, 1), (float) pearl);
    }
}

/*
 * Integrates one point mass. Callers change velocity instantly with impulse, get a spring
 * acceleration from spring, and move the body with advance, which updates velocity before
 * position.
 */
package dev.calladex.api.animation;

import java.util.Objects;

/** Small deterministic point-mass integrator for animation bodies. */
public final class OrbPhysics {
    public static final class Body {
        private OrbVector position;
        private OrbVector velocity = OrbVector.ZERO;

        public Body(OrbVector position) {
            this.position = Objects.requireNonNull(position);
        }

        public OrbVector position() { return position; }
        public OrbVector velocity() { return velocity; }

        public void impulse(OrbVector impulse) {
            velocity = velocity.add(impulse);
        }

        /** Linear spring toward a possibly moving target. */
        public OrbVector spring(OrbVector target, OrbVector targetVelocity,
                                double stiffness, double damping) {
            // Stiffness times the position error plus damping times the velocity error. A body
            // already matching the target's velocity feels no damping force.
            return target.subtract(position).scale(stiffness)
                    .add(targetVelocity.subtract(velocity).scale(damping));
        }

        /** Symplectic Euler with exact exponential drag over one fixed timestep. */
        public void advance(OrbVector acceleration, double drag, double dt, double maxSpeed) {
            if (!Double.isFinite(drag + dt + maxSpeed) || drag < 0
                    || dt <= 0 || dt > 1 || maxSpeed <= 0)
                throw new IllegalArgumentException("Invalid physics step");
            // The new, dragged and capped velocity then moves the position. For example, drag 0.02
            // over dt 0.5 keeps e^-0.01 ≈ 99% of the velocity.
            velocity = velocity.add(acceleration.scale(dt))
                    .scale(Math.exp(-drag * dt))
                    .limited(maxSpeed);
            position = position.add(velocity.scale(dt));
        }
    }

    private OrbPhysics() {}
}

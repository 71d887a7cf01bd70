package dev.calladex.api.style;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Global rendering appearance for generated particle sprites. */
public final class ParticleAppearance {
    public static final float MIN_SHARPNESS = 0.25F;
    public static final float MAX_SHARPNESS = 4;

    /** The pixelization range as blocks per effect pixel; zero keeps the smooth look. */
    public static final float MIN_PIXELIZATION = 0;
    public static final float MAX_PIXELIZATION = 4;
    private static volatile float sharpness = 1;
    private static volatile float pixelization;

    /** How a player wants their own orbs to look; registered with {@link #setOwner}. */
    public record Profile(float blur, float pixelization) {
        public Profile {
            checkedBlur(blur);
            checkedPixelization(pixelization);
        }
    }

    private static final Profile DEFAULT_PROFILE = new Profile(1, 0);
    /**
     * A plain HashMap with an unsynchronized current owner, unlike the volatile globals above.
     */
    private static final Map<UUID, Profile> OWNERS = new HashMap<>();
    private static UUID owner;

    public static void setOwner(UUID owner, Profile profile) {
        OWNERS.put(Objects.requireNonNull(owner), Objects.requireNonNull(profile));
    }

    public static Profile profile(UUID owner) {
        // An unknown or null owner gets the default profile. The local* methods instead leave the
        // value unchanged when no profile is registered.
        return OWNERS.getOrDefault(owner, DEFAULT_PROFILE);
    }

    public static void clearOwners() {
        OWNERS.clear();
        // Also clears the current owner; a Scope that is still open restores its saved owner when
        // it closes.
        owner = null;
    }

    public static UUID owner() {
        return owner;
    }

    /** Renders like another player's orbs until the scope closes; scopes nest. */
    public static Scope forOwner(UUID id) {
        // The scope saves the previous owner and restores it on close. Nested scopes must close in
        // reverse order, as try-with-resources does.
        Scope scope = new Scope(owner);
        owner = id;
        return scope;
    }

    public static final class Scope implements AutoCloseable {
        private final UUID previous;

        private Scope(UUID previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            owner = previous;
        }
    }

    /** The sharpness to render with: the value divided by the current owner's blur, if one is set. */
    public static float localSharpness(float value) {
        Profile p = OWNERS.get(owner);
        // With value 2 and blur 4 the result is 0.5. With value 0.5 and blur 4 the result is
        // 0.125, which is clamped up to 0.25.
        return p == null ? value : Math.clamp(value / p.blur(), MIN_SHARPNESS, MAX_SHARPNESS);
    }

    /** The bucket size to render with: whichever of the two chunkinesses is coarser. */
    public static float localPixelization(float value) {
        Profile p = OWNERS.get(owner);
        // A profile can only make the effect coarser: value 0.5 with profile 2 gives 2, and
        // profile 0 never lowers the value.
        return p == null ? value : Math.max(value, p.pixelization());
    }

    public static float pixelization() {
        return pixelization;
    }

    public static void setPixelization(float value) {
        pixelization = checkedPixelization(value);
    }

    public static float checkedPixelization(float value) {
        if (!Float.isFinite(value) || value < MIN_PIXELIZATION || value > MAX_PIXELIZATION) {
            throw new IllegalArgumentException("Pixelization must be between 0 and 4 (0 keeps the smooth look)");
        }
        return value;
    }

    public static float sharpness() {
        return sharpness;
    }

    /** Global softness applied to generated sprites; 1 keeps the original look. */
    public static float blur() {
        return 1 / sharpness;
    }

    public static void setBlur(float blur) {
        // Blur 2 sets sharpness to 0.5.
        setSharpness(1 / checkedBlur(blur));
    }

    public static float checkedBlur(float blur) {
        if (!Float.isFinite(blur) || blur < MIN_BLUR || blur > MAX_BLUR) {
            throw new IllegalArgumentException("Blur must be between 0.25 and 4 (1 keeps the original look)");
        }
        return blur;
    }

    public static void setSharpness(float value) {
        sharpness = checkedSharpness(value);
    }

    public static float checkedSharpness(float value) {
        if (!Float.isFinite(value) || value < MIN_SHARPNESS || value > MAX_SHARPNESS) {
            throw new IllegalArgumentException("Sharpness must be between 0.25 and 4 (1 keeps the original look)");
        }
        return value;
    }

    /**
     * These mirror the sharpness bounds, so 1 / blur always passes checkedSharpness. They are
     * constants, so declaring them after checkedBlur is harmless.
     */
    public static final float MIN_BLUR = 0.25F;

    public static final float MAX_BLUR = 4;

    private ParticleAppearance() {
    }
}

package dev.calladex.api.client;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/** Event carrying the camera and partial tick for particle rendering. */
public final class ParticleRenderEvent extends Event {
    /**
     * Values are fixed at construction and never changed.
     */
    private final Camera camera;
    private final float partialTick;

    /** Creates a render-event snapshot for one camera. */
    public ParticleRenderEvent(Camera camera, float partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    /** Camera being rendered. */
    public Camera camera() {
        return camera;
    }

    /** Minecraft partial-tick fraction for interpolation. */
    public float partialTick() {
        return partialTick;
    }
}

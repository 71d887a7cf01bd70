// Stand-in for NeoForge 21.1: fired on the game bus at stages of drawing the level.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    /**
     * NeoForge has more stages than these two, among them AFTER_SKY and AFTER_WEATHER.
     */
    public enum Stage { AFTER_PARTICLES, AFTER_LEVEL }

    private final Stage stage;
    private final LevelRenderer levelRenderer;
    private final Matrix4f modelViewMatrix;
    private final DeltaTracker partialTick;
    private final Camera camera;
    private final Frustum frustum;

    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, Matrix4f modelViewMatrix, DeltaTracker partialTick,
            Camera camera, Frustum frustum) {
        this.stage = stage;
        this.levelRenderer = levelRenderer;
        this.modelViewMatrix = modelViewMatrix;
        this.partialTick = partialTick;
        this.camera = camera;
        this.frustum = frustum;
    }

    public Stage getStage() { return stage; }
    public LevelRenderer getLevelRenderer() { return levelRenderer; }
    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
    public Frustum getFrustum() { return frustum; }
}

// Stand-in for the game (Minecraft 1.21.1): the client. Runs client ticks and frames on its own thread; a frame
// draws the particle pass, posts the level stage events and draws the open screen into the frame log.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac");
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final ParticleEngine particleEngine;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final Thread thread = Thread.currentThread();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget;
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final int guiScale;
    private boolean pause;
    private GuiGraphics lastGui = new GuiGraphics();

    public Minecraft(int windowWidth, int windowHeight, int guiScale) {
        this.guiScale = guiScale;
        this.mainRenderTarget = new TextureTarget(windowWidth, windowHeight, true, ON_OSX);
        this.particleEngine = new ParticleEngine(textureManager);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    public boolean isPaused() { return pause; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public TextureManager getTextureManager() { return textureManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    /**
     * Rounds down; the game's window rounds the scaled size up, so 853 pixels at scale 2 gives 426
     * here and 427 there.
     */
    public int guiWidth() { return mainRenderTarget.width / guiScale; }
    public int guiHeight() { return mainRenderTarget.height / guiScale; }
    public GuiGraphics lastGui() { return lastGui; }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen screen) {
        // The old screen gets no removed call and null just clears it; the game calls removed and
        // may open another screen for null.
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth(), guiHeight());
    }

    /** Joins a level (null leaves it); the particles of the old level go with it. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        particleEngine.setLevel(level);
        if (level != null) level.addFreshEntity(player);
    }

    /** A menu that pauses the game stops the level, its entities and particles, but not the tick events. */
    public void tick() {
        if (!isSameThread()) throw new IllegalStateException("Client ticks run on the client thread");
        // Any pausing screen pauses here; the game pauses only a singleplayer, unpublished world.
        pause = screen != null && screen.isPauseScreen();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (!pause && level != null) {
            level.tick();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void renderFrame(float partialTick) {
        BufferUploader.beginFrame();
        gameRenderer.beginFrame();
        if (level != null && player != null) {
            camera.setup(player, partialTick);
            Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
            Frustum frustum = new Frustum();
            DeltaTracker delta = runsNormally -> partialTick;
            // Fog is fixed here, a sky-blue last tenth of the view distance; the game's fog
            // follows camera, biome and weather.
            RenderSystem.setShaderFogStart(Level.VIEW_DISTANCE * 16 * 0.9F);
            RenderSystem.setShaderFogEnd(Level.VIEW_DISTANCE * 16);
            RenderSystem.setShaderFogColor(0.6F, 0.75F, 1.0F, 1.0F);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            mainRenderTarget.bindWrite(true);
            BufferUploader.setPass("particles");
            particleEngine.render(gameRenderer.lightTexture(), camera, partialTick, frustum, type -> true);
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                BufferUploader.setPass(stage.name().toLowerCase(Locale.ROOT));
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, levelRenderer, modelView, delta, camera, frustum));
            }
        }
        BufferUploader.setPass("gui");
        lastGui = new GuiGraphics();
        if (screen != null) screen.render(lastGui, -1, -1, partialTick);
    }
}

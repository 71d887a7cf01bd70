/*
 * Plays example particle shows in front of the player. A factory builds a show and admits it into
 * the shared ACTIVE set only if the client can display it. The client tick handler then spawns,
 * ages, switches and finally closes each admitted show. A show runs one variant in one mode, a
 * three-column comparison across MODES when mode is null, or a tour that steps through every
 * variant one SLOT at a time. Its particles read the show's center and right/depth axes each tick
 * to place themselves, and the render handler draws extra casting orbs for the comet variant.
 */
package dev.calladex.examples;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.calladex.api.animation.OrbVector;
import dev.calladex.api.client.CastingOrbMaterial;
import dev.calladex.api.client.ParticleRenderEvent;
import dev.calladex.api.client.SoftOrbParticle;
import dev.calladex.api.style.MistStyle;
import dev.calladex.api.style.OrbStyle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "calladex", value = Dist.CLIENT)
public final class ShowcasePlayer implements AutoCloseable {

    /**
     * Admitted shows in admission order, at most two at once; entries leave only through close().
     */
    private static final Set<ShowcasePlayer> ACTIVE = new LinkedHashSet<>();
    /**
     * Cached values() arrays; tours index them by age / SLOT to pick the current variant.
     */
    private static final ShowcaseCatalog.Variant[] VARIANTS = ShowcaseCatalog.Variant.values();
    private static final ShowcaseCatalog.Mode[] MODES = ShowcaseCatalog.Mode.values();
    private static final SimpleParticleCatalog.Variant[] SIMPLE_VARIANTS = SimpleParticleCatalog.Variant.values();

    /**
     * Particles this show has handed to the particle engine; clearParticles removes them from both
     * the engine and this list.
     */
    private final List<SoftOrbParticle> particles = new ArrayList<>();
    private final ClientLevel level;
    private final Vec3 center;
    /**
     * Unit horizontal vector to the player's right at creation, e.g. looking along -Z gives +X;
     * columns and lateral offsets run along it.
     */
    private final Vec3 right;
    /**
     * Right turned a quarter turn, so it points back toward the player: looking along -Z gives +Z.
     */
    private final Vec3 depth;
    /**
     * Null selects the comparison layout, with one column per mode.
     */
    private final ShowcaseCatalog.Mode mode;
    private final ShowcaseAppearance appearance;
    private final boolean tour;
    /**
     * Null for simple shows; during a tour it is replaced every SLOT ticks.
     */
    private ShowcaseCatalog.Variant variant;
    private SimpleParticleCatalog.Variant simpleVariant;
    /**
     * Starts true, so a show that was never admitted reports not playing and close() on it does
     * nothing.
     */
    private boolean closed = true;
    /**
     * Set on the first unpaused tick, when the particles are spawned.
     */
    private boolean started;
    /**
     * Counts unpaused ticks after the spawn tick; the spawn tick itself adds nothing.
     */
    private int age;

    /**
     * One gallery variant in one mode, shown in a single column.
     */
    public static ShowcasePlayer play(ShowcaseCatalog.Variant variant, ShowcaseCatalog.Mode mode, Vec3 center) {
        return create(Objects.requireNonNull(variant), Objects.requireNonNull(mode), center, false);
    }

    /**
     * Null mode lays the variant out three times side by side, one column per mode.
     */
    public static ShowcasePlayer compare(ShowcaseCatalog.Variant variant, Vec3 center) {
        return create(Objects.requireNonNull(variant), null, center, false);
    }

    /**
     * Starts at the first variant in comparison layout; the tick handler advances it.
     */
    public static ShowcasePlayer tour(Vec3 center) {
        return create(VARIANTS[0], null, center, true);
    }

    public static ShowcasePlayer tour(ShowcaseCatalog.Mode mode, Vec3 center) {
        return create(VARIANTS[0], Objects.requireNonNull(mode), center, true);
    }

    public static ShowcasePlayer playSimple(SimpleParticleCatalog.Variant variant,
            ShowcaseCatalog.Mode mode, Vec3 center) {
        // A null gallery variant selects the simple-particle path everywhere else in the class.
        return create(null, Objects.requireNonNull(variant), Objects.requireNonNull(mode), center, false);
    }

    public static ShowcasePlayer compareSimple(SimpleParticleCatalog.Variant variant, Vec3 center) {
        return create(null, Objects.requireNonNull(variant), null, center, false);
    }

    public static ShowcasePlayer simpleTour(Vec3 center) {
        return create(null, SIMPLE_VARIANTS[0], null, center, true);
    }

    public static ShowcasePlayer simpleTour(ShowcaseCatalog.Mode mode, Vec3 center) {
        return create(null, SIMPLE_VARIANTS[0], Objects.requireNonNull(mode), center, true);
    }

    /**
     * Appearance overloads fix the mode to NORMAL, so they always show a single column.
     */
    public static ShowcasePlayer play(ShowcaseCatalog.Variant variant,
                                      ShowcaseAppearance appearance, Vec3 center) {
        return create(Objects.requireNonNull(variant), null, ShowcaseCatalog.Mode.NORMAL, center,
                false, Objects.requireNonNull(appearance));
    }

    public static ShowcasePlayer tour(ShowcaseAppearance appearance, Vec3 center) {
        return create(VARIANTS[0], null, ShowcaseCatalog.Mode.NORMAL, center, true,
                Objects.requireNonNull(appearance));
    }

    public static ShowcasePlayer playSimple(SimpleParticleCatalog.Variant variant,
            ShowcaseAppearance appearance, Vec3 center) {
        return create(null, Objects.requireNonNull(variant), ShowcaseCatalog.Mode.NORMAL, center,
                false, Objects.requireNonNull(appearance));
    }

    public static ShowcasePlayer simpleTour(ShowcaseAppearance appearance, Vec3 center) {
        return create(null, SIMPLE_VARIANTS[0], ShowcaseCatalog.Mode.NORMAL, center, true,
                Objects.requireNonNull(appearance));
    }

    private ShowcasePlayer(ShowcaseCatalog.Variant variant,
                           SimpleParticleCatalog.Variant simpleVariant, ShowcaseCatalog.Mode mode,
                           Vec3 center, boolean tour, ShowcaseAppearance appearance) {
        this.variant = variant;
        this.simpleVariant = simpleVariant;
        this.mode = mode;
        this.center = center;
        this.tour = tour;
        this.appearance = appearance;
        Minecraft minecraft = Minecraft.getInstance();
        this.level = minecraft.level;
        // Without a player the view is taken as looking along -Z.
        Vec3 look = minecraft.player == null ? new Vec3(0.0D, 0.0D, -1.0D)
                : minecraft.player.getLookAngle();
        // Look rotated a quarter turn about the vertical axis, ignoring pitch.
        Vec3 horizontal = new Vec3(-look.z, 0.0D, look.x).normalize();
        // When the look is straight up or down the horizontal vector has no length, so +X is used
        // instead.
        this.right = horizontal.lengthSqr() < 0.1D ? new Vec3(1.0D, 0.0D, 0.0D) : horizontal;
        this.depth = new Vec3(-right.z, 0.0D, right.x);
    }

    private static ShowcasePlayer create(ShowcaseCatalog.Variant variant, ShowcaseCatalog.Mode mode,
            Vec3 center, boolean tour) {
        return create(variant, null, mode, center, tour);
    }

    private static ShowcasePlayer create(ShowcaseCatalog.Variant variant,
            SimpleParticleCatalog.Variant simpleVariant, ShowcaseCatalog.Mode mode, Vec3 center,
            boolean tour) {
        return create(variant, simpleVariant, mode, center, tour, null);
    }

    private static ShowcasePlayer create(ShowcaseCatalog.Variant variant,
            SimpleParticleCatalog.Variant simpleVariant, ShowcaseCatalog.Mode mode, Vec3 center,
            boolean tour, ShowcaseAppearance appearance) {
        Objects.requireNonNull(center, "center");
        // The sum is non-finite whenever any coordinate is NaN or infinite.
        if (!Double.isFinite(center.x + center.y + center.z)) {
            throw new IllegalArgumentException("Center must be finite");
        }
        ShowcasePlayer show = new ShowcasePlayer(variant, simpleVariant, mode, center, tour,
                appearance);
        Minecraft minecraft = Minecraft.getInstance();
        // Worst-case particle counts already held by admitted shows.
        int reserved = ACTIVE.stream().mapToInt(ShowcasePlayer::reservation).sum();
        // Admission needs a level, a player, loaded sprites, particles above MINIMAL, fewer than
        // two admitted shows and a combined reservation of at most 192; e.g. a simple comparison
        // reserves 3 rows × 3 columns = 9.
        if (minecraft.level != null && minecraft.player != null
                && SoftOrbParticle.sprites() != null
                && minecraft.options.particles().get() != ParticleStatus.MINIMAL
                && ACTIVE.size() < 2 && reserved + show.reservation() <= 192) {
            // Every column anchor must lie within 32 blocks (1024 squared) of the player;
            // otherwise the show is returned unadmitted and stays closed.
            for (int column = 0; column < (mode == null ? 3 : 1); column++) {
                if (show.anchor(column).distanceToSqr(minecraft.player.position()) > 1_024.0D) {
                    return show;
                }
            }
            show.closed = false;
            ACTIVE.add(show);
        }
        return show;
    }

    public boolean isPlaying() {
        return !closed;
    }

    public ShowcaseCatalog.Variant variant() {
        return variant;
    }

    public SimpleParticleCatalog.Variant simpleVariant() {
        return simpleVariant;
    }

    /**
     * A tour lasts one SLOT per variant, e.g. nine simple variants give 9 × SLOT ticks; a single
     * show lasts DURATION.
     */
    public int duration() {
        return tour ? (simpleVariant == null ? VARIANTS.length : SIMPLE_VARIANTS.length) * ShowcaseCatalog.SLOT
                : ShowcaseCatalog.DURATION;
    }

    /**
     * Counts only living particles, since dead ones stay in the list until the next clear.
     */
    public int liveParticles() {
        return (int) particles.stream().filter(Particle::isAlive).count();
    }

    /**
     * In comparison layout column c sits (c − 1) × gap along right, e.g. simple columns at −3.2, 0
     * and +3.2 blocks; otherwise the one column is the center.
     */
    private Vec3 anchor(int column) {
        double gap = simpleVariant == null ? ShowcaseCatalog.COMPARISON_SPACING
                : SimpleParticleCatalog.COLUMN_GAP;
        return mode == null
                ? center.add(right.scale((column - 1) * gap)) : center;
    }

    /**
     * Maps a local point to world space: x along right, y straight up, z along depth.
     */
    private Vec3 world(int column, OrbVector point) {
        return anchor(column).add(right.scale(point.x())).add(0.0D, point.y(), 0.0D)
                .add(depth.scale(point.z()));
    }

    /**
     * Position inside the current tour slot; for a single show it is the plain age.
     */
    private int localAge() {
        return tour ? age % ShowcaseCatalog.SLOT : age;
    }

    private int columns() {
        return mode == null ? 3 : 1;
    }

    /**
     * Comparison column c uses MODES[c], so columns 0 to 2 map to the first three modes.
     */
    private ShowcaseCatalog.Mode columnMode(int column) {
        return mode == null ? MODES[column] : mode;
    }

    /**
     * The optional appearance is applied on top of every style the catalogs produce.
     */
    private OrbStyle styled(OrbStyle style) {
        return appearance == null ? style : appearance.apply(style);
    }

    /**
     * Worst case per show, checked at admission; it ignores the halving applied under DECREASED
     * particles.
     */
    private int reservation() {
        return (simpleVariant == null ? ShowcaseCatalog.MAX_PARTICLES
                : SimpleParticleCatalog.ROWS) * columns();
    }

    private void spawnParticles() {
        // Clearing first keeps a tour slot change from leaving the previous variant's particles
        // behind.
        clearParticles();
        if (simpleVariant != null) {
            for (int column = 0; column < columns(); column++) {
                for (int row = 0; row < SimpleParticleCatalog.ROWS; row++) {
                    SimpleOrb particle = new SimpleOrb(this, column, row);
                    particles.add(particle);
                    Minecraft.getInstance().particleEngine.add(particle);
                }
            }
            return;
        }
        // DECREASED particles keep every second orb, e.g. a count of 24 spawns indices 0, 2, … 22,
        // i.e. 12 per column.
        int stride = Minecraft.getInstance().options.particles().get()
                == ParticleStatus.DECREASED ? 2 : 1;
        for (int column = 0; column < columns(); column++) {
            for (int index = 0; index < variant.count; index += stride) {
                GalleryOrb particle = new GalleryOrb(this, column, index);
                particles.add(particle);
                Minecraft.getInstance().particleEngine.add(particle);
            }
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Iterates a copy because close() removes shows from ACTIVE inside the loop.
        for (ShowcasePlayer show : List.copyOf(ACTIVE)) {
            // A changed level, a missing player, MINIMAL particles or moving more than 32 blocks
            // from the center ends the show.
            if (minecraft.level != show.level || minecraft.player == null
                    || minecraft.options.particles().get() == ParticleStatus.MINIMAL
                    || minecraft.player.position().distanceToSqr(show.center) > 1_024.0D) {
                show.close();
                continue;
            }
            // While paused nothing ages or spawns, so the show resumes where it stopped.
            if (minecraft.isPaused()) {
                continue;
            }
            // The first unpaused tick only spawns; aging starts on the next tick, keeping age
            // equal to the particles' own age.
            if (!show.started) {
                show.started = true;
                show.spawnParticles();
                continue;
            }
            // Age is below duration on every later branch, so the tour index below stays within
            // the variant array.
            if (++show.age >= show.duration()) {
                show.close();
                continue;
            }
            // At each slot boundary the next variant takes over, e.g. age 2 × SLOT selects index
            // 2, and fresh particles are spawned.
            if (show.tour && show.age % ShowcaseCatalog.SLOT == 0) {
                int index = show.age / ShowcaseCatalog.SLOT;
                if (show.simpleVariant == null) {
                    show.variant = VARIANTS[index];
                } else {
                    show.simpleVariant = SIMPLE_VARIANTS[index];
                }
                show.spawnParticles();
            } else if (show.localAge() == ShowcaseCatalog.DURATION + 1) {
                show.clearParticles();
            }
        }
    }

    @SubscribeEvent
    public static void render(ParticleRenderEvent event) {
        // Skips all state saving unless some started show is inside its active window with the
        // comet variant.
        if (ACTIVE.stream().noneMatch(show -> show.started && show.localAge() < ShowcaseCatalog.DURATION
                && show.variant == ShowcaseCatalog.Variant.COMETS)) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The shader and texture slot 0 are saved here so the finally block can put them back.
        ShaderInstance oldShader = RenderSystem.getShader();
        int oldTexture = RenderSystem.getShaderTexture(0);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        boolean casting = false;
        try {
            for (ShowcasePlayer show : ACTIVE) {
                if (!show.started || show.localAge() >= ShowcaseCatalog.DURATION) {
                    continue;
                }
                // One tick behind plus partialTick, matching the particles, which draw between
                // their previous and current tick positions.
                double time = Math.max(0.0F, show.localAge() - 1
                        + event.partialTick());
                // Only the comet variant gets casting orbs; other shows are passed over.
                if (show.variant != ShowcaseCatalog.Variant.COMETS) {
                    continue;
                }
                for (int column = 0; column < show.columns(); column++) {
                    // Indices 0, 8 and 16: three casting heads per column, using the same samples,
                    // colors and seeds as the gallery orbs with those indices.
                    for (int i = 0; i < 24; i += 8) {
                        ShowcaseCatalog.Sample sample = ShowcaseCatalog.sample(show.variant, i, time, ShowcaseCatalog.SEED);
                        Vec3 point = show.world(column, sample.position());
                        PoseStack pose = pose(event, point);
                        OrbStyle style = show.styled(OrbStyle.DEFAULT
                                .withSharpness(show.columnMode(column).sharpness))
                                .withOpacity(sample.opacity());
                        CastingOrbMaterial.draw(pose.last(), buffers, 0.30F,
                                ShowcaseCatalog.color(show.variant, i),
                                ShowcaseCatalog.materialSeed(show.variant, i, ShowcaseCatalog.SEED), style);
                        casting = true;
                    }
                }
            }
            // The batch is flushed only when at least one orb was drawn.
            if (casting) {
                buffers.endBatch();
            }
        } finally {
            // Runs even if drawing throws, restoring the saved shader and texture and leaving
            // depth test and default blending on with depth writes off.
            RenderSystem.setShader(() -> oldShader);
            RenderSystem.setShaderTexture(0, oldTexture);
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);
        }
    }

    /**
     * Builds a camera-relative pose: translate by the offset from the eye, then rotate by the
     * camera's rotation so the quad faces the viewer.
     */
    private static PoseStack pose(ParticleRenderEvent event, Vec3 point) {
        PoseStack poseStack = new PoseStack();
        Vec3 eye = event.camera().getPosition();
        poseStack.translate(point.x - eye.x, point.y - eye.y, point.z - eye.z);
        poseStack.mulPose(event.camera().rotation());
        return poseStack;
    }

    private void clearParticles() {
        particles.forEach(Particle::remove);
        particles.clear();
    }

    @Override
    public void close() {
        // Repeated calls do nothing, so the tick handler and callers may both close a show.
        if (closed) {
            return;
        }
        closed = true;
        clearParticles();
        ACTIVE.remove(this);
    }

    /**
     * One simple orb for a (column, row) cell; it recomputes its position, size and opacity from
     * the catalog on every tick.
     */
    private static final class SimpleOrb extends SoftOrbParticle {

        private final ShowcasePlayer owner;
        private final int column;
        private final int row;

        SimpleOrb(ShowcasePlayer owner, int column, int row) {
            // Spawned at the center and moved to its real position by update() before the
            // constructor returns.
            super(owner.level, owner.center.x, owner.center.y, owner.center.z, 0.0D, 0.0D, 0.0D,
                    sprites(), SimpleParticleCatalog.materialSeed(owner.simpleVariant));
            this.owner = owner;
            this.column = column;
            this.row = row;
            // Matches the show's DURATION, so the orb expires on its own when the single-show
            // window ends.
            this.lifetime = ShowcaseCatalog.DURATION;
            this.style(owner.styled(SimpleParticleCatalog.style(owner.simpleVariant,
                    owner.columnMode(column))));
            this.mistStyle(MistStyle.DEFAULT.withGrowth(1.0D, 1.0D));
            int color = SimpleParticleCatalog.color(row);
            // Unpacks 0xRRGGBB into 0–1 channels, e.g. 0x75E9E3 gives red 0x75 / 255 ≈ 0.46.
            this.setColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F);
            this.update();
            // Copying the position into the previous position stops the first frame from drawing a
            // streak from the center.
            xo = x;
            yo = y;
            zo = z;
        }

        private void update() {
            // The catalog sample depends only on variant, row and this particle's age, so the orb
            // holds no motion state of its own.
            SimpleParticleCatalog.Sample sample = SimpleParticleCatalog.sample(owner.simpleVariant,
                    row, age);
            Vec3 point = owner.world(column, sample.position());
            setPos(point.x, point.y, point.z);
            quadSize = sample.size();
            alpha = sample.opacity();
        }

        @Override
        public void tick() {
            // super.tick advances age and may remove the particle; update() runs only while it is
            // still alive.
            super.tick();
            if (isAlive()) {
                update();
            }
        }
    }

    /**
     * One gallery orb for a (column, index) pair, driven like SimpleOrb but sampled from
     * ShowcaseCatalog with the shared seed.
     */
    private static final class GalleryOrb extends SoftOrbParticle {

        private final ShowcasePlayer owner;
        private final int column;
        private final int index;

        GalleryOrb(ShowcasePlayer owner, int column, int index) {
            super(owner.level, owner.center.x, owner.center.y, owner.center.z, 0.0D, 0.0D, 0.0D,
                    sprites(), ShowcaseCatalog.materialSeed(owner.variant, index, ShowcaseCatalog.SEED));
            this.owner = owner;
            this.column = column;
            this.index = index;
            this.lifetime = ShowcaseCatalog.DURATION;
            // The column's mode sets the style, which is how comparison columns differ from one
            // another.
            this.style(owner.styled(ShowcaseCatalog.style(owner.variant, index,
                    owner.columnMode(column))));
            int color = ShowcaseCatalog.color(owner.variant, index);
            this.setColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F);
            // Places the orb at its age-0 sample and copies it into the previous position, so
            // nothing is drawn at the center.
            this.update();
            xo = x;
            yo = y;
            zo = z;
        }

        private void update() {
            // Sampled at the particle's age, which tracks the show's localAge because both start
            // counting at spawn.
            ShowcaseCatalog.Sample frame = ShowcaseCatalog.sample(owner.variant, index, age, ShowcaseCatalog.SEED);
            Vec3 point = owner.world(column, frame.position());
            setPos(point.x, point.y, point.z);
            quadSize = frame.size();
            alpha = frame.opacity();
        }

        @Override
        public void tick() {
            super.tick();
            if (isAlive()) {
                update();
            }
        }
    }
}

// Stand-in for the game (Minecraft 1.21.1): makes, keeps, ticks and draws the client's particles.
package net.minecraft.client.particle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.RandomSource;

/**
 * Keeps live particles per render type, ticks them and draws each type into one buffer; reload
 * fills the sprite sets from particles/NAME.json. Unlike the game's engine, add puts a particle in
 * at once instead of queuing it for the next tick, and no cap of 16384 per render type evicts the
 * oldest.
 */
public class ParticleEngine {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The sprites of one particle definition, filled when the definitions are loaded. */
    private static final class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }

    private final Map<ResourceLocation, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
    private final Map<ParticleRenderType, List<Particle>> particles = new LinkedHashMap<>();
    private final Map<Particle, ResourceLocation> types = new IdentityHashMap<>();
    private final TextureAtlas atlas;
    private final TextureManager textures;
    private ClientLevel level;

    public ParticleEngine(TextureManager textures) {
        this.textures = textures;
        this.atlas = new TextureAtlas();
        textures.register(TextureAtlas.LOCATION_PARTICLES, atlas);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    /** Reads particles/NAME.json of each sprite-set type and stitches the textures it lists. */
    public void reload(ResourceProvider resources) throws IOException {
        Map<ResourceLocation, List<ResourceLocation>> definitions = new LinkedHashMap<>();
        Set<ResourceLocation> names = new LinkedHashSet<>();
        for (ResourceLocation id : spriteSets.keySet()) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
            try (Reader reader = new InputStreamReader(resources.open(file), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!json.has("textures")) throw new IllegalStateException("Missing texture list for particle " + id);
                List<ResourceLocation> list = new ArrayList<>();
                json.getAsJsonArray("textures").forEach(t -> list.add(ResourceLocation.parse(t.getAsString())));
                definitions.put(id, list);
                names.addAll(list);
            }
        }
        atlas.stitch(names, resources);
        definitions.forEach((id, list) -> spriteSets.get(id).sprites = list.stream().map(atlas::getSprite).toList());
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
        types.clear();
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(id);
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, dx, dy, dz);
        if (particle != null) {
            add(particle);
            types.put(particle, id);
        }
        return particle;
    }

    /** A particle whose group already has its limit of live particles is not added. */
    public void add(Particle particle) {
        if (particle.getParticleGroup().isPresent()) {
            var group = particle.getParticleGroup().get();
            long live = particles.values().stream().flatMap(List::stream)
                    .filter(p -> p.isAlive() && p.getParticleGroup().filter(g -> g == group).isPresent()).count();
            if (live >= group.getLimit()) return;
        }
        particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayList<>()).add(particle);
    }

    public void tick() {
        for (List<Particle> list : particles.values()) {
            for (Particle particle : List.copyOf(list)) {
                particle.tick();
            }
            list.removeIf(p -> {
                boolean gone = !p.isAlive();
                if (gone) types.remove(p);
                return gone;
            });
        }
    }

    /** Draws each accepted render type whose begin gives a buffer. */
    public void render(LightTexture light, Camera camera, float partialTick, Frustum frustum, Predicate<ParticleRenderType> filter) {
        // The light texture and frustum go unused here, whereas the game turns on the light layer
        // and NeoForge skips particles outside the frustum.
        for (Map.Entry<ParticleRenderType, List<Particle>> entry : particles.entrySet()) {
            if (!filter.test(entry.getKey()) || entry.getValue().isEmpty()) continue;
            BufferBuilder buffer = entry.getKey().begin(Tesselator.getInstance(), textures);
            if (buffer == null) continue;
            for (Particle particle : entry.getValue()) {
                particle.render(buffer, camera, partialTick);
            }
            MeshData mesh = buffer.build();
            if (mesh != null) BufferUploader.drawWithShader(mesh);
        }
    }

    public void iterateParticles(Consumer<Particle> visitor) {
        particles.values().forEach(list -> list.stream().filter(Particle::isAlive).forEach(visitor));
    }

    /** The registered type a particle was made from, or null for one added directly. */
    public ResourceLocation typeOf(Particle particle) { return types.get(particle); }
}

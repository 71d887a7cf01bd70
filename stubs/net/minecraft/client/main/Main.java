// Stand-in for the game's start (Minecraft 1.21.1 with NeoForge and FML): loads the mod as FML does, starts an
// integrated server and a client whose player stands at (0.5, 64, 0.5) in the overworld looking north, then
// takes a player's input, one action a line, and prints what the game shows after each.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Host that boots the game once. It loads each mod whose modId appears in a neoforge.mods.toml on
 * the classpath, posts the registration events, puts the player in the overworld and registers
 * client commands. It then runs each stdin line as a command, key, bind, click, particle setting
 * or ticks, and prints time, screen, particles and draws. Unlike the game's Main, it opens no
 * window, parses no launch options and advances the game only when a line asks.
 */
public final class Main {
    /** Frames are drawn halfway between two ticks. */
    public static final float PARTIAL_TICK = 0.5F;
    private static Main host;

    static {
        // The game logs through log4j-core; here the event bus's log4j calls go to log4j's simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }
    public final Minecraft minecraft;
    public final MinecraftServer server = new MinecraftServer();
    public final IEventBus modBus = BusBuilder.builder().build();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public ServerPlayer serverPlayer;

    private Main() throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        minecraft = new Minecraft(854, 480, 2);
        // Mod ids come from a regex over the TOML text, not from parsing it as FML does, so every
        // modId assignment counts wherever it sits in the file.
        for (URL modsToml : Collections.list(Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
            while (modId.find()) loadMod(root, modId.group(1));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        minecraft.particleEngine.reload(ResourceProvider.CLASSPATH);
        modBus.post(new RegisterShadersEvent(ResourceProvider.CLASSPATH)).finish();
        joinLevel(Level.OVERWORLD);
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
    }

    /** Constructs the mod's @Mod class with the mod bus and registers its @EventBusSubscriber classes for this dist. */
    private void loadMod(Path root, String id) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (var files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                classes.add(Class.forName(name, false, Main.class.getClassLoader()));
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // Only a constructor taking a single IEventBus is looked up, while FML also accepts
            // constructors taking a ModContainer or Dist.
            if (mod != null && mod.value().equals(id)) type.getConstructor(IEventBus.class).newInstance(modBus);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(id))
                    || !List.of(subscriber.value()).contains(FMLEnvironment.dist)) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
    }

    /** Boots the game once per process; later calls give the same host. */
    public static synchronized Main boot() throws Exception {
        if (host == null) host = new Main();
        return host;
    }

    /** Puts the player, on both sides, at (0.5, 64, 0.5) in the dimension, looking north. */
    public void joinLevel(ResourceKey<Level> dimension) {
        if (serverPlayer != null) server.submit(() -> server.getPlayerList().remove(serverPlayer)).join();
        ClientLevel level = new ClientLevel(dimension);
        level.setGameTime(server.getLevel(dimension).getGameTime());
        LocalPlayer player = new LocalPlayer(level);
        player.moveTo(0.5, 64, 0.5, 180, 0);
        serverPlayer = server.submit(() -> {
            ServerPlayer joined = new ServerPlayer(server.getLevel(dimension), PayloadRegistrar.CLIENTBOUND.keySet(), minecraft::execute);
            joined.setUUID(player.getUUID());
            joined.moveTo(0.5, 64, 0.5, 180, 0);
            server.getPlayerList().placeNewPlayer(joined);
            return joined;
        }).join();
        minecraft.setLevel(level, player);
    }

    /** One game tick (server, then client) followed by a frame; the server waits while a menu pauses the game. */
    public void tick() {
        if (minecraft.screen == null || !minecraft.screen.isPauseScreen()) server.submit(server::tickServer).join();
        minecraft.tick();
        minecraft.renderFrame(PARTIAL_TICK);
    }

    /** Carries out one line of input and describes the game afterwards. */
    public String run(String line) {
        StringBuilder out = new StringBuilder("> ").append(line).append('\n');
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                commands.execute(line.substring(1), new CommandSourceStack(minecraft.player));
            } else switch (words[0]) {
                case "key" -> {
                    int code = Integer.parseInt(words[1]);
                    if (minecraft.screen != null) minecraft.screen.keyPressed(code, 0, 0);
                    else KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(code));
                }
                case "bind" -> minecraft.options.keyMappings.stream().filter(k -> k.getName().equals(words[1])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No key mapping " + words[1]))
                        .setKey(InputConstants.Type.KEYSYM.getOrCreate(Integer.parseInt(words[2])));
                case "click" -> {
                    if (minecraft.screen != null) minecraft.screen.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                }
                case "particles" -> minecraft.options.particles().set(ParticleStatus.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
                }
                default -> throw new IllegalArgumentException("Unknown input; use /command, key, bind, click, particles or tick");
            }
        } catch (RuntimeException e) {
            out.append(e.getMessage()).append('\n');
        }
        // The game draws frames between ticks, so what is printed shows this input's effect.
        if (!words[0].equals("tick")) minecraft.renderFrame(PARTIAL_TICK);
        describe(out);
        return out.toString();
    }

    private void describe(StringBuilder out) {
        out.append("time ").append(minecraft.level == null ? "-" : minecraft.level.getGameTime()).append('\n');
        if (minecraft.screen == null) out.append("screen none\n");
        else {
            out.append("screen \"").append(minecraft.screen.getTitle().getString()).append("\"\n");
            for (AbstractWidget w : minecraft.screen.widgets()) {
                out.append(String.format(Locale.ROOT, "  widget \"%s\" %d,%d %dx%d %s%n", w.getMessage().getString(), w.getX(), w.getY(),
                        w.getWidth(), w.getHeight(), w.active ? "active" : "inactive"));
            }
            for (GuiGraphics.DrawnText text : minecraft.lastGui().texts()) {
                out.append(String.format(Locale.ROOT, "  text \"%s\" %d,%d%n", text.text(), text.x(), text.y()));
            }
        }
        Map<String, Integer> particles = new TreeMap<>();
        minecraft.particleEngine.iterateParticles(p -> particles.merge(typeName(p) + " " + p.getClass().getSimpleName(), 1, Integer::sum));
        out.append("particles ").append(particles.values().stream().mapToInt(Integer::intValue).sum()).append('\n');
        particles.forEach((name, count) -> out.append("  ").append(name).append(" x").append(count).append('\n'));
        List<BufferUploader.Draw> draws = BufferUploader.frame();
        out.append("draws ").append(draws.size()).append('\n');
        for (BufferUploader.Draw draw : draws) {
            BufferBuilder.Vertex first = draw.mesh().vertices().getFirst();
            out.append(String.format(Locale.ROOT, "  %s %s %d vertices, first at (%.3f, %.3f, %.3f)%n", draw.pass(), draw.shader(),
                    draw.vertexCount(), first.x, first.y, first.z));
        }
    }

    private String typeName(Particle particle) {
        ResourceLocation type = minecraft.particleEngine.typeOf(particle);
        return type == null ? String.valueOf(particle.getRenderType()) : type.toString();
    }

    public static void main(String[] args) throws Exception {
        Main game = boot();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) System.out.print(game.run(line));
        }
        System.exit(0);
    }
}

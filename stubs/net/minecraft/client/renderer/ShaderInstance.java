// Stand-in for the game (Minecraft 1.21.1): a core shader read from shaders/core/NAME.json and the programs it
// names; nothing is compiled. Gives the uniforms the JSON declares that its programs use, and keeps the samplers set.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider resources, ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        JsonObject json;
        try (Reader reader = new InputStreamReader(resources.open(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json")), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<String> programs = List.of(program(resources, json.get("vertex").getAsString(), ".vsh"),
                program(resources, json.get("fragment").getAsString(), ".fsh"));
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                String uniformName = uniform.get("name").getAsString();
                // As a linked program keeps only the uniforms that its output depends on, the game leaves out the others.
                if (programs.stream().anyMatch(code -> uses(code, uniformName))) {
                    uniforms.put(uniformName, new Uniform(uniform.get("count").getAsInt()));
                }
            }
        }
    }

    private static String program(ResourceProvider resources, String program, String extension) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + extension))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A program uses a uniform that it declares and names again in its code. */
    private static boolean uses(String code, String uniform) {
        String name = "\\b" + Pattern.quote(uniform) + "\\b";
        return Pattern.compile("\\buniform\\s+\\w+\\s+" + name + "\\s*;").matcher(code).find()
                && Pattern.compile(name).matcher(code).results().count() > 1;
    }

    public String getName() { return name; }

    /** Null for a uniform the JSON does not declare or the programs do not use. */
    public Uniform getUniform(String uniform) { return uniforms.get(uniform); }

    public void setSampler(String sampler, Object texture) { samplers.put(sampler, texture); }
    public Object getSampler(String sampler) { return samplers.get(sampler); }
}

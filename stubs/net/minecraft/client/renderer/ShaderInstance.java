// Stand-in for the game (Minecraft 1.21.1): a core shader read from shaders/core/NAME.json and the programs it
// names; nothing is compiled. Gives the uniforms the JSON declares and keeps the samplers set.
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
import java.util.Map;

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
        program(resources, json.get("vertex").getAsString(), ".vsh");
        program(resources, json.get("fragment").getAsString(), ".fsh");
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                String uniformName = uniform.get("name").getAsString();
                uniforms.put(uniformName, new Uniform(uniformName, uniform.get("type").getAsString(), uniform.get("count").getAsInt()));
            }
        }
    }

    private static void program(ResourceProvider resources, String program, String extension) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + extension))) {
            in.readAllBytes();
        }
    }

    public String getName() { return name; }

    /** Null for a uniform the JSON does not declare. */
    public Uniform getUniform(String uniform) { return uniforms.get(uniform); }

    public void setSampler(String sampler, Object texture) { samplers.put(sampler, texture); }
    public Object getSampler(String sampler) { return samplers.get(sampler); }
}

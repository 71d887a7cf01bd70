// Stand-in for the game (Minecraft 1.21.1): en_us strings from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        try {
            var loader = Language.class.getClassLoader();
            // Reads only en_us files from classpath asset folders; the game loads the chosen
            // language from resource packs, with en_us as fallback.
            for (URL root : Collections.list(loader.getResources("assets"))) {
                var dir = java.nio.file.Path.of(root.toURI());
                try (var files = java.nio.file.Files.list(dir)) {
                    for (var namespace : files.toList()) {
                        var file = namespace.resolve("lang/en_us.json");
                        if (!java.nio.file.Files.exists(file)) continue;
                        try (Reader reader = new InputStreamReader(java.nio.file.Files.newInputStream(file), StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                    .forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** A missing key shows the key itself. */
    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }
}

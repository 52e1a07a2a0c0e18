// Stand-in for Fabric Loader (part of stubs/): one mod as read from its fabric.mod.json.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.ModContainer;

/**
 * A mod: its id, its root (the folder or jar holding its fabric.mod.json), the class names of its
 * entrypoints by key, and its mixin config resources that apply on the server side.
 */
public record ModContainerImpl(String id, Path root, Map<String, List<String>> entrypoints,
        List<String> mixinConfigs) implements ModContainer {

    /** Reads the fabric.mod.json at the given class path URL ("file:" or "jar:"). */
    static ModContainerImpl read(final URL modJson) throws IOException {
        final JsonObject json;
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (final Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                final List<String> names = new ArrayList<>();
                // Any "adapter" key is ignored in this stub; Fabric Loader hands the value to the
                // named language adapter.
                for (final JsonElement element : entry.getValue().getAsJsonArray()) {
                    // Either "a.b.C" or {"adapter": "default", "value": "a.b.C"}.
                    names.add(element.isJsonObject()
                            ? element.getAsJsonObject().get("value").getAsString() : element.getAsString());
                }
                entrypoints.put(entry.getKey(), List.copyOf(names));
            }
        }
        final List<String> mixinConfigs = new ArrayList<>();
        if (json.has("mixins")) {
            for (final JsonElement element : json.getAsJsonArray("mixins")) {
                if (!element.isJsonObject()) {
                    mixinConfigs.add(element.getAsString());
                    continue;
                }
                // {"config": "x.mixins.json", "environment": "client" | "server" | "*"}: this is a server.
                final JsonObject config = element.getAsJsonObject();
                if (!config.has("environment") || !config.get("environment").getAsString().equals("client")) {
                    mixinConfigs.add(config.get("config").getAsString());
                }
            }
        }
        return new ModContainerImpl(json.get("id").getAsString(), rootOf(modJson), Map.copyOf(entrypoints),
                List.copyOf(mixinConfigs));
    }

    /** The folder holding the file, or the root of the jar holding it (opened as a zip file system). */
    private static Path rootOf(final URL modJson) throws IOException {
        try {
            switch (modJson.getProtocol()) {
                case "file":
                    return Path.of(modJson.toURI()).getParent();
                case "jar":
                    final URL jar = ((JarURLConnection) modJson.openConnection()).getJarFileURL();
                    return FileSystems.newFileSystem(Path.of(jar.toURI())).getPath("/");
                default:
                    throw new IOException("Unsupported location of a fabric.mod.json: " + modJson);
            }
        } catch (final URISyntaxException e) {
            throw new IOException("Bad location of a fabric.mod.json: " + modJson, e);
        }
    }

    /** The mod's id. */
    @Override
    public String getId() {
        return id;
    }

    /** The mod's one root. */
    @Override
    public List<Path> getRootPaths() {
        return List.of(root);
    }

    /** The file or folder at the given '/'-separated path in the mod's root, if it exists. */
    @Override
    public Optional<Path> findPath(final String file) {
        final Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}

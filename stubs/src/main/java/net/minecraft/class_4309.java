// Stand-in for the game (part of stubs/): Minecraft's JsonDataLoader, under its intermediary name.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A reloader that reads every JSON file a finder finds and decodes it with a codec
 * (JsonDataLoader); a file that fails to read or decode is logged with its id and skipped.
 *
 * @param <T> what each file decodes to
 */
public abstract class class_4309<T> implements class_3302 {
    private static final Logger LOGGER = LogManager.getLogger();

    private final DynamicOps<JsonElement> ops;
    private final Codec<T> codec;
    private final class_7654 finder;

    /** A loader decoding the files {@code finder} finds with {@code codec} through {@code ops}. */
    protected class_4309(final DynamicOps<JsonElement> ops, final Codec<T> codec, final class_7654 finder) {
        this.ops = ops;
        this.codec = codec;
        this.finder = finder;
    }

    /** Reads and decodes every file, then hands them to {@link #method_18788}. */
    @Override
    public void reload(final class_3300 manager) {
        final Map<class_2960, T> results = new HashMap<>();
        load(manager, finder, ops, codec, results);
        method_18788(results, manager, class_3695.NONE);
    }

    /** Takes in the decoded files, by id (apply). */
    protected abstract void method_18788(Map<class_2960, T> prepared, class_3300 manager, class_3695 profiler);

    /**
     * Reads and decodes every file {@code finder} finds into {@code results}; logs and skips a
     * file that fails (stand-in extra; the game's load).
     */
    public static <T> void load(final class_3300 manager, final class_7654 finder, final DynamicOps<JsonElement> ops,
                                final Codec<T> codec, final Map<class_2960, T> results) {
        finder.findResources(manager).forEach((id, path) -> {
            final JsonElement json;
            try {
                json = read(path);
            } catch (final IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, path.toUri(), e.getMessage());
                return;
            }
            codec.parse(ops, json)
                    .ifSuccess(value -> results.put(id, value))
                    .ifError(error -> LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, path.toUri(), error.message()));
        });
    }

    /** The JSON of one file. */
    private static JsonElement read(final Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            return JsonParser.parseReader(reader);
        }
    }
}

// Stand-in for the game (part of stubs/): Minecraft's ResourceManager, under its intermediary name.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data of the enabled packs (ResourceManager): files under each pack's {@code data/} folder.
 * Of the same file in several packs, the one of the pack that comes later wins.
 */
public final class class_3300 {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<Path> packRoots;

    /**
     * The data of these packs, in load order; each root is the folder holding the pack's
     * {@code data/} (stand-in extra; the game builds it from its pack manager).
     */
    public class_3300(final List<Path> packRoots) {
        this.packRoots = List.copyOf(packRoots);
    }

    /**
     * The files under {@code data/<namespace>/<directory>/} of every pack, by the id
     * {@code <namespace>:<directory>/<path>} (extension kept), sorted by id, those whose id
     * {@code filter} accepts (stand-in extra; the game's findResources).
     */
    public Map<class_2960, Path> findResources(final String directory, final Predicate<class_2960> filter) {
        final Map<class_2960, Path> found = new TreeMap<>(class_2960::compare);
        for (final Path root : packRoots) {
            final Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            for (final Path namespaceFolder : list(data)) {
                final String namespace = namespaceFolder.getFileName().toString().replace("/", "");
                final Path folder = namespaceFolder.resolve(directory);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                if (!class_2960.isNamespaceValid(namespace)) {
                    LOGGER.warn("Invalid namespace '{}' in pack {}, skipped", namespace, root);
                    continue;
                }
                for (final Path file : files(folder)) {
                    final String path = directory + '/' + relativePath(folder, file);
                    if (!class_2960.method_20208(path)) {
                        LOGGER.warn("Invalid path '{}:{}' in pack {}, skipped", namespace, path, root);
                        continue;
                    }
                    final class_2960 id = class_2960.method_60655(namespace, path);
                    if (filter.test(id)) {
                        found.put(id, file);
                    }
                }
            }
        }
        return found;
    }

    /** The entries of a folder, sorted. */
    private static List<Path> list(final Path folder) {
        try (Stream<Path> entries = Files.list(folder)) {
            return entries.filter(Files::isDirectory).sorted().toList();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The regular files under a folder, at any depth, sorted. */
    private static List<Path> files(final Path folder) {
        try (Stream<Path> entries = Files.walk(folder)) {
            return entries.filter(Files::isRegularFile).sorted().toList();
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The path of {@code file} under {@code folder}, with '/' between names. */
    private static String relativePath(final Path folder, final Path file) {
        final List<String> names = new ArrayList<>();
        for (final Path name : folder.relativize(file)) {
            names.add(name.toString().replace("/", ""));
        }
        return String.join("/", names);
    }
}

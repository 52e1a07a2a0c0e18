// Stand-in for the game (part of stubs/): Minecraft's ResourceFinder, under its intermediary name.
package net.minecraft;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the files of one kind under {@code data/<namespace>/<directory>/} (ResourceFinder), each
 * by the id {@code <namespace>:<path under the directory, without the extension>}.
 */
public final class class_7654 {
    private final String directory;
    private final String extension;

    private class_7654(final String directory, final String extension) {
        this.directory = directory;
        this.extension = extension;
    }

    /** The JSON files under {@code data/<namespace>/<directory>/} (json). */
    public static class_7654 method_45114(final String directory) {
        return new class_7654(directory, ".json");
    }

    /**
     * The files found in the enabled packs, by id, sorted by id; of one file in several packs, the
     * last pack's (stand-in extra; the game's findResources).
     */
    public Map<class_2960, Path> findResources(final class_3300 manager) {
        final Map<class_2960, Path> found = new LinkedHashMap<>();
        manager.findResources(directory, id -> id.method_12832().endsWith(extension)).forEach((fileId, path) -> {
            final String filePath = fileId.method_12832();
            found.put(class_2960.method_60655(fileId.method_12836(),
                    filePath.substring(directory.length() + 1, filePath.length() - extension.length())), path);
        });
        return found;
    }

    /** {@code directory/*extension}. */
    @Override
    public String toString() {
        return directory + "/*" + extension;
    }
}

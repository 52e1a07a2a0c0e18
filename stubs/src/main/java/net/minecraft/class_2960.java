// Stand-in for the game (part of stubs/): Minecraft's Identifier, under its intermediary name.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/**
 * An identifier (Identifier) {@code namespace:path}: the namespace is {@code [a-z0-9_.-]}, the
 * path {@code [a-z0-9/._-]}.
 */
public final class class_2960 {
    /** The namespace a parsed id gets when it names none. */
    public static final String DEFAULT_NAMESPACE = "minecraft";

    /** Reads an id from a string, {@code "minecraft"} when it names no namespace (stand-in extra). */
    public static final Codec<class_2960> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_2960, T>> decode(final DynamicOps<T> ops, final T input) {
            return ops.getStringValue(input)
                    .flatMap(class_2960::parse)
                    .map(id -> Pair.of(id, input));
        }
    };

    private final String namespace;
    private final String path;

    /**
     * Makes the id {@code namespace:path}.
     *
     * @throws IllegalArgumentException if either part has a character it may not have
     */
    public class_2960(final String namespace, final String path) {
        // A bad id throws IllegalArgumentException in this stub; the game throws
        // InvalidIdentifierException, a RuntimeException that is not an IllegalArgumentException.
        if (!isNamespaceValid(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ':' + path);
        }
        if (!method_20208(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of id: " + namespace + ':' + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** The id {@code namespace:path} (of). */
    public static class_2960 method_60655(final String namespace, final String path) {
        return new class_2960(namespace, path);
    }

    /**
     * Parses {@code "ns:path"} or {@code "path"} (in {@code minecraft}); an error if either part
     * is invalid (stand-in extra, for the codecs).
     */
    public static DataResult<class_2960> parse(final String id) {
        final int colon = id.indexOf(':');
        // In this stub an id starting with ':' keeps an empty namespace; the game reads ":path" as
        // minecraft:path.
        final String namespace = colon >= 0 ? id.substring(0, colon) : DEFAULT_NAMESPACE;
        final String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (!isNamespaceValid(namespace) || !method_20208(path)) {
            return DataResult.error(() -> "Not a valid resource location: " + id);
        }
        return DataResult.success(new class_2960(namespace, path));
    }

    /** Whether every character of the path is one of {@code [a-z0-9/._-]} (isPathValid). */
    public static boolean method_20208(final String path) {
        for (int i = 0; i < path.length(); i++) {
            final char c = path.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    /** Whether every character of the namespace is one of {@code [a-z0-9_.-]} (stand-in extra). */
    public static boolean isNamespaceValid(final String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            final char c = namespace.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.' || c == '_' || c == '-')) {
                return false;
            }
        }
        return true;
    }

    /** The namespace (getNamespace). */
    public String method_12836() {
        return namespace;
    }

    /** The path (getPath). */
    public String method_12832() {
        return path;
    }

    /** This id with {@code suffix} appended to its path (withSuffixedPath). */
    public class_2960 method_48331(final String suffix) {
        return new class_2960(namespace, path + suffix);
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** {@code namespace:path}. */
    @Override
    public String toString() {
        return namespace + ':' + path;
    }

    /** Orders ids as their strings do (stand-in extra, for sorted listings). */
    public static int compare(final class_2960 left, final class_2960 right) {
        return left.toString().compareTo(right.toString());
    }
}

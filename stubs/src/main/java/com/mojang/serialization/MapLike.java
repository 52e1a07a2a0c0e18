// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

/**
 * A map read by {@link DynamicOps}, keyed by strings.
 */
public interface MapLike<T> {
    /** Returns the value under {@code key}, or null if there is none. */
    @Nullable
    T get(String key);

    /** Returns every entry, its key as a value of the format. */
    Stream<Pair<T, T>> entries();
}

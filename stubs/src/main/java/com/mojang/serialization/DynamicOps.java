// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization;

import java.util.stream.Stream;

/**
 * Reads values of one data format (such as JSON) for codecs.
 */
public interface DynamicOps<T> {
    /** Reads a number, or fails if the input is not one. */
    DataResult<Number> getNumberValue(T input);

    /** Reads a string, or fails if the input is not one. */
    DataResult<String> getStringValue(T input);

    /** Reads a boolean, or fails if the input is not one. */
    DataResult<Boolean> getBooleanValue(T input);

    /** Reads the elements of a list, or fails if the input is not one. */
    DataResult<Stream<T>> getStream(T input);

    /** Reads a map, or fails if the input is not one. */
    DataResult<MapLike<T>> getMap(T input);

    /** Makes a string value. */
    T createString(String value);
}

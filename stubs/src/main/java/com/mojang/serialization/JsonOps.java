// Stand-in for Mojang's serialization library (DataFixerUpper), part of the project's stubs/ module.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nullable;

/**
 * Reads Gson's JSON trees. A JSON null in an object counts as an absent key.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
    /** The one instance. */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    /** Reads a JSON number. */
    @Override
    public DataResult<Number> getNumberValue(final JsonElement input) {
        // Only JSON numbers pass in this stub; the library's JsonOps also reads a JSON boolean as
        // 1 or 0.
        if (input instanceof JsonPrimitive primitive && primitive.isNumber()) {
            return DataResult.success(primitive.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    /** Reads a JSON string. */
    @Override
    public DataResult<String> getStringValue(final JsonElement input) {
        // A JSON number fails here, though the library's JsonOps returns its text as the string.
        if (input instanceof JsonPrimitive primitive && primitive.isString()) {
            return DataResult.success(primitive.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    /** Reads a JSON boolean. */
    @Override
    public DataResult<Boolean> getBooleanValue(final JsonElement input) {
        // Only JSON booleans pass in this stub; the library's JsonOps also reads a JSON number as
        // a boolean.
        if (input instanceof JsonPrimitive primitive && primitive.isBoolean()) {
            return DataResult.success(primitive.getAsBoolean());
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    /** Reads the elements of a JSON array. */
    @Override
    public DataResult<Stream<JsonElement>> getStream(final JsonElement input) {
        if (input instanceof JsonArray array) {
            return DataResult.success(array.asList().stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    /** Reads a JSON object. */
    @Override
    public DataResult<MapLike<JsonElement>> getMap(final JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public @Nullable JsonElement get(final String key) {
                final JsonElement value = object.get(key);
                return value == null || value.isJsonNull() ? null : value;
            }

            @Override
            public Stream<Pair<JsonElement, JsonElement>> entries() {
                return object.entrySet().stream()
                        .map(entry -> Pair.of(new JsonPrimitive(entry.getKey()), entry.getValue()));
            }

            @Override
            public String toString() {
                return object.toString();
            }
        });
    }

    /** Makes a JSON string. */
    @Override
    public JsonElement createString(final String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}

// Stand-in for the game (part of stubs/): Minecraft's Codecs, under its intermediary name.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;

/** Extra codecs (Codecs). */
public final class class_5699 {
    /** A string that is not empty (NON_EMPTY_STRING). */
    public static final Codec<String> field_41759 = Codec.STRING.validate(string -> string.isEmpty()
            ? DataResult.error(() -> "Expected non-empty string")
            : DataResult.success(string));

    private class_5699() {
    }

    /** An int from {@code min} to {@code max}, both included (rangedInt). */
    public static Codec<Integer> method_48766(final int min, final int max) {
        return Codec.INT.validate(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + value));
    }

    /** A map that fails as a whole if any key or value fails (strictUnboundedMap). */
    public static <K, V> Codec<Map<K, V>> method_53703(final Codec<K> keyCodec, final Codec<V> valueCodec) {
        return Codec.unboundedMap(keyCodec, valueCodec);
    }
}

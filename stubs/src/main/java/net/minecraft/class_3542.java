// Stand-in for the game (part of stubs/): Minecraft's StringIdentifiable, under its intermediary name.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Something with a name it is written under in data (StringIdentifiable). */
public interface class_3542 {
    /** The name (asString). */
    String method_15434();

    /** A codec reading the enum constant of each name (createCodec). */
    static <E extends Enum<E> & class_3542> class_8808<E> method_28140(final Supplier<E[]> values) {
        return new class_8808<>(values.get());
    }

    /**
     * Reads a value from its name (BasicCodec); as a {@code Codec} it also carries the codec
     * constants, such as {@code class_8808.BOOL}.
     *
     * @param <S> the values
     */
    class class_8808<S extends class_3542> implements Codec<S> {
        private final Map<String, S> byName;

        /** A codec over these values. */
        public class_8808(final S[] values) {
            this.byName = Arrays.stream(values)
                    .collect(Collectors.toUnmodifiableMap(class_3542::method_15434, Function.identity()));
        }

        /** The value named by the input string; an error for an unknown name. */
        @Override
        public <T> DataResult<Pair<S, T>> decode(final DynamicOps<T> ops, final T input) {
            // This stub only reads a name string; the game's codec also reads the ordinal under
            // compressed ops.
            return ops.getStringValue(input).flatMap(name -> {
                final S value = byName.get(name);
                return value != null
                        ? DataResult.success(Pair.of(value, input))
                        : DataResult.error(() -> "Unknown element name: " + name);
            });
        }
    }
}

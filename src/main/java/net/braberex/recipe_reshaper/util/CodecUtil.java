/*
 * Shared codec helpers. TOKEN_CODEC reads a pattern token as a one-character string and rejects
 * the reserved empty token. successOf turns a plain function into one that returns a successful
 * DataResult. withAlternative lets a map codec fall back to a second layout of keys.
 */
package net.braberex.recipe_reshaper.util;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.braberex.recipe_reshaper.reshaper.Reshaper;

public final class CodecUtil {
    private CodecUtil() { }

    /**
     * A token is a string of one character; ' ' is reserved for the empty slot.
     */
    public static final Codec<Character> TOKEN_CODEC = Codec.STRING.comapFlatMap(string -> {
        // Both an empty string and a longer one such as "ab" fail here, before the character is
        // looked at.
        if (string.length() != 1)
            return DataResult.error(() -> "Invalid token \"" + string + "\": a token is one character");
        if (string.charAt(0) == Reshaper.EMPTY_TOKEN)
            return DataResult.error(() -> "Invalid token: '" + Reshaper.EMPTY_TOKEN_STRING + "' (space) is the reserved symbol for empty ingredients");
        return DataResult.success(string.charAt(0));
    }, String::valueOf);

    public static <A, B> Function<A, DataResult<B>> successOf(Function<A, B> function) {
        return a -> DataResult.success(function.apply(a));
    }

    /**
     * Reads the primary codec, and the alternative when the primary fails.
     */
    public static <A> MapCodec<A> withAlternative(MapCodec<A> primary, MapCodec<A> alternative) {
        // Decoding tries primary and uses alternative only if primary fails. Encoding always goes
        // through Either::left, so a value read by the alternative is written back in the
        // primary's layout.
        return Codec.mapEither(primary, alternative).xmap(Either::unwrap, Either::left);
    }
}

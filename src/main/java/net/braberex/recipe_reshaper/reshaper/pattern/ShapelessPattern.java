/*
 * Abstract base for shapeless patterns, which store how many times each token occurs as a
 * count-to-token multimap. The nested Data decodes the common fields and a "pattern" string. The
 * codec rejects the reserved empty token and strings longer than nine characters.
 * createCountPattern then counts the tokens and checks them against a token set.
 */
package net.braberex.recipe_reshaper.reshaper.pattern;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Multiset;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1856;
import net.minecraft.class_5699;
import net.braberex.recipe_reshaper.reshaper.Reshaper;
import net.braberex.recipe_reshaper.util.StringUtil;

public abstract class ShapelessPattern extends AbstractRecipePattern {
    /**
     * Keyed by occurrence count, so "AAB" becomes {2 → A, 1 → B}; several tokens may share one
     * count.
     */
    protected final ImmutableMultimap<Integer, Character> countPattern;

    public ShapelessPattern(ImmutableMultimap<Integer, Character> countPattern, Character outputToken, int outputCount, ImmutableMap<Character, class_1856> commonIngredients) {
        super(outputToken, outputCount, commonIngredients);
        this.countPattern = countPattern;
    }

    public record Data(CommonData common, String pattern) {
        /**
         * One character per ingredient, so a nine-character pattern passes and a ten-character one
         * is rejected.
         */
        public static final int MAX_PATTERN_ENTRIES = 9;
        private static final MapCodec<String> PATTERN_CODEC;

        static {
            PATTERN_CODEC = class_5699.field_41759.validate(string -> {
                if (string.contains(Reshaper.EMPTY_TOKEN_STRING))
                    return DataResult.error(() -> "Invalid pattern entry: '" + Reshaper.EMPTY_TOKEN_STRING + "' (space) is the reserved symbol for empty ingredients; shapeless recipes can't accept empty ingredients");
                final int patternLen = string.length();
                if (patternLen > Data.MAX_PATTERN_ENTRIES)
                    return DataResult.error(() -> "Invalid pattern: too many entries (" + patternLen + "), 9 is maximum");

                return DataResult.success(string);
            }).fieldOf("pattern");
        }

        public static MapCodec<Data> codecOf(MapCodec<AbstractRecipePattern.CommonData> commonCodec) {
            return Codec.mapPair(commonCodec, PATTERN_CODEC)
                .xmap(
                    commonAndPattern -> new Data(commonAndPattern.getFirst(), commonAndPattern.getSecond()),
                    shapeless -> new Pair<>(shapeless.common, shapeless.pattern)
                );
        }

        /**
         * LinkedHashMultiset keeps tokens in first-seen order, so for "ABA" the builder receives
         * (2, A) before (1, B). Errors from every token and from the output token are collected
         * together.
         */
        public DataResult<ImmutableMultimap<Integer, Character>> createCountPattern(Set<Character> tokenSet, boolean expandSet) {
            final Multiset<Character> multiset = LinkedHashMultiset.create();

            List<String> errors = new LinkedList<>();

            for (char token : pattern.toCharArray()) {
                // The codec already rejects spaces; this check applies to Data built through the
                // record constructor.
                if (token != ' ') { // space not accepted as ingredient
                    CommonData.crossReferenceTokenSet(tokenSet, expandSet, token).ifPresent(errors::add);
                }
                multiset.add(token);
            }

            final Set<Multiset.Entry<Character>> charEntries = multiset.entrySet();

            final ImmutableMultimap.Builder<Integer, Character> tokenCounts = ImmutableMultimap.builder();
            for (Multiset.Entry<Character> entry : charEntries) {
                tokenCounts.put(entry.getCount(), entry.getElement());
            }

            CommonData.crossReferenceTokenSet(tokenSet, expandSet, common.outputToken()).ifPresent(errors::add);

            return errors.isEmpty()
                ? DataResult.success(tokenCounts.build())
                : DataResult.error(() -> StringUtil.lineJoin(errors));
        }
    }
}

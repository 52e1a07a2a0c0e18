/*
 * Holds a shapeless recipe pattern as a multimap from occurrence count to token. Its Assembler
 * counts the characters of one pattern string and cross-references each non-space token, and then
 * the output token, against the token set.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Multiset;

import java.util.Set;

import net.minecraft.class_1856;

public abstract class ShapelessPattern extends RecipePattern {

    /**
     * Example: the pattern "aab" becomes {2: [a], 1: [b]}.
     */
    protected final ImmutableMultimap<Integer, Character> countPattern;

    public ShapelessPattern(ImmutableMultimap<Integer, Character> countPattern, Character outputToken, int outputCount, ImmutableMap<Character, class_1856> commonIngredients) {
        super(outputToken, outputCount, commonIngredients);
        this.countPattern = countPattern;
    }

    public static abstract class Assembler extends RecipePattern.Assembler {
        final String strPattern;

        public Assembler(String strPattern, char outputToken, Integer outputCount) {
            super(outputToken, outputCount);
            this.strPattern = strPattern;

            if (this.strPattern.isEmpty())
                throw new IllegalArgumentException("Argument `strPattern` must not contain empty arrays.");
        }

        protected ImmutableMultimap<Integer, Character> createCountPattern(Set<Character> tokenSet, boolean expandSet) {
            // LinkedHashMultiset keeps first-appearance order, so tokens sharing a count keep that
            // order under their key.
            final Multiset<Character> multiset = LinkedHashMultiset.create();
            for (char token: strPattern.toCharArray()) {
                if (token != ' ') crossReferenceTokenSet(tokenSet, expandSet, token);
                // Spaces are skipped for cross-referencing but still counted, so they appear in
                // the result under their count.
                multiset.add(token);
            }

            final Set<Multiset.Entry<Character>> charEntries = multiset.entrySet();
            final ImmutableMultimap.Builder<Integer, Character> tokenCounts = ImmutableMultimap.builder();
            for (Multiset.Entry<Character> entry: charEntries) {
                tokenCounts.put(entry.getCount(), entry.getElement());
            }
            // The output token is checked against the set but is counted only if it also appears
            // in the string.
            crossReferenceTokenSet(tokenSet, expandSet, outputToken);

            return tokenCounts.build();
        }
    }
}

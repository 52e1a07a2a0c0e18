/*
 * Holds the source patterns read for one family and the tokens they use, and collects the
 * ingredient mappings those patterns produce from recipes. `Data.assemble` builds the family from
 * decoded assemblers, turning id-substring rules into (substring, negated) pairs. Each recipe is
 * then passed to `check`, which appends any mapping a pattern yields. `getMergedMappings` folds
 * the collected mappings together and keeps the merged list, and `clearMappings` empties it so the
 * next batch starts fresh.
 */
package net.braberex.recipe_reshaper.reshaper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.source.SourcePattern;
import net.braberex.recipe_reshaper.util.StringUtil;

public class SourceFamily {
    public final ImmutableList<SourcePattern> sourcePatterns;
    public final ImmutableSet<Character> tokens;
    /**
     * Grows with every `check` call until `clearMappings`. `getMergedMappings` swaps it for the
     * merged list, so later checks append to that list.
     */
    private List<IngredientMapping<?>> ingredientMappings = new LinkedList<>();

    private SourceFamily(ImmutableList<SourcePattern> sourcePatterns, ImmutableSet<Character> tokens) {
        this.sourcePatterns = sourcePatterns;
        this.tokens = tokens;
    }

    /**
     * Only one leading "!" is stripped and marks the rule as negated: "!log" becomes ("log",
     * true), "log" becomes ("log", false), and "!!log" becomes ("!log", true).
     */
    private static ImmutableMap<Character, Pair<String, Boolean>> makeSubstringMapWithNegations(Map<Character, String> tokenIdSubstringMap) {
        ImmutableMap.Builder<Character, Pair<String, Boolean>> mapBuilder = ImmutableMap.builder();
        tokenIdSubstringMap.forEach((key, string) -> {
            boolean negated = string.startsWith("!");
            if (negated) string = string.substring(1);
            mapBuilder.put(key, new Pair<>(string, negated));
        });

        return mapBuilder.build();
    }

    /**
     * Collects the successes of the results in order, or every error among them joined one per
     * line.
     */
    static <P> DataResult<ImmutableList<P>> gather(Stream<? extends DataResult<? extends P>> results) {
        final ImmutableList.Builder<P> successes = ImmutableList.builder();
        final List<String> errors = new LinkedList<>();
        // Each result lands in exactly one list. Successes are still collected when errors exist,
        // but then they are dropped.
        results.forEach(result -> result.ifSuccess(successes::add).ifError(error -> errors.add(error.message())));

        // An empty stream has no errors, so it yields a success holding an empty list.
        return errors.isEmpty()
            ? DataResult.success(successes.build())
            : DataResult.error(() -> StringUtil.lineJoin(errors));
    }

    /**
     * Each pattern is tried on its own, so one recipe can add several mappings, one per pattern
     * that matches.
     */
    public void check(class_8786<? extends class_1860<?>> recipe) {
        for (SourcePattern pattern : sourcePatterns) {
            pattern.generateIngredientMapping(recipe, tokens).ifPresent(ingredientMappings::add);
        }
    }

    public List<IngredientMapping<?>> getMergedMappings() {
        // `mergeMappings` nulls out the absorbed entries of the list it is given. Replacing the
        // field with the returned list keeps those nulls out of later merges.
        this.ingredientMappings = IngredientMapping.mergeMappings(ingredientMappings);
        return this.ingredientMappings;
    }

    Stream<class_2960> streamIdsToAlwaysRemove() {
        return sourcePatterns.stream().flatMap(SourcePattern::streamIdsToAlwaysRemove);
    }

    void clearMappings() {
        ingredientMappings.clear();
    }

    /**
     * The source patterns as read from the "source_family" array.
     */
    public record Data(List<SourcePattern.Assembler> sourceAssemblers) {
        public static final Codec<Data> CODEC = SourcePattern.Assembler.CODEC.codec().listOf()
                .xmap(Data::new, Data::sourceAssemblers);

        /**
         * The same tokenSet is passed to every assembler and copied only after all have run, so
         * the family and the result family see tokens from any pattern. The errors of every
         * pattern are gathered into one result.
         */
        public DataResult<SourceFamily> assemble(ImmutableMap<Character, class_1856> commonIngredients, Map<Character, String> idSubstringMap) {
            final Set<Character> tokenSet = new HashSet<>();
            final ImmutableMap<Character, Pair<String, Boolean>> substrings = SourceFamily.makeSubstringMapWithNegations(idSubstringMap);

            return SourceFamily.<SourcePattern>gather(this.sourceAssemblers.stream().map(assembler -> assembler.assemble(tokenSet, commonIngredients, substrings)))
                    .map(patterns -> new SourceFamily(patterns, ImmutableSet.copyOf(tokenSet)));
        }
    }
}

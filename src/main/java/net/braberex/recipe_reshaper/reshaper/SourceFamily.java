package net.braberex.recipe_reshaper.reshapers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5455;
import net.minecraft.class_9695;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.SourcePattern;

public class SourceFamily {
    public final ImmutableList<SourcePattern> sourcePatterns;
    private final ImmutableSet<Character> tokens;
    private List<IngredientMapping<?>> ingredientMappings = new LinkedList<>();

    private SourceFamily(ImmutableList<SourcePattern> sourcePatterns, ImmutableSet<Character> tokens) {
        this.sourcePatterns = sourcePatterns;
        this.tokens = tokens;
    }

    /**
     * A leading "!" marks a negated substring and is stripped, so "!oak" becomes ("oak", true) and
     * "oak" becomes ("oak", false). Only one "!" is removed: "!!oak" gives ("!oak", true).
     */
    private static ImmutableMap<Character, class_3545<String, Boolean>> makeSubstringMapWithNegations(Map<Character, String> tokenIdSubstringMap) {
        ImmutableMap.Builder<Character, class_3545<String, Boolean>> mapBuilder = ImmutableMap.builder();
        tokenIdSubstringMap.forEach((key, string) -> {
            boolean negated = string.startsWith("!");
            if (negated) string = string.substring(1);
            mapBuilder.put(key, new class_3545<>(string, negated));
        });

        return mapBuilder.build();
    }

    /**
     * Each pattern that matches adds one mapping. Mappings pile up across calls until
     * clearMappings.
     */
    public void checkRecipe(class_1860<class_9695> recipe, class_2960 id, class_5455 registryManager) {
        for (SourcePattern pattern : sourcePatterns) {
            pattern.generateIngredientMap(recipe, id, tokens, registryManager).ifPresent(ingredientMappings::add);
        }
    }

    /**
     * mergeMappings writes nulls into the old list before that list is replaced. A second call
     * re-merges the already merged list.
     */
    public List<IngredientMapping<?>> getMergedMappings() {
        this.ingredientMappings = IngredientMapping.mergeMappings(ingredientMappings);
        return this.ingredientMappings;
    }

    /**
     * Ids come back in pattern order, and duplicates across patterns are kept.
     */
    List<class_2960> getIdsToAlwaysRemove() {
        return sourcePatterns.stream().map(SourcePattern::getIdsToAlwaysRemove)
                .flatMap(Collection::stream).collect(Collectors.toCollection(LinkedList::new));
    }

    void clearMappings() {
        ingredientMappings.clear();
    }

    public static class Assembler {
        protected final List<SourcePattern.Assembler> sourceAssemblers;

        public Assembler(List<SourcePattern.Assembler> assemblers) {
            this.sourceAssemblers = assemblers;
        }

        /**
         * The same tokenSet is passed to every assembler and copied only after all have run, so
         * both results see tokens from any pattern. A null idSubstringMap gives every assembler an
         * empty map.
         */
        public class_3545<SourceFamily, ImmutableSet<Character>> assembleWithTokenSet(ImmutableMap<Character, class_1856> commonIngredients, Map<Character, String> idSubstringMap) {
            ImmutableList.Builder<SourcePattern> patternsBuilder = ImmutableList.builder();
            Set<Character> tokenSet = new HashSet<>();
            for (SourcePattern.Assembler assembler : this.sourceAssemblers) {
                patternsBuilder.add(assembler.assemble(tokenSet, commonIngredients, idSubstringMap == null
                        ? ImmutableMap.of()
                        : SourceFamily.makeSubstringMapWithNegations(idSubstringMap)));
            }

            return new class_3545<>(
                    new SourceFamily(
                            patternsBuilder.build(),
                            ImmutableSet.copyOf(tokenSet)
                    ),
                    ImmutableSet.copyOf(tokenSet)
            );
        }
    }
}

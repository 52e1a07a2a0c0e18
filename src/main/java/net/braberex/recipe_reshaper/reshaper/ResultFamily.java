/*
 * Merges the output of an ordered list of result patterns into one map of generated recipes by id
 * plus one list of ids to remove. The nested Data record is decoded from a JSON list of pattern
 * assemblers and, once the source family's token set and the shared common ingredients exist,
 * assembles the ResultFamily; generateRecipesAndRemovals then feeds the ingredient mappings to
 * each pattern.
 */
package net.braberex.recipe_reshaper.reshaper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.reshaper.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshaper.pattern.result.ResultPattern;

public class ResultFamily {
    public final ImmutableList<ResultPattern<?>> patterns;

    protected ResultFamily(ImmutableList<ResultPattern<?>> patterns) {
        this.patterns = patterns;
    }

    /**
     * Patterns run in list order and are merged with putAll, so an id produced by a later pattern
     * replaces the same id from an earlier one; removal ids are only appended, so duplicates stay
     * in the list.
     */
    public Pair<Map<class_2960, class_8786<?>>, List<class_2960>> generateRecipesAndRemovals(List<IngredientMapping<?>> ingredientMaps, class_2960 reshaperId) {
        final Map<class_2960, class_8786<?>> recipesById = new HashMap<>();
        final List<class_2960> idsToRemove = new LinkedList<>();

        for (final var pattern : this.patterns) {
            final var recipesFromPattern = pattern.generateRecipesAndRemovals(ingredientMaps, reshaperId);

            recipesById.putAll(recipesFromPattern.getFirst());
            idsToRemove.addAll(recipesFromPattern.getSecond());
        }

        return new Pair<>(recipesById, idsToRemove);
    }


    /**
     * Holds the result patterns read from the "result_family" array until the token set from the
     * source family exists.
     */
    public record Data(List<ResultPattern.Assembler> resultAssemblers) {
        /**
         * Each list element is decoded with the assembler codec; encoding writes resultAssemblers
         * back as the same list.
         */
        public static final Codec<Data> CODEC = ResultPattern.Assembler.CODEC.codec().listOf()
                .xmap(Data::new, Data::resultAssemblers);

        /**
         * Patterns keep the order of the assemblers list; the errors of every pattern are gathered
         * into one result.
         */
        public DataResult<ResultFamily> assemble(Set<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients) {
            return SourceFamily.<ResultPattern<?>>gather(this.resultAssemblers.stream().map(assembler -> assembler.assemble(tokenSet, commonIngredients)))
                    .map(ResultFamily::new);
        }
    }
}

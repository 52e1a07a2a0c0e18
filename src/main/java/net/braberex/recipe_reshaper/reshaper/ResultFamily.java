package net.braberex.recipe_reshaper.reshapers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_5455;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern.ResultPattern;

/**
 * Generated recipe patterns of one reshaper, fixed at assembly.
 */
public class ResultFamily {
    public final ImmutableList<ResultPattern> patterns;

    protected ResultFamily(ImmutableList<ResultPattern> patterns) {
        this.patterns = patterns;
    }

    /**
     * Runs every pattern against the same mappings; if patterns produce the same id, the later
     * pattern's recipe wins.
     */
    public class_3545<Map<class_2960, class_8786<?>>, List<class_2960>> generateRecipes(List<IngredientMapping<?>> ingredientMaps, class_5455 registryManager) {
        final Map<class_2960, class_8786<?>> recipesById = new HashMap<>();
        final List<class_2960> idsToRemove = new LinkedList<>();

        for (final var pattern : this.patterns) {
            final var recipesFromPattern = ResultPattern.generateRecipes(pattern, ingredientMaps, registryManager);

            recipesById.putAll(recipesFromPattern.method_15442());
            idsToRemove.addAll(recipesFromPattern.method_15441());
        }

        return new class_3545<>(recipesById, idsToRemove);
    }


    /**
     * Holds parsed pattern assemblers until the token set from the source family exists.
     */
    public static class Assembler {
        protected final List<ResultPattern.Assembler> resultAssemblers;

        public Assembler(List<ResultPattern.Assembler> resultAssemblers) {
            this.resultAssemblers = resultAssemblers;
        }

        /**
         * Patterns keep the order of the assemblers list.
         */
        public ResultFamily assemble(ImmutableSet<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients) {
            final ImmutableList.Builder<ResultPattern> patternsBuilder = ImmutableList.builder();
            for (final var assembler : this.resultAssemblers) {
                patternsBuilder.add(assembler.assemble(tokenSet, commonIngredients));
            }
            return new ResultFamily(patternsBuilder.build());
        }
    }
}

/*
 * Turns ingredient mappings into generated recipes keyed by unique id, together with the source
 * ids those mappings want removed, and picks one output item when an ingredient that becomes the
 * output matches several items. generateRecipes drives an implementation's tryGenerateRecipeAndId
 * over every mapping and resolves id collisions, while chooseOutputItem narrows the candidates by
 * applying HEURISTICS in order. Assembler builds a ResultPattern from a token set and the shared
 * common ingredients.
 */
package net.braberex.recipe_reshaper.reshapers.recipe_pattern.base_pattern;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_3955;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.braberex.recipe_reshaper.RecipeReshaper;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;
import net.braberex.recipe_reshaper.util.RecipeReshaperUtil;

import org.apache.commons.lang3.StringUtils;

public interface ResultPattern {
    String PRIMARY_ITEM_MESSAGE = "primary item for ingredient that became output";

    /*
       When an ingredient that becomes the output matches more than one item, these tie-breakers are
       applied in order to guess the primary item; lower scores are preferred.
    */
    @SuppressWarnings("UnstableApiUsage")
    ImmutableList<Function<class_2960, Integer>> HEURISTICS = ImmutableList.of(
            (id) -> id.method_12836().equals("minecraft") ? 0 : 1,
            (id) -> StringUtils.countMatches(id.method_12832(), "_"),
            (id) -> id.method_12832().endsWith("_block") ? 0 : 1,
            (id) -> id.method_12832().startsWith("block_of_") ? 0 : 1
    );

    /**
     * Returns a pair of the recipes by id and the ids to remove. Mappings are handled in list
     * order, so the first mapping to produce a given id keeps it and later ones fall back to a
     * descriptive id. idsToRemove is a plain list and may hold the same id more than once.
     */
    static class_3545<Map<class_2960, class_8786<?>>, List<class_2960>> generateRecipes(
            ResultPattern resultPattern,
            List<? extends IngredientMapping<?>> ingredientMappings,
            class_5455 registryManager
    ) {
        final Map<class_2960, class_8786<?>> recipesById = new HashMap<>();
        final List<class_2960> idsToRemove = new LinkedList<>();

        ingredientMappings.forEach(ingredientMapping ->
                resultPattern.tryGenerateRecipeAndId(ingredientMapping).ifPresent(recipeAndId -> {
                    final class_3955 recipe = recipeAndId.method_15442();
                    final class_2960 id = recipeAndId.method_15441();

                    // A generated recipe whose method_8117 list is empty aborts the whole call
                    // with an exception instead of skipping that one mapping.
                    if (recipe.method_8117().isEmpty())
                        throw new IllegalStateException("No ingredients in generated recipe: " + id);

                    // On an id collision a descriptive id is requested instead. If none is
                    // available the recipe is discarded and its sources stay. If that id also
                    // collides, put replaces the earlier entry.
                    Optional.of(id)
                            .flatMap((originalId) -> recipesById.containsKey(id) ?
                                    RecipeReshaperUtil.getDescriptiveId(recipe, registryManager) :
                                    Optional.of(originalId)
                            ).ifPresent((uniqueId) -> {
                                // Sources are queued only once an id is settled. When the
                                // descriptive id also collides and replaces an earlier entry, the
                                // replaced recipe's sources stay queued as well.
                                idsToRemove.addAll(ingredientMapping.getSourcesToRemove());
                                recipesById.put(uniqueId, new class_8786<>(uniqueId, recipe));
                            });
                })
        );

        return new class_3545<>(recipesById, idsToRemove);
    }

    /**
     * With exactly one matching stack, its item is returned directly and nothing is logged. With
     * none, candidateMap is empty, every heuristic selects nothing, and the error path returns
     * empty.
     */
    static Optional<class_1792> chooseOutputItem(class_1856 ingredient) {
        final List<class_1799> matchingStacks = Arrays.asList(ingredient.method_8105());
        if (matchingStacks.size() == 1) {
            return Optional.of(matchingStacks.get(0).method_7909());
        } else {
            // Candidates are keyed by registry id, so stacks of the same item collapse to the
            // first one seen.
            Map<class_2960, class_1792> candidateMap =
                    new LinkedHashMap<>(matchingStacks.stream().collect(Collectors.toMap(
                            (stack) -> class_7923.field_41178.method_10221(stack.method_7909()),
                            class_1799::method_7909,
                            (item1, item2) -> item1))
                    );
            Map<class_2960, class_1792> chosenMap = new LinkedHashMap<>();

            // Each heuristic keeps only the lowest-scoring candidates, and ties carry over to the
            // next heuristic. For minecraft:iron_block against othermod:iron_block, the first
            // heuristic scores 0 and 1, so minecraft:iron_block wins at once. For
            // minecraft:oak_planks against minecraft:stripped_oak_log, both score 0 first, then 1
            // and 2 underscores, so oak_planks wins.
            for (Function<class_2960, Integer> heuristic: HEURISTICS) {
                int bestScore = Integer.MAX_VALUE;
                for (Map.Entry<class_2960, class_1792> candidate: candidateMap.entrySet()) {
                    final int result = heuristic.apply(candidate.getKey());
                    // A strictly lower score clears the earlier ties. An equal score joins them.
                    if (result <= bestScore) {
                        if (result < bestScore) {
                            bestScore = result;
                            chosenMap.clear();
                        }
                        chosenMap.put(candidate.getKey(), candidate.getValue());
                    }
                }

                // bestScore starts at Integer.MAX_VALUE, so any candidate qualifies; chosenMap is
                // empty only when candidateMap was empty.
                if (!chosenMap.isEmpty()) {
                    if (chosenMap.size() == 1) {
                        final class_1792 outputItem = chosenMap.values().iterator().next();
                        RecipeReshaper.LOGGER.info(
                                "Chose {} as {}.",
                                class_7923.field_41178.method_10221(outputItem),
                                PRIMARY_ITEM_MESSAGE
                        );
                        return Optional.of(outputItem);
                    } else {
                        // The tied candidates become the pool that the next heuristic scores.
                        candidateMap = chosenMap;
                        chosenMap = new LinkedHashMap<>();
                    }
                }
            }

            // This is reached when candidates are still tied after the last heuristic. The log
            // lists every matching stack, not just the final tied ones.
            RecipeReshaper.LOGGER.error(
                    "Could not infer " + PRIMARY_ITEM_MESSAGE + ". " +
                            "Possibilities were:" + System.lineSeparator() +
                            matchingStacks.stream()
                                    .map(class_1799::method_7909)
                                    .map(class_7923.field_41178::method_10221).toList()
            );

            return Optional.empty();
        }
    }

    /**
     * An empty result makes generateRecipes skip the mapping, so its sources are not queued for
     * removal.
     */
    Optional<class_3545<? extends class_3955, class_2960>> tryGenerateRecipeAndId(IngredientMapping<?> ingredientMapping);

    // Wrapper for RecipePattern helper method for convenience
    static Optional<class_1856> getResultIngredient(
            IngredientMapping<?> ingredientMapping,
            ImmutableMap<Character, class_1856> commonIngredients,
            Character token
    ) {
        return RecipePattern.getIngredient(ingredientMapping, commonIngredients, token);
    }
    interface Assembler {
        ResultPattern assemble(Set<Character> tokenSet, ImmutableMap<Character, class_1856> commonIngredients);
    }
}

/*
 * Pairs one source family, which inspects existing recipes, with an optional result family that
 * generates new recipes from what was found. The constructor assembles the source family first
 * because the result family needs the token set produced with it. checkRecipe is called on
 * existing recipes first; generateRecipes then reads the merged mappings the source family
 * gathered, builds recipes and removal ids, and clears those mappings.
 */
package net.braberex.recipe_reshaper.reshapers;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_2960;
import net.minecraft.class_3545;
import net.minecraft.class_3956;
import net.minecraft.class_5455;
import net.minecraft.class_8786;
import net.minecraft.class_9695;
import net.braberex.recipe_reshaper.reshapers.mapping.IngredientMapping;

import org.jetbrains.annotations.Nullable;

public class RecipeReshaper {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * One shared manager for all reshapers, built with the data type name recipe_reshapers and the
     * pretty-printing, non-HTML-escaping Gson above.
     */
    public static final ReshaperManager MANAGER = new ReshaperManager(GSON, "recipe_reshapers");

    protected final SourceFamily sourceFamily;
    /**
     * Null when the reshaper file has no result family; the reshaper then contributes only removal
     * ids.
     */
    @Nullable protected final ResultFamily resultFamily;

    public RecipeReshaper(
        SourceFamily.Assembler sourceAssembler,
        @Nullable ResultFamily.Assembler resultAssembler,
        Map<Character, class_1856> commonIngredients,
        Map<Character, String> idSubstringMap
    ) {
        // A missing common ingredient map becomes an empty immutable map, so both assemblers get a
        // non-null map; idSubstringMap is passed on as given and may be null.
        final ImmutableMap<Character, class_1856> immutableCommonIngredients = commonIngredients == null ?
            ImmutableMap.of() :
            ImmutableMap.copyOf(commonIngredients);
        final var sourceFamilyAndTokens = sourceAssembler.assembleWithTokenSet(immutableCommonIngredients, idSubstringMap);

        this.sourceFamily = sourceFamilyAndTokens.method_15442();
        // The token set handed here is the second element returned by assembleWithTokenSet,
        // alongside the source family, which is why the source side is assembled first.
        this.resultFamily = resultAssembler == null ? null : resultAssembler.assemble(sourceFamilyAndTokens.method_15441(), immutableCommonIngredients);
    }

    void checkRecipe(class_1860<class_9695> recipe, class_2960 id, class_5455 registryManager) {
        this.sourceFamily.checkRecipe(recipe, id, registryManager);
    }

    public class_3545<Map<class_2960, class_8786<?>>, List<class_2960>> generateRecipes(class_5455 registryManager) {
        final List<IngredientMapping<?>> ingredientMaps = this.sourceFamily.getMergedMappings();
        final Map<class_2960, class_8786<?>> recipesById = new HashMap<>();

        // The removal list starts with the source family's always-remove ids, so these are removed
        // even when there is no result family.
        final List<class_2960> idsToRemove = new LinkedList<>(this.sourceFamily.getIdsToAlwaysRemove());
        if (this.resultFamily != null) {
            final var recipesAndIdsToRemove = this.resultFamily.generateRecipes(ingredientMaps, registryManager);

            recipesById.putAll(recipesAndIdsToRemove.method_15442());
            idsToRemove.addAll(recipesAndIdsToRemove.method_15441());
        }

        // Cleared only after both the merged mappings and the result family have used them.
        this.sourceFamily.clearMappings();

        return new class_3545<>(recipesById, idsToRemove);
    }

    /**
     * Always returns field_17545, so the manager files every reshaper under that one type key.
     */
    public class_3956<?> getTypeForMapping() {
        return class_3956.field_17545;
    }
}
